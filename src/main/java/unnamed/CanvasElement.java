package unnamed;

/** Marks the classes that hold the drawing settings. */
public interface CanvasElement {
}
