/*
 * Reads and writes a saved state made of an identifier, a label and a list of integer values. read
 * takes its tokens from a TokenReader and uses the BinaryInput's variable count to know how many
 * values to expect. format writes the same parts back as text.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class SavedState {
  public StateIdentifier identifier;
  public StateLabel label;
  public Vector values;

  public SavedState(StateIdentifier id, StateLabel label) {
    this.identifier = id;
    this.label = label;
  }

  public static final SavedState read(BinaryInput denotationSet,
				      TokenReader tokenReader)
    throws StateReadException, IOException {

    // The expected layout is identifier, one token, label, then for each state an INTEGER token
    // followed by NEWLINE, and a closing END_OF_DOCUMENT.
    StateIdentifier id = StateIdentifier.read(denotationSet, tokenReader);
    // The token between the identifier and the label is consumed without being checked.
    tokenReader.nextToken();
    StateLabel label = StateLabel.read(denotationSet, tokenReader);

    SavedState state = new SavedState(id, label);

    // values is only filled here, so a state built with the constructor needs values assigned
    // before format or toString is called.
    state.values = new Vector();

    // With a variable count of 2 the accepted sequence after the label is INTEGER, NEWLINE,
    // INTEGER, NEWLINE, END_OF_DOCUMENT.
    for(int i = 0; i < denotationSet.getVariableCount(); i++) {
      // Reads exactly getVariableCount() values; any other token aborts the read.
      if (tokenReader.nextToken() != TokenReader.INTEGER)
	throw new StateReadException("While reading state");
      state.values.addElement(new Integer(tokenReader.value));
      if (tokenReader.nextToken() != TokenReader.NEWLINE)
	throw new StateReadException("While reading state");
    }
    if (tokenReader.nextToken() != TokenReader.END_OF_DOCUMENT)
      throw new StateReadException("While reading state");
    return state;
  }

  public final String format() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(identifier.format());
    buffer.append(label.toFileString());
    // Each value goes on its own line, and a single '.' closes the block.
    for(int i = 0; i < values.size(); ++i) {
      buffer.append(String.valueOf(values.elementAt(i)));
      buffer.append('\n');
    }
    buffer.append('.');
    return buffer.toString();
  }

  public final String toString() {
    return format() + "\n";
  }

  public final String getName() {
    return identifier.getName();
  }
}
