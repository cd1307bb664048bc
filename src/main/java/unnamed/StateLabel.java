package unnamed;

import com.talvitec.gui.Main;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
A set of clock constraints of a system state.
*/
public final class StateLabel {
  private BinaryInput system;
/**
* The clock constraints.
*/
  private Vector constraints;
/**
* Raw bound value used for an unbounded entry.
*/
  private static int unboundedBound = Integer.MAX_VALUE; 
/**
* Lower limit for legal raw bounds.
*/
  private static int negUnboundedBound = Integer.MIN_VALUE; 
/**
* Name of the clock with the given index.
*/
  private String clockName(int i) {return system.getClock(i);}

  public StateLabel(BinaryInput sys) {
                   system = sys;
                   constraints = new Vector();
                 }
/**
* Tests the lowest bit of a raw bound.
*/
  private static boolean isStrict(int bound) {
                   // Lowest bit 0 counts as strict: raw 6 is value 3 and strict, raw 7 is value 3
                   // and not strict.
                   if ((bound & 1) == 0) return true;
                   return false;
                  }
/**
* Bound value of a raw bound (without the lowest bit).
*/
  private static int boundValue(int bound) {
                   // Arithmetic shift rounds toward negative infinity: raw -5 gives -3.
                   return (bound >> 1);
                  }

  private static int readBound(TokenReader tokReader) 
    throws StateReadException, NumberFormatException, IOException
  {
    int bound;
    if (tokReader.state != TokenReader.INTEGER)
      { System.err.println(tokReader.state);
        throw new StateReadException("While reading polyhedron"); 
      }
    bound = tokReader.value;
    if (tokReader.nextToken() != TokenReader.NEWLINE)
      throw new StateReadException("While reading polyhedron");
    return bound;
  }

  public final static StateLabel read(BinaryInput sys, TokenReader tokReader) 
    throws StateReadException, IOException
  {
    int clockI, clockJ, bound; 
    StateLabel label = new StateLabel(sys);
    try 
    {
      // Each constraint is three INTEGER tokens, each followed by a NEWLINE, then an END_OF_DOCUMENT
      // token; an END_OF_DOCUMENT at the loop head ends the list. Number format errors become
      // StateReadException.
      while (tokReader.state != TokenReader.END_OF_DOCUMENT)
      {
        clockI = readBound(tokReader);
        tokReader.nextToken();
        clockJ = readBound(tokReader);

        tokReader.nextToken();
        bound = readBound(tokReader);

        if (tokReader.nextToken() != TokenReader.END_OF_DOCUMENT) 
          throw new StateReadException("While reading polyhedron");
        label.constraints.addElement(
          new Constraint(label, clockI, clockJ, (bound ^ 1)));
        tokReader.nextToken();
      }
    } catch (NumberFormatException nfe)
      { throw new StateReadException(nfe.getMessage());}
    return label;
  }

  private int[][] canonicalize() 
  {
      int size = system.getClockCount();
      int canonicalDBM[][]  = new int[size][size];
      Enumeration enu = constraints.elements(); 
      Constraint constraint;

      /* initialize dbm */
      
      for (int i = 0; i < size; i++) // Ensure xi >= 0
          {  canonicalDBM[0][i] = 1;  } 
      // Index 0 is the reference clock: row 0 starts at raw 1 (value 0), every other entry
      // unbounded, including the diagonal from index 1 on.
      for (int i = 1; i < size ;  i++)
      for (int j = 0; j < size ;j++) // xi - xj <= inf
          {  canonicalDBM[i][j] = unboundedBound;  }
      /* import constraints into dbm */

      while(enu.hasMoreElements())
      {
        constraint = (Constraint) enu.nextElement();

        // An out-of-range bound is reported but still imported; a later constraint on the same
        // pair overwrites an earlier one.
        if ((constraint.rawBound >= unboundedBound) || 
           (constraint.rawBound <= (negUnboundedBound))) 
            Main.infoError.showMessage("Polyhedron::computeCanonicalDBM(): illegal value for bound");
         // import constraint (xi - xj < c) in dbm
         canonicalDBM[constraint.clockI][constraint.clockJ] =
         Constraint.getRawBound(constraint);
      }

  // compute shortest path closure (canonic dbm)

  for (int i = 0; i < size; i++)
  for (int j = 0; j < size; j++)
  if (canonicalDBM[i][j] < unboundedBound)
  for (int k = 0; k < size; k++)        
      if ((canonicalDBM[k][i] < unboundedBound)) {
          int c;
          // Closure with i as the intermediate index, skipping unbounded entries. + binds tighter
          // than |, so the values are added and the lowest bit is kept only if both had it: raw 5
          // and 7 give 10 | 1 = 11, raw 4 and 7 give 10.
          if (((c = (canonicalDBM[k][i] & ~1) +
                (canonicalDBM[i][j]  & ~1) |
              (canonicalDBM[k][i] & canonicalDBM[i][j] & 1)
             )) < canonicalDBM[k][j]) {
            canonicalDBM[k][j]= c;
          }
      }
  return canonicalDBM;
  }
  
public final String toFileString()
{
StringBuffer buf = new StringBuffer("");
for (int i = 0; i < constraints.size() ; i++) 
{ Constraint constr = (Constraint) constraints.elementAt(i);
  buf.append(String.valueOf(Constraint.getClockI(constr)));
  buf.append("\n");
  buf.append(String.valueOf(Constraint.getClockJ(constr)));
  buf.append("\n");
  // Each constraint ends with a "." line and the whole list with another.
  buf.append(String.valueOf(Constraint.getRawBound(constr) ^ 1));
  buf.append("\n");
  buf.append(".\n"); 
}
buf.append(".\n"); 
return new String(buf);  
}

public final String toConstraintText() {
  int[][] canonical =canonicalize();
  StringBuffer buf = new StringBuffer();
  for (int i =0 ; i < system.getClockCount(); i++)
    for (int j = i+1 ; j < system.getClockCount(); j++)
      {
        int boundij = canonical[i][j];
        int boundji = canonical[j][i];
        if ((boundij == unboundedBound) && (boundji == unboundedBound))
          continue; // remove trivial entries
        // Drops the initial xi >= 0 entry when the clock has no upper bound either.
        if ((i == 0) && (boundij == 1) && (boundji == unboundedBound))
          continue; // remove trivial entries
        String x1 = clockName(i);
        String x2 = clockName(j);
        // When the j-to-i value is negative and the other is not, clock order and bounds are
        // swapped so the pair prints the other way round.
        if (boundValue(boundij) >= 0 && boundValue(boundji) < 0)
          {// remove negative boundvalues
            // reverse the constraint 
            x1 = clockName(j);
            x2 = clockName(i);
            int tmp = boundji;
            boundji = boundij;
            boundij = tmp;
          }
        buf.append(x2);
        // Both values 0 between two real clocks means the clocks are equal.
        if (boundValue(boundij) == 0 && boundValue(boundji) == 0 && (i > 0))
          { // clock equality xj = xi
            buf.append(" = ");
            buf.append(x1); // xi
            buf.append('\n');
            continue;
          }
        // For i = 0 only the single clock is printed, bounded against the reference clock.
        if (i > 0)
          { buf.append(" - ");
            buf.append(x1); // xi
          }
        // Lower bound is minus boundij's value, upper bound is boundji's value; if they match, "=
        // value" is printed, otherwise an interval.
        if (boundValue(boundij) == -boundValue(boundji))
          {
            buf.append(" = ");
            buf.append(String.valueOf(boundValue(boundji)));
          }
        else 
          {
           buf.append(" in ");
           if (boundij == unboundedBound)
              { buf.append("[-inf,");
              }
           else
              { if (isStrict(boundij)) 
                 buf.append("(");
                else buf.append("[");
                buf.append(String.valueOf( 
                  (-1 * boundValue(boundij))));
                buf.append(",");
              }
            if (boundji == unboundedBound)
               { buf.append("inf]"); }
            else
              { buf.append(String.valueOf(boundValue(boundji)));
                if (isStrict(boundji)) buf.append(")");
                else buf.append("]");
              }
            }
        buf.append("\n");
      }
  return new String(buf); 
}

public final String toString() {
  if (constraints.isEmpty()) return "true";
  Enumeration enu = constraints.elements();
  StringBuffer buf = new StringBuffer();
  buf.append(((Constraint) enu.nextElement()).toString());
  while (enu.hasMoreElements())
    {
      buf.append("\n");
      buf.append(((Constraint) enu.nextElement()).toString());
    }
  return new String(buf);
}
/**
* Accessors used by Constraint.
*/
  public static final BinaryInput getSystem(StateLabel label)
  {
    return label.system;
  }
  public static final String clockNameOf(StateLabel label, int i)
  {
    return label.clockName(i);
  }
}
