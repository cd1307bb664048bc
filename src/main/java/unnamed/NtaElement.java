/*
 * Root element of the model document; it holds the templates and passes visitors to visitNta.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Enumeration;

/**
 * Root <code>nta</code> element of the model, holding the templates.
 */
public final class NtaElement extends DocumentElement {

  public NtaElement( TalvitecDocument d ) {
    super( d, "nta" );
  }

  public final void accept( ElementVisitor v ) throws Exception {
    v.visitNta( this );
  }

  /**
   * Searches the template children one by one for an exact name match and returns null when none
   * matches.
   */
  public final Template findTemplate( String s ) {
    Enumeration enumeration = getChildren( "template" );

    while ( enumeration.hasMoreElements() ) {
      Template template = (Template)enumeration.nextElement();

      if ( template.getName().equals( s ) )
        return template;
    }
    return null;
  }
}
