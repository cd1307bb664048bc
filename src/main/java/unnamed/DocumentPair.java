package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

/**
 * Collection of two <code>PlainDocument</code>s. 
 */
public final class DocumentPair {

  /** The first plain document. */
  public PlainDocument  firstDocument;
  /** The second plain document. */
  public PlainDocument  secondDocument;

  /** A set of attributes. */
  public AttributeSet attributes = new SimpleAttributeSet();
  /** Default tab size. */
  public int          tabSize = 4;

  /**
   * Constructs a <code>DocumentPair</code> object.
   */
  public DocumentPair() {
    firstDocument = new PlainDocument();
    secondDocument = new PlainDocument();
  }

  /**
   * Returns the contained string.
   * @return the string of the first document.
   */
  public final String getFirstText() {
    try {
      return firstDocument.getText( 0, firstDocument.getLength() );
    } catch(BadLocationException e) {
    }
    // Returns null only when getText throws.
    return null;
  }

  /**
   * Sets the contained string.
   * @param s the string.
   */
  public final void setFirstText( String s ) {
    try {
      // Replaces the whole content rather than appending.
      firstDocument.remove( 0, firstDocument.getLength() );
      firstDocument.insertString( 0, s, attributes );
    } catch(BadLocationException e) {
    }
  }

  /**
   * Returns the contained string.
   * @return the string of the second document.
   */
  public final String getSecondText() {
    try {
      return secondDocument.getText( 0, secondDocument.getLength() );
    } catch(BadLocationException e) {
    }
    return null;
  }

  /**
   * Sets the contained string.
   * @param s the string.
   */
  public final void setSecondText( String s ) {
    try {
      secondDocument.remove( 0, secondDocument.getLength() );
      secondDocument.insertString( 0, s, attributes );
    } catch(BadLocationException e) {
    }
  }  

  /**
   * Returns the first document on a one-line format.
   * @return the one-line format of the first document.
   */
  public final String getOneLineText() {
	  // Trims each line and joins the lines with one space. "a \n  b" gives "a b", while a blank
	  // line adds an extra space: "a\n\nb" gives "a  b".
	  String fText = getFirstText();
	  StringBuffer buf = new StringBuffer();
	  int lf = -1;
	  int last = 0;
	  lf = fText.indexOf( '\n' );
	  while ( lf > -1 )
	  {
		  buf.append( fText.substring( last, lf ).trim() ).append( ' ' );
		  last = lf + 1;
		  lf = fText.indexOf( '\n', last );
	  }	  
	  buf.append( fText.substring( last ).trim() );
	  return new String( buf );	  
  }    
}
