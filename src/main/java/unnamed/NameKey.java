/*
 * Hash-map key made of a name, a scope and a bracket index. The constructor computes the hash once
 * from the three joined as text, so the public fields must not change while the key is in a map.
 */
package unnamed;

/**
 * Key made of a name, a scope and a bracket index.
 */
public final class NameKey {
    public String name, scope;
    public int bracket;
    private int hash;

    public NameKey(String name, String scope, int bracket) {
        this.name = name;
        this.scope = scope;
        this.bracket = bracket;
        hash = new String(name + scope + Integer.toString(bracket)).hashCode();
    }

    public final boolean equals(Object o) {
        NameKey k = (NameKey)o;
        return name.equals(k.name) && scope.equals(k.scope) &&
            bracket == k.bracket;
    }

    public final int hashCode() {
        return hash;
    }
}
