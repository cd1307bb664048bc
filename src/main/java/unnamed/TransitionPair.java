package unnamed;

/**
 * One moving process of a transition: the process index and the 1-based index of its edge among
 * the template's transitions.
 */
public final class TransitionPair {
  public int source;
  public int target;

  public TransitionPair(int source, int target) {
    this.source = source;
    this.target = target;
  }

  public final boolean equals(Object o) {
    if (o instanceof TransitionPair) {
      TransitionPair p = (TransitionPair) o;
      return source == p.source && target == p.target;
    }
    return false;
  }

  public final int hashCode() {
    return 31 * source + target;
  }
}
