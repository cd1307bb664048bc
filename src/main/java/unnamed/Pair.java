/*
 * Holds two public objects as one hash key; two pairs are equal when their first objects are equal
 * and their second objects are equal.
 */
package unnamed;

//
//      Pair.java
//
//      A hash key from two objects
//

public final class Pair {
    
    public Object first;
    public Object second;

    public Pair(Object first, Object second) {
        
        this.first  = first;
        this.second = second;
    }

    public final boolean equals(Object o) {
        
        if (o instanceof Pair) {
            Pair k = (Pair)o;
            return first.equals(k.first) && second.equals(k.second);
        }
        
        return false;
    }

    public final int hashCode() {
        // Pair(a, b) and Pair(b, a) get the same hash.
        return first.hashCode() ^ second.hashCode();
    }
}
