package unnamed;

import com.talvitec.gui.Main;

public final class Constraint {
  private final StateLabel owner;
         public int clockI;
         public int clockJ;
         public int rawBound; // use getValue(), isStrict() to decode

  public Constraint (StateLabel owner, int i, int j, int c) {
    this.owner = owner;
    // An index beyond the clock count is reported, yet the constraint is still built with it.
    if ((i > StateLabel.getSystem(owner).getClockCount ()) || 
       (j > StateLabel.getSystem(owner).getClockCount ()))
      Main.internalError.showMessage("clock out of range\n");
    clockI = i;
    clockJ = j;
    rawBound = c;
   }

  public final boolean isOpen() {
                   return isStrict();
                }

  /**
   * True when the lowest bit is 0, a strict bound; isOpen gives the same answer.
   */
  public final boolean isStrict() {
                   if ((rawBound & 1) == 0) return true;
                   return false;
                }

  public final int getValue() {
                   return getBound();
                }

  /**
   * Drops the lowest bit by arithmetic shift: raw 7 gives 3, raw -5 gives -3.
   */
  public final int getBound() {
                   return (rawBound >> 1);
                }

  public final String toString() {
    StringBuffer buf = new StringBuffer("");
    buf.append(StateLabel.clockNameOf(owner, clockI));
    buf.append(" - ");
    buf.append(StateLabel.clockNameOf(owner, clockJ));
    if (!isStrict()) buf.append(" <= ");
      else buf.append(" < ");
    buf.append(getValue());
    return new String(buf);
  } 

  public final static int getRawBound(Constraint constr)
  {
    return constr.rawBound;
  }

  public final static int getClockI(Constraint constr)
  {
    return constr.clockI;
  }

  public final static int getClockJ(Constraint constr)
  {
    return constr.clockJ;
  }

}
