package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
A set of process transitions read from a token stream.
*/
public final class MessageEvent {
  private BinaryInput system;
  private Vector transitions;

  public MessageEvent(BinaryInput sys) {
                  system = sys;
                  transitions = new Vector();
                }

  public final static MessageEvent read(BinaryInput sys, TokenReader tokReader) 
    throws StateReadException, IOException
  {
    int process, edge;
    MessageEvent transition = new MessageEvent(sys);
    try {
      while (tokReader.state != TokenReader.END_OF_DOCUMENT)
      {
        // Each pair is two INTEGER tokens, whose values are process and edge, then a NEWLINE;
        // an END_OF_DOCUMENT at the loop head ends the list.
        if (tokReader.state != TokenReader.INTEGER) throw new StateReadException("While reading transition");
        process = tokReader.value;
        if (tokReader.nextToken() != TokenReader.INTEGER) throw new StateReadException("While reading transition");
        edge = tokReader.value;
        if (tokReader.nextToken() != TokenReader.NEWLINE) throw new StateReadException("While reading transition");
        transition.transitions.addElement(new TransitionPair(process, edge));
        tokReader.nextToken();
      }
    } catch (NumberFormatException nfe)
      { throw new StateReadException(nfe.getMessage());}
    return transition;
  }

public final String toString()
{
StringBuffer buf = new StringBuffer();
Enumeration enu = transitions.elements(); 
TransitionPair pair;
while (enu.hasMoreElements())
{ pair = (TransitionPair) enu.nextElement();
  buf.append(String.valueOf(pair.process));
  buf.append(' '); 
  buf.append(String.valueOf(pair.edge)); 
  buf.append('\n'); 
}
// The list always ends with a "." line, even when empty.
buf.append(".\n"); 
return  buf.toString();
}

public final String toLabelString () {
  TransitionPair transition;
  Enumeration enu;
  String aProcName; // The automata process name
  String subString; // The text for one transition
  String stateName; // Optional name appended after the index
  boolean firstTime = true;
  int t;
  StringBuffer labelString = new StringBuffer();
  labelString.append('(');

  enu = transitions.elements();
  while (enu.hasMoreElements()) {
    if (firstTime) { firstTime = false; }
    else {labelString.append(", ");}
      transition = (TransitionPair) enu.nextElement();
      aProcName = system.getEntryName(transition.process);
      t = transition.edge;
      // The stored edge is one more than the index given to getSynchronisation; a null name adds
      // nothing, giving e.g. "(P.2.idle, Q.1)".
      stateName = system.getSynchronisation(transition.process, t-1);
      subString = aProcName + "." + t +
        ((stateName == null) ? "" : "." + stateName);
      labelString.append(subString);
  }
  labelString.append(')');
  return (new String(labelString));
}

  public final boolean equals(Object o)
  {
    Vector o_transitions;
    if (o == null) return false; 
    // The argument must be a MessageEvent; pairs are compared in order, so the same pairs in
    // another order are unequal.
    o_transitions  = ((MessageEvent) o).transitions;
    if (o_transitions.size() != transitions.size()) return false;
    for (int i = 0; i < transitions.size(); i++) 
    { if (!transitions.elementAt(i).equals(o_transitions.elementAt(i)))
              return false;
    }
    return true;
  }

  public final String toSerialString() 
  {
    StringBuffer buf = new StringBuffer();
    // Count first, then process and edge each on its own line, with no trailing newline: 2 pairs
    // give 5 lines.
    buf.append(transitions.size());
    TransitionPair trnsPair;
    for (int i = 0; i < transitions.size(); i++)
    { trnsPair = (TransitionPair) transitions.elementAt(i);
      buf.append('\n');
      buf.append(trnsPair.process).append('\n');
      buf.append(trnsPair.edge);
    }
    return buf.toString();  
  }

  public final int size() {
    return transitions.size();
  }
  public final int processOf(int index) {
    return ((TransitionPair) transitions.get(index)).process;
  }
  public final int edgeOf(int index) {
    // Stored edge minus one, the same index toLabelString passes to getSynchronisation.
    return ((TransitionPair) transitions.get(index)).edge - 1;
  }
  public final boolean hasProcess(int process) {
    Enumeration enu = transitions.elements();
    TransitionPair transitionPair;
    while (enu.hasMoreElements())
    {
      transitionPair = (TransitionPair) enu.nextElement();
      if (transitionPair.process == process){
        return true;
      }
    }
    return false;
  }

}
