/*
 * Model transition element whose endpoints are child source and target elements, each holding a
 * location id in its ref attribute. The setters write that id, the getters resolve it back to a
 * Location, and isSourceOf and isTargetOf compare ids as strings. getSynchronisation and
 * getDisplayName read labels and endpoint names for display.
 */
package unnamed;

import com.talvitec.model.core.TalvitecDocument;

import java.util.Enumeration;

import org.w3c.dom.NamedNodeMap;

/*
 * <code>Transition</code> represents elements <code>transition</code> in
 * the XML model. 
 */
public final class Transition extends DocumentElement {

	/**
	 * Constructs a <code>Transition</code> element.
	 * @param f the associated document.
	 */
	public Transition( TalvitecDocument f ) {
		super( f, "transition" );
	}

	/**
	 * Accept visitor.
	 * @param visitor the <code>ElementVisitor</code>.
	 */  
	public final void accept( ElementVisitor visitor ) throws Exception {
		visitor.visitTransition( this );
	}
	
	public final Location getSource() {
		return (Location)getChildElement( "source" ).getReference();
	}
  
	public final Location getTarget() {
		return (Location)getChildElement( "target" ).getReference();
	}

	public final void setSource( DocumentElement e ) 
	{
		// Stores only the element's id, so getSource later resolves it through the reference.
		getChildElement( "source" ).setAttribute( "ref", e.getId() );
	}

	public final void setTarget( DocumentElement e ) 
	{
		getChildElement( "target" ).setAttribute( "ref", e.getId() );
	}

	public final boolean isSourceOf( DocumentElement e ) {
		return e.getId().equals( getChildElement( "source" ).getAttribute( "ref" ) );
	}  
	
	public final boolean isTargetOf( DocumentElement e ) {
		return e.getId().equals( getChildElement( "target" ).getAttribute( "ref" ) );
	}


	/**
	 * Returns the synchronisation label or null.
	 */
	public final String getSynchronisation() 
	{
		Enumeration labels = getChildren( "label" );
		NamedNodeMap attrs;
		DocumentElement label;
		while ( labels.hasMoreElements() )
		{
			label = (DocumentElement)labels.nextElement();
			// Returns the text of the first label whose kind attribute is synchronisation, or null
			// when there is none.
			if ( label != null && (attrs = label.getAttributes() ) != null && 
				 attrs.getNamedItem( "kind" ).getNodeValue().equals( "synchronisation" ) )
				return label.getText();
		}
		return null;	
	}  

	public final String getDisplayName() {		
		// Example: with a base name T and locations A and B, the result is T/A->B.
		return super.getDisplayName() + "/" + getSource().getName() + "->" +
			getTarget().getName();
	}  
}
