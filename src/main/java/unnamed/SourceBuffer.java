/*
 * Character buffer for a tokenizer: it reads from a Reader into a circular char array and records
 * the line and column of every buffered character in two parallel arrays. readCharAndMark starts a
 * token at the next character, and readChar moves forward one character. backup pushes characters
 * back so that they are reread without their positions being recounted, and getTokenImage returns
 * the text from the token start to the current position. When the array runs out, fillBuffer
 * reuses the space before the token, wraps around, or grows all three arrays by 2048, so the
 * current token is kept intact.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/* A Class used to efficiently buffer characters for the tokenizer. */
public final class SourceBuffer {


  public Reader reader;

  /**
   * Slot of the last character read; it starts at -1, so the first read uses slot 0.
   */
  public int position = -1;

  public int[] lines;
  public int[] columns;

  public int column = 0;
  public int line   = 1;

  public boolean pendingCarriageReturn = false;
  public boolean pendingNewline        = false;
  
  public char[] buffer;
  public int  bufferSize;

  /**
   * filled counts slots holding read data, and limit bounds how far fillBuffer may read before it
   * must wrap or grow.
   */
  public int filled = 0;
  public int limit;

  public int tokenStart;
  /**
   * Number of backed-up characters that are not yet reread.
   */
  public int pushedBack = 0;

  public final char readCharAndMark() throws IOException {
    // A tokenStart of -1 during the read tells fillBuffer that no token has to be kept, so it may
    // restart at slot 0.
    tokenStart = -1; 
    final char  ch = readChar();
    tokenStart = position;
    return ch;
  }


  public final int getTokenColumn() {
    return columns[tokenStart];
  }

  public final int getCurrentColumn() {
    return columns[position];
  }

  public final int getTokenLine() {
    return lines[tokenStart];
  }

  public final int getCurrentLine() {
    return lines[position];
  }

  /**
   * A token that wraps past the array end joins the tail from tokenStart with the head up to
   * position; for example, with size 10, tokenStart 8 and position 1, it reads slots 8, 9, 0, 1.
   */
  public final String getTokenImage() {
    if (position >= tokenStart) {
      return new String(buffer, tokenStart, position - tokenStart + 1);
    } else {
      return new StringBuffer()
        .append(new String(buffer, tokenStart, bufferSize - tokenStart))
        .append(new String(buffer, 0, position + 1)).toString();
    }
  }

  public final char readChar() throws IOException {
    // Pushed-back characters already have their line and column recorded, so updatePosition is
    // skipped for them.
    if (pushedBack > 0) {
         pushedBack--;
      position++;
      if (position == bufferSize) {
        position = 0;
      }

      return buffer[position];
    }

    position++;
    if (position >= filled) {
      fillBuffer();
    }

    final char  ch = buffer[position];
    updatePosition(ch);
    return ch;
  }

  /**
   * Updates line and column based on argument. The actual line/column
   * reported for a line terminator is the position just after the line
   * terminator.
   * 
   * @param c
   */

  public final void updatePosition(char c) {
    // Line breaks take effect on the character after the terminator, and \r followed by \n only
    // sets pendingNewline, so \r\n counts as one break; in "a\r\nb", b gets the next line and
    // column 1.
    column++;
    if (pendingNewline) {
        pendingNewline = false;
        line++;
        column = 1;
    } else if (pendingCarriageReturn) {
      pendingCarriageReturn = false;
      if (c == '\n') {
        pendingNewline = true;
      } else {
        line++;
        column = 1;
      }
    }
    switch (c) {
      case '\t':
          // A tab moves to the next multiple of 8; for example, after column 2 the tab is recorded
          // at column 8.
          column--;
          column += 8 - (column & 7);
          break;
      case '\n':
          pendingNewline = true;
          break;
      case '\r':
          pendingCarriageReturn = true;
          break;
     default:
          break;
    }
    lines[position] = line; 
    columns[position] = column;
  }

  // Reads more characters, reusing or growing the buffer when it is full.
  public final void fillBuffer() throws IOException {
    if (filled == limit) {
      if (limit == bufferSize) {
        // The token starts beyond slot 2048, so reading wraps to slots 0 up to tokenStart - 1 and
        // the token is left untouched.
        if (tokenStart > 2048) {
            position = 0;
           limit = tokenStart;
           filled = 0;
         } else if (tokenStart < 0) {
           filled = 0;
           position = 0;
         } else { 
           // The token starts too near the front to wrap, so the arrays grow instead.
           expandBuffer(false);
        }
      } else if (limit > tokenStart) {
    	  // The token now starts before the limit, so reading may go on up to the array end.
    	  limit = bufferSize;
      } else if (tokenStart - limit < 2048) {
           // Fewer than 2048 free slots lie between the limit and the token start, so the arrays
           // grow and the wrapped token is laid out straight again; otherwise the limit moves up
           // to the token start.
           expandBuffer(true);
      } else {
    	  limit = tokenStart;
      }
    }

    try {
      final int n;
      // End of input closes the reader and is reported as an IOException.
      if ((n = reader.read(buffer, filled, limit - filled))  == -1) {
        reader.close();
        throw new IOException();
      } else {
        filled += n;
      }
    } catch(IOException e) {
      // Undoes readChar's step so that the caller sees an unchanged position; backup(0) only wraps
      // a position of -1 to the array end, and the mark is set if it was still pending.
      position--;
      backup(0);
      if (tokenStart == -1) {
        tokenStart = position;
      }
      throw e;
    }
  }

  /**
   * Moves back cont characters, wrapping below slot 0 to the end of the array; readChar then
   * replays them.
   */
  public final void backup(int cont) {
    pushedBack += cont;
    position -= cont;
     if (position < 0) {
         position += bufferSize;
    }
  }

  // Grows the buffer by 2048 characters and moves the current token to its start.
  public final void expandBuffer(boolean wrapAround) {
    // At this point position is the slot about to be filled, so the copies below hold only
    // characters already read.
    char[] buf = new char[bufferSize + 2048];
    int[] lines = new int[bufferSize + 2048];
    int[] columns = new int[bufferSize + 2048];

    try {
       if (wrapAround) {
          System.arraycopy(buffer, tokenStart, buf, 0, bufferSize - tokenStart);
          System.arraycopy(buffer, 0, buf, bufferSize - tokenStart, position);
          buffer = buf;

          System.arraycopy(this.lines, tokenStart, lines, 0, bufferSize - tokenStart);
          System.arraycopy(this.lines, 0, lines, bufferSize - tokenStart, position);
          this.lines = lines;

          System.arraycopy(this.columns, tokenStart, columns, 0, bufferSize - tokenStart);
          System.arraycopy(this.columns, 0, columns, bufferSize - tokenStart, position);
          this.columns = columns;
          // Example: size 4096, tokenStart 3000, position 500 copies 1096 tail and 500 head
          // characters, so position becomes 1596.
          position += bufferSize - tokenStart;
          filled = position;
      } else {
          System.arraycopy(buffer, tokenStart, buf, 0, bufferSize - tokenStart);
          buffer = buf;

          System.arraycopy(this.lines, tokenStart, lines, 0, bufferSize - tokenStart);
          this.lines = lines;
          System.arraycopy(this.columns, tokenStart, columns, 0, bufferSize - tokenStart);
          this.columns = columns;
          // Example: tokenStart 100 and position 4096 give position 3996, with the token now at
          // slot 0.
          position -= tokenStart;
          filled = position;
      }
    } catch (Throwable t) {
       throw new Error(t.getMessage());
    }

    bufferSize += 2048;
    limit = bufferSize;
    tokenStart = 0;
  }

  public SourceBuffer(InputStream inputStream, int line, int column, int buffersize) {
    this(new InputStreamReader(inputStream), line, column, 4096);
  }

  public SourceBuffer(InputStream inputStream, int line, int column) {
    this(inputStream, line, column, 4096);
  }


  /**
   * The column is stored one below the given one, because updatePosition increments it before
   * recording; a start column of 1 gives the first character column 1.
   */
  public SourceBuffer(Reader reader, int line, int column, int buffersize) {
    this.reader           = reader;
    this.line             = line;
    this.column           = column - 1;
    this.bufferSize       = buffersize;
    this.limit            = buffersize;
    this.buffer           = new char[buffersize];
    this.lines            = new int[buffersize];
    this.columns          = new int[buffersize];
  }

  /** Constructor. */
  public SourceBuffer(Reader dstream, int startline,  int startcolumn) {
    this(dstream, startline, startcolumn, 4096);
  }
}
