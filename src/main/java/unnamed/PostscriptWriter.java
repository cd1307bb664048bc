/*
 * Writes one template as an Encapsulated PostScript drawing through the given Writer.
 * visitTemplate emits the header, fonts and drawing procedures, then visits locations and then
 * transitions, so edges paint over vertices. Locations become filled circles with markers,
 * transitions become rounded paths with arrow heads, and label text is written in the colour
 * procedure named for its kind. Every y coordinate is negated before writing, and the header's
 * scale and translate bring the given bounds into the bounding box.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.canvas.GraphicsElement;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

// PostScript generator:
public final class PostscriptWriter extends ElementVisitor 
{
	/**
	 * Destination of all output; nothing in this class flushes or closes it.
	 */
	private Writer         writer;		
	/**
	 * Drawing area in model coordinates; it sets the bounding box and the origin shift in the
	 * header.
	 */
	private Rectangle2D    bounds;
	/**
	 * Used only in the title comment; an empty string leaves out the "of" part.
	 */
	private String         templateName;
	/**
	 * Applied to each label's text before the text is split into lines and written.
	 */
	private NameEscaper textFormatter;

	/**
	 * Element names passed to acceptNamed in visitTemplate, one call for locations and one for
	 * transitions.
	 */
	private static String[] locationTag    = { "location" };
	private static String[] transitionTag  = { "transition" };

	public PostscriptWriter( Writer o, String t, Rectangle2D r ) { 
		// Label text is escaped with a DefaultNameEscaper.
		this( o, t, r, new DefaultNameEscaper() ); 
	
	}
	
	public PostscriptWriter( Writer o, String t, Rectangle2D r, NameEscaper f ) { 
		writer        = o;
		bounds        = r;
		templateName  = t;
		textFormatter = f;	
		
	}
	
    /**
     * Gen. postscript header:
     */
    private void writeHeader(String procName) throws IOException {
		// The picture is drawn at half size: the bounding box is half of the bounds plus a 10 unit
		// margin, and the translate, given in scaled units, places the bounds 5 units in from the
		// left and bottom. For bounds x=100, y=50, width 200, height 100 the box is 0 0 105 55 and
		// the translate is -95 155, so model point (100, 150), written as 100 -150, lands at (2.5,
		// 2.5).
		writer.write( "%!PS-Adobe-3.0 EPSF-3.0\n" +
					  "%%Title:   Process template '" + procName + 
					  (templateName.length() == 0 ? 
					   "'.\n" : "' of " + templateName + ".\n") +
					  "%%Creator: TALVITEC toPostscript (by Jordan Blake).\n" +
					  "%%         For more information about TALVITEC see " + 
					  "http://www.toolsite.example/.\n" +
					  "%%Pages: 0\n" + 
					  "%%BoundingBox: 0 0 " + 
					  (int)((bounds.getWidth() + 10.0) / 2.0) + 
					  " " + 
					  (int)((bounds.getHeight() + 10) / 2.0) + "\n" +
					  "%%EndComments\n\n" +
					  "% Basic coordinate transformation.\n" +
					  "0.5 0.5 scale\n\n" + 

					  "% Move the origin.\n" +
					  ((int)(-bounds.getX() + 5.0)) + " " + 
					  ((int)(bounds.getY() + bounds.getHeight() + 5.0)) + " translate\n\n" +

					  "% Size of graphical elements.\n" + 
					  "/vertex-radius " + 
					  GraphicsElement.STATE_RADIUS + " def\n" + 
					  "/vertex-urgent-radius " + 
					  GraphicsElement.STATE_URGENT_RADIUS + " def\n" + 
					  "/vertex-commit-radius "   + 
					  GraphicsElement.STATE_COMMIT_RADIUS + " def\n" + 
					  "/vertex-init-radius "   + 
					  GraphicsElement.STATE_INIT_RADIUS + " def\n" + 
					  "/vertex-lw 1.2 def\n" + 
					  "/edge-lw 0.5 def\n\n"
					  );
							
		// The psOpt colours flag picks the palette; both branches define the same procedure names,
		// so the drawing code below works with either.
		if ( Main.psOpt.colors ) {
			writer.write( "% Color setting of graphical elements.\n" +
						  "/black { 0 0 0 setrgbcolor } def\n" +
						  "/vertex-fill-col { 0.647 0.686 0.803 setrgbcolor} def\n" +
						  "/vertex-ol-col { black } def\n" +
						  "/urgent-ol-col { black } def\n" + 
						  "/commit-ol-col { black } def\n" + 
						  "/initial-ol-col { black } def\n" + 
						  "/state-name-col { 0.192 0.396 0.549 setrgbcolor } def\n" +
						  "/inv-col { state-name-col } def\n" +
						  "/guard-col { 0.541 0.220 0.380 setrgbcolor } def\n" +
						  "/sync-col { guard-col } def\n" +
						  "/assign-col { guard-col } def\n" +
						  "/trans-col { black } def\n\n" 
						  );
		} else {
			writer.write( "% B&W&Grey setting of graphical elements.\n" +
						  "/black { 0 0 0 setrgbcolor } def\n" +
						  "/grey { .8 .8 .8 setrgbcolor } def\n" +
						  "/vertex-fill-col { grey } def\n" +
						  "/vertex-ol-col { black } def\n" +
						  "/urgent-ol-col { black } def\n"+ 
						  "/commit-ol-col { black } def\n" +
						  "/initial-ol-col { black } def\n" +
						  "/state-name-col { black } def\n" +
						  "/inv-col { state-name-col } def\n" +
						  "/guard-col { black } def\n" +
						  "/sync-col { guard-col } def\n" +
						  "/assign-col { guard-col } def\n" +
						  "/trans-col { black } def\n\n" 
						  ); 
		}
		// Each procedure takes x y from the stack. vertex copies the pair so the fill arc and the
		// outline arc each consume one. The markers are single arcs: urgent and commit leave gaps
		// (150 to 30 degrees and 50 to 310 degrees, counterclockwise), which sets them apart from
		// the full initial ring.
		writer.write( "% Draw (filled) vertex at given position.\n" +
					  "/vertex { \n" +
					  "   2 copy\n" +
					  "   vertex-fill-col\n" + 
					  "   newpath vertex-lw setlinewidth \n" +
					  "   /vertex-radius load 0 360 arc fill\n" + 
					  "   vertex-ol-col\n" + 
                      "   /vertex-radius load 0 360 arc stroke\n" + 
					  "} def\n\n" +

					  "% Mark vertex as urgent.\n" + 
					  "/urgent { \n" +
					  "   urgent-ol-col\n" + 
					  "   newpath vertex-lw setlinewidth \n" +
					  "   /vertex-urgent-radius load 150 30 arc stroke \n" +
					  "} def\n\n" +

					  "% Mark vertex as committed.\n" + 
					  "/commit { \n" +
					  "   commit-ol-col\n" + 
					  "   newpath vertex-lw setlinewidth \n" +
					  "   /vertex-commit-radius load 50 310 arc stroke \n" +
					  "} def\n\n" +
					  
					  "% Mark vertex as initial.\n" + 
					  "/initial { \n" +
					  "   initial-ol-col\n" + 
					  "   newpath vertex-lw setlinewidth \n" +
					  "   /vertex-init-radius load 0 360 arc stroke \n" +
					  "} def\n\n"
					  );
	}

    /**
     * Writes the text of a document element as postscript strings, one per line. 
     */
    private void writeElementText( DocumentElement e, 
								   String          keyword ) throws IOException {

		int y = 0;
		int s = 0;
		int n;
		
		// Lines are split on newline after escaping. Each line goes 18 units lower than the last,
		// and the first baseline is 14 units below the element position.
		String text = textFormatter.escape( e.getText() ); 
		GridPoint pos  = e.getPosition();
		
		// Example: text a\nb at (10, 20) gives a at 10 -34 and b at 10 -52. Text without a newline
		// gives one line, and a trailing newline produces an empty last line.
		while ( text.substring( s ).indexOf( "\n" ) != -1 ) {
			n = s + text.substring( s ).indexOf( "\n" );
			writeTextLine( pos.x, -( pos.y + y * 18 + 14 ), text.substring( s, n ), 
						   keyword ); 
			y++; s = n + 1;
		}
		n = text.length();
		writeTextLine( pos.x, -( pos.y + y * 18 + 14 ), text.substring( s, n ), 
					   keyword ); 
    }

    private void writeTextLine( int x, int y, String t, String keyword ) throws IOException {
		// The keyword is a colour procedure from the header; it runs before show, so the text is
		// painted in that colour.
		writer.write( "   " + x + " " + y + " moveto " + keyword + " (" );		
		for ( int i = 0 ; i < t.length() ; i++ ) {
			// Parentheses and backslash are escaped so the PostScript string literal stays
			// balanced. Backspace, tab, form feed and carriage return become their PostScript
			// escapes, and all other characters pass unchanged.
			switch ( t.charAt(i) )
			{
			case '(':  writer.write( "\\(" ); break;
			case ')':  writer.write( "\\)" ); break;
			case '\\': writer.write( "\\\\" ); break;
			case '\b': writer.write( "\\b" ); break;
			case '\t': writer.write( "\\t" ); break;
			case '\f': writer.write( "\\f" ); break;
			case '\r': writer.write( "\\r" ); break;
			default:   writer.write( t.charAt(i) );
			}			
		}
		writer.write( ") show\n" );
    }
	
    /**
     * Generates a path for this edge based on source, target and a list of nails. 
     */
    private void writeEdgePath( Point2D[] nails ) throws IOException {
		// Two points or fewer have no corners, so a plain polyline is drawn.
		if ( nails.length <= 2 ) {
			writePolyline( nails );
			return;
		}

		writer.write( "newpath edge-lw setlinewidth\n" );
		writer.write( "   trans-col\n" );
		
		// Example for a corner at (0, 0) reached from (30, 0) and left toward (0, 8): len1 of 30
		// gives a lineto at 10 -0, and len2 of 8 limits the offset to 4, so the curve ends at 0
		// -4.
		writer.write( "   " + nails[0].getX() + " " + 
					  -nails[0].getY() + "  moveto\n" );
	
		// Each interior point becomes a rounded corner. The line stops up to 10 units before it on
		// the incoming side, and a curve with both control points on the corner ends up to 10 units
		// along the outgoing side, each no more than half its segment.
		for ( int i = 2; i < nails.length; i++ ) {
			double x1 = nails[i-2].getX();
			double y1 = nails[i-2].getY();
			double x2 = nails[i-1].getX();
			double y2 = nails[i-1].getY();
			double x3 = nails[i].getX();
			double y3 = nails[i].getY();
		
			double dx1 = x1 - x2;
			double dy1 = y1 - y2;
			double dx2 = x3 - x2;
			double dy2 = y3 - y2;
		
			double len1 = Math.sqrt( dx1 * dx1 + dy1 * dy1 );
			double len2 = Math.sqrt( dx2 * dx2 + dy2 * dy2 );
			
			if ( len2 > 0 ) {
				// When the incoming segment is shorter than 10, no lineto is written and the curve
				// starts from the current point.
				if ( len1 >= 10 ) {
					writer.write( "   " + (x2 + Math.min( len1 / 2, 10 ) * dx1 / len1) + " " + 
								  -(y2 + Math.min( len1 / 2, 10 ) * dy1 / len1) + " lineto\n");
				}

				dx2 = Math.min( len2 / 2, 10 ) * dx2 / len2;
				dy2 = Math.min( len2 / 2, 10 ) * dy2 / len2;
				writer.write( "   " + x2 + " " + -y2 + " " + x2 + " " + -y2 + " " + 
							  (x2 + dx2) + " " + -(y2 + dy2) + " curveto" );
			} else {
				// A next point on top of this one gives no direction, so the path just goes to the
				// corner.
				writer.write( "   " + x2 + " " + -y2 + " lineto\n" );
			}
		}
		
		// The path finishes at the last point, after the last corner's curve.
		writer.write( "   " + nails[nails.length-1].getX() + " " + 
					  -nails[nails.length-1].getY() + "  lineto\n" );
		writer.write( "stroke\n" );
    }

	/**
     * Draws a polyline through the given points. 
     */
    private void writePolyline( Point2D[] points ) throws IOException {
		writer.write( "newpath edge-lw setlinewidth\n" ); 
		writer.write( "   trans-col\n" ); 

		// The first point starts the path with moveto and the others extend it with lineto; y is
		// negated as everywhere in the output.
		for ( int i = 0; i < points.length; i++ ) 
		{
			writer.write( "   " + points[i].getX() + " " + -points[i].getY() );
			if ( i == 0 )
				writer.write( "   moveto\n" );
			else
				writer.write( "   lineto\n" );
		}
		writer.write( "stroke\n" );
    }

	/**
     * Draws a transition as a path through its nails with an arrow head at the target. 
     */
    private void writeTransitionArrow( Transition t ) throws IOException { 

		// Count the points: source, nails and target:
		Enumeration nailsEnum = t.getChildren( "nail" );		
		// Starts at 2 for source and target, then adds one per nail.
		int count = 2;
		while ( nailsEnum.hasMoreElements() ) {
			nailsEnum.nextElement();
			count++;
		}
		FloatPoint  source, nail, target;
		FloatPoint[] points = new FloatPoint[count]; 
	    int i = 0;

		// Add source position:
		source = new FloatPoint( t.getSource().getPosition() );
		points[0] = source;
		
		// Add nails:
		nailsEnum = t.getChildren( "nail" );
		i = 1;
		while ( nailsEnum.hasMoreElements() ) {
			nail = new FloatPoint( ( (DocumentElement)nailsEnum.nextElement() ).getPosition() );
			points[i] = nail;
			i++;
		}
		// Add target position:
		target = new FloatPoint( t.getTarget().getPosition() );
		points[points.length-1] = target;
		
		// Modify source position:
		nail   = points[1];		
		// The source is moved STATE_RADIUS along the first segment and the target back along the
		// last, so the line meets the circle edge instead of its centre. With no nails, points[1]
		// is the target itself.
		FloatPoint v = nail.minus( source ).normalize();
		source = source.plus( v.scale(GraphicsElement.STATE_RADIUS) );

		// Modify target position:
		FloatPoint u = target.minus( points[points.length-2] ).normalize();
		target = target.minus( u.scale(GraphicsElement.STATE_RADIUS) );
		
		// Add source and target with modified position:
		points[0] = source;
		points[points.length-1] = target;
		
		// Call generic drawing on a path:
		writeEdgePath( points );
		
		// Draw arrow:
		u = u.scale( GraphicsElement.ARROW_LENGTH );
		// The arrow wings are the last segment's direction, scaled to ARROW_LENGTH, rotated by
		// plus and minus ARROW_ANGLE and taken back from the shortened target; the polyline runs
		// wing, tip, wing.
		FloatPoint u1 = target.minus( u.rotate( GraphicsElement.ARROW_ANGLE ) );
		FloatPoint u2 = target.minus( u.rotate( -GraphicsElement.ARROW_ANGLE ) );
		FloatPoint[] arrowPoints = new FloatPoint[3];
		arrowPoints[0] = u1; 
		arrowPoints[1] = target; 
		arrowPoints[2] = u2; 
		writePolyline( arrowPoints );
    }
	
    public final void visitTemplate( Template template ) throws Exception {	
		writeHeader( XmlUtil.getNameChildText(template) );
		
		// The bold 14 point font is set before the vertices, so names and invariants use it; the
		// plain font set before the edges is used for guards, syncs and assignments.
		writer.write( "% Vertices.\n% Font used for vertex names and invariants.\n/Helvetica-Bold findfont 14 scalefont setfont\n" );
		template.acceptNamed( this, locationTag );
		writer.write( "\n" );

		writer.write( "% Edges.\n% Font used for guards, syncs and assigns.\n/Helvetica findfont 14 scalefont setfont\n" );
		template.acceptNamed( this, transitionTag );
    }

	public final void visitLocation( Location loc ) throws Exception {
		GridPoint p = loc.getPosition();
		// The vertex is drawn first, then each marker that applies is drawn over it.
		writer.write( p.x + " " + (-p.y) + " vertex\n" );
		if ( loc.isInitial() )
			writer.write( "   " + p.x + " " + (-p.y) + " initial\n" );
		if ( loc.isCommitted() )
 			writer.write( "   " + p.x + " " + (-p.y) + " commit\n" );
		if ( loc.isUrgent() )
			writer.write( "   " + p.x + " " + (-p.y) + " urgent\n" );
		// Passes this visitor on to the location's children, which is where its name and invariant
		// labels reach the methods below.
		loc.visitChildren( this );
    }

    public final void visitInvariant( LabelElement e ) throws IOException { 
		// Each label kind is written only when its psOpt flag is set.
		if ( Main.psOpt.invariant )
			writeElementText( e, "inv-col" ); 
    }
	
    public final void visitName( NameElement decl ) throws IOException {
		if ( Main.psOpt.stateName )
			writeElementText( decl, "state-name-col" ); 
    }

    public final void visitTransition( Transition t ) throws Exception {
		// The arrow is drawn before the labels, so label text paints over the line.
		writeTransitionArrow( t );
		t.visitChildren( this );
    }

    public final void visitGuard( LabelElement e ) throws IOException { 
		if ( Main.psOpt.guard )
			writeElementText( e, "guard-col" ); 
    } 

    public final void visitAssignment( LabelElement e ) throws IOException {
		if ( Main.psOpt.assign )
			writeElementText( e, "assign-col" ); 
    }

    public final void visitSync( LabelElement e ) throws IOException {
		if ( Main.psOpt.sync )
			writeElementText( e, "sync-col" ); 
    }

	// Ignore all other visits:
	public final void visitNode( DocumentElement e ) { }
}
