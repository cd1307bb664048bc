package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The location vector of a system state: for each process the 0-based index of its current
 * location among the template's locations.
 */
public final class StateIdentifier {
  private BinaryInput system;
  private Vector locations;

  /**
   * Starts with no locations; only read fills them.
   */
  public StateIdentifier(BinaryInput sys) {
    system = sys;
    locations = new Vector();
  }

  /**
   * Starts at the current token; each location is an INTEGER token followed by a NEWLINE, and
   * the END_OF_DOCUMENT line ends the list (it is left as the current token).
   */
  public final static StateIdentifier read(BinaryInput sys, TokenReader tokReader)
    throws StateReadException, IOException
  {
    StateIdentifier id = new StateIdentifier(sys);
    // If the current token is already END_OF_DOCUMENT, the list stays empty.
    while (tokReader.state != TokenReader.END_OF_DOCUMENT)
    {
      if (tokReader.state != TokenReader.INTEGER) throw new StateReadException("While reading locations");
      id.locations.addElement(new Integer(tokReader.value));
      if (tokReader.nextToken() != TokenReader.NEWLINE) throw new StateReadException("While reading locations");
      // Steps past the NEWLINE onto the next location or the end marker.
      tokReader.nextToken();
    }
    return id;
  }

  /**
   * One location per line, then a "." line.
   */
  public final String format() {
    // Mirrors read's input: for example, locations 2 and 0 give "2\n0\n.\n".
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < locations.size(); i++)
      buf.append(getLocation(i)).append('\n');
    buf.append(".\n");
    return buf.toString();
  }

  /**
   * process must be below the number of locations, or elementAt throws
   * ArrayIndexOutOfBoundsException.
   */
  public final int getLocation(int process) {
    return ((Integer) locations.elementAt(process)).intValue();
  }

  /**
   * For example "(P.idle, Q.2)": a location without a name shows its index.
   */
  public final String getName() {
    StringBuffer buf = new StringBuffer("(");
    for (int i = 0; i < locations.size(); i++) {
      if (i > 0) buf.append(", ");
      String name = system.getLocationName(i, getLocation(i));
      buf.append(system.getEntryName(i)).append('.').append(name == null ? String.valueOf(getLocation(i)) : name);
    }
    return buf.append(')').toString();
  }
}
