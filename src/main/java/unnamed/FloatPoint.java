package unnamed;

import java.awt.geom.Point2D;

/**
 * Extension of <code>Point2D.Float</code> with vector arithmetic and
 * conversion to <code>GridPoint</code>.
 */
public final class FloatPoint extends Point2D.Float {

    /**
     * Constructs a two-dimensional float point.
     * @param x x-coordinate of <code>FloatPoint</code>.
     * @param y y-coordinate of <code>FloatPoint</code>. 
     */ 
	public FloatPoint( float x, float y ) {
		super( x, y );
	}
  
	public FloatPoint( Point2D p ) {
		// Narrowing to float can lose precision on large or very fine coordinates.
		super( (float)p.getX(), (float)p.getY() );
	}

    /**
     * Returns difference as a new point. 
     * @param p the operand.
     * @return the difference between this point and another point.
     */	
	public final FloatPoint minus( FloatPoint p ) {
        return new FloatPoint( this.x - p.x, this.y - p.y );
	}

    /**
     * Returns sum as a new point. 
     * @param p the operand.
     * @return the sum between this point and another point.
     */	
	public final FloatPoint plus( FloatPoint p ) {
        return new FloatPoint( this.x + p.x, this.y + p.y );
	}

    /**
     * Returns scaled point.
     * @param f the scaling factor.
     * @return a scaled <code>FloatPoint</code>.
     */	
	public final FloatPoint scale( float f ) {
        return new FloatPoint( this.x * f, this.y * f );
	}

    /**
     * Returns the nearest grid point.
     * @return the closest <code>GridPoint</code>.
     */	  
	public final GridPoint round() {
        // Math.round on a float rounds halves up: 2.5 gives 3 and -2.5 gives -2.
        return new GridPoint( Math.round(this.x), Math.round(this.y) );
	}

    /**
     * Compute the length of the vector representing this point. 
     */  
	public final float length() {
		return (float)Math.sqrt( x * x + y * y );
	}
  
    /**
     * Returns this point rotated about the origin.
     * @param t the rotation angle in radians.
     * @return the rotated point.
     */  
	public final FloatPoint rotate( double t ) {
		float len   = length();
		// Rotates from +x towards +y by t radians, keeping the length.
		double theta = Math.atan2( y, x ) + t;
		return new FloatPoint( len * (float)Math.cos( theta ), 
							   len * (float)Math.sin( theta ) );
	}
  
    /**
     * Normalize length to one. 
     */ 
	public final FloatPoint normalize() {
		float len = length();
		// A zero-length point yields NaN components (0/0 in float).
		return new FloatPoint(  x / len, y / len );
	}

    /**
     * String representation of this <code>FloatPoint</code>.
     * @return a string representation.
     */  
	public final String toString() {
		return( this.getClass().getName() + "[x=" + x + ",y=" + y + "]" );
	}

}
