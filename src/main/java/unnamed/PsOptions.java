/*
 * Switches for the PostScript export; each field starts true, so a fresh instance draws every
 * part.
 */
package unnamed;

/** What the PostScript export draws. */
public final class PsOptions {
    public boolean colors = true;
    public boolean invariant = true;
    public boolean stateName = true;
    public boolean guard = true;
    public boolean assign = true;
    public boolean sync = true;
}
