package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

//
//  TokenReader -- token reader for the server protocol.
//  A character at a time, a block or a token.

public final class TokenReader {

    /** State flag: integer value. */
    public static final int INTEGER                 = 4;  // Integer value
    
    /** State flag: newline. */
    public static final int NEWLINE                 = 0;  // End-of-line
    
    /** State flag: end of document. */
    public static final int END_OF_DOCUMENT         = 1;  // End-of-document marker
    
    /** State flag: token value. */
    public static final int TOKEN                   = 2;   // Token value

    // Block end
    public static final int END_OF_BLOCK            = 3;

    public int state;
    public int value;

    // Last token/block read
    private String text;

    private char buffer[] = new char[256];
    private char charBuffer[] = new char[2048];
    private int pos = 0;
    private int limit = 0;

    // Character left over from the previous token; ' ' if there is none.
    private char current;
    private boolean atLineStart;

    private Reader input;

    public TokenReader(InputStream input) {
        this.input = new InputStreamReader(input, StandardCharsets.UTF_8);
        atLineStart = true;
        current = ' ';
    }

    /**
     * Get the last token read.
     */

    final public String getText() {
        return text;
    }
    
    private void fill() throws IOException {
        limit = input.read(charBuffer);
        pos   = 0;
    }

    /**
     * Read the input up to a line holding a single '.' and return it as a String.
     */

    final public String readBlock() throws IOException {

        StringBuffer builder = new StringBuffer();
        int next = 0;
        boolean endMarker = false;
        buffer[0] = (current == ' ' ? readChar() : current);
        current = ' ';

        while (!(endMarker && buffer[next] == '\n')) {
            if (buffer[next] == '\u0000') throw new IOException("Server connection lost");

            endMarker = atLineStart && buffer[next] == '.';
            atLineStart = buffer[next] == '\n';

            if (++next == 256) {
                builder.append(buffer, 0, 256);
                next = 0;
            }
            
            buffer[next] = readChar();
        }

        // Leave out the terminating '.' (which may already be in the builder) and its newline.
        builder.append(buffer, 0, next);
        builder.setLength(builder.length() - 1);

        text = builder.toString();
        state = END_OF_BLOCK;
        atLineStart = true;
        return text;
    }
    
    public final String readLine() throws IOException{
        StringBuffer builder = new StringBuffer();
        int next=0;
        
        buffer[next]=(current==' ' ? readChar(): current);
        while(buffer[next] !='\n'){
            if(buffer[next] == '\u0000') throw new IOException("Server connection lost");
            if(++next == 256){
                builder.append(buffer,0,256);
                next=0;
            }
            buffer[next]=readChar();
        }
        builder.append(buffer,0,next);

        // The leftover character, if any, was part of this line.
        current=' ';
        atLineStart=true;
        return builder.toString();

    }
    
    /**
     * Read a character from the server output.
     *
     * @return next character in input stream.
     */
    
    final public char readChar() throws IOException {

        char next;

        for (;;) {

            if (pos == limit) {
                fill();

                if (limit == -1) {
                    return '\u0000';
                }
            }

            next = charBuffer[pos++];

            // Remove all carriage return characters
            if (next != '\r') {
                return next;
            }
        }
    }

    /**
     * Read the next token from the target stream.
     */

    final public int nextToken() throws IOException {
        
        int sign = 1;
        int buffPos = 0;

        // Knowing whether we're starting on a line allows us to check for ".".

        boolean startOfLine = atLineStart;
        char current;
        atLineStart=false;

        // Use the character left over from the previous call, if any.

        current = this.current == ' ' ? readChar() : this.current;

        // Skip whitespaces

        while (current == ' ') {
            current = readChar();
        }

        this.current = ' ';

        switch (current) {

        case '\u0000':
                throw new IOException("Server connection lost");
        case '\n':
                atLineStart = true;
                return state = NEWLINE;

        case '-':
            sign = -1;
            buffer[buffPos++] = current;
            current = readChar();
            // Fall through

        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':

            // Special handling is need, because integers can be
            // followed by names.

            value = 0;

            while (current >= '0' && current <= '9') {
                value = (value * 10) + (current - '0');
                if (buffPos == buffer.length) buffer = Arrays.copyOf(buffer, 2 * buffPos);
                buffer[buffPos++] = current;
                current = readChar();
            }

            // Got an non-name character after a digit -> it's an integer

            if ((current == '\u0000' || current == ' ' || current == '\n') && buffer[buffPos - 1] != '-') {
                value = sign * value;
                this.current = current;
                return state = INTEGER;
            }

            // Got a name character -> continue

            break;

        case '.':

            current = readChar();
            
            if (startOfLine && current == '\n') {
                atLineStart = true;
                return state = END_OF_DOCUMENT;
            }
            
            buffPos++;
            buffer[0] = '.';
        }

        // Read a name token

        while (current != '\u0000' && current != ' ' && current != '\n') {
            if (buffPos == buffer.length) buffer = Arrays.copyOf(buffer, 2 * buffPos);
            buffer[buffPos++] = current;
            current = readChar();
        }

        this.current = current;
        state = TOKEN;
        text = new String(buffer, 0, buffPos);
        return TOKEN;
    }
}
