package unnamed;

/**
 * One moving process of a transition: the process index and the 1-based index of its edge among
 * the template's transitions.
 */
public final class TransitionPair {
  public int process;
  public int edge;

  public TransitionPair(int process, int edge) {
    this.process = process;
    this.edge = edge;
  }

  public final boolean equals(Object o) {
    if (o instanceof TransitionPair) {
      TransitionPair p = (TransitionPair) o;
      return process == p.process && edge == p.edge;
    }
    return false;
  }

  public final int hashCode() {
    // Matches equals on both fields; process 2 and edge 3 hash to 65.
    return 31 * process + edge;
  }
}
