package unnamed;

import java.awt.Point;

/** An integer position of the model. */
public class GridPoint extends Point {
    /**
     * It compares and measures as a java.awt.Point.
     */
    public GridPoint(int x, int y) {
        super(x, y);
    }
}
