package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class SavedState {
  public StateIdentifier identifier;
  public StateLabel label;
  public Vector stateIds;

  public SavedState(StateIdentifier id, StateLabel label) {
    this.identifier = id;
    this.label = label;
  }

  public static final SavedState read(BinaryInput denotationSet,
				      TokenReader tokenReader)
    throws StateReadException, IOException {

    // The expected layout is identifier, one token, label, then for each state a value token (4)
    // followed by token 0, and a closing token 1.
    StateIdentifier id = StateIdentifier.read(denotationSet, tokenReader);
    tokenReader.nextToken();
    StateLabel label = StateLabel.read(denotationSet, tokenReader);

    SavedState state = new SavedState(id, label);

    state.stateIds = new Vector();

    for(int i = 0; i < denotationSet.getVariableCount(); i++) {
      // Reads exactly getStateCount() values; any other token aborts the read.
      if (tokenReader.nextToken() != 4)
	throw new StateReadException("While reading state");
      state.stateIds.addElement(new Integer(tokenReader.value));
      if (tokenReader.nextToken() != 0)
	throw new StateReadException("While reading state");
    }
    if (tokenReader.nextToken() != 1)
      throw new StateReadException("While reading state");
    return state;
  }

  /**
   * Writes identifier, label, one value per line, then a closing '.'.
   */
  public final String format() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(identifier.format());
    buffer.append(label.toFileString());
    for(int i = 0; i < stateIds.size(); ++i) {
      buffer.append(String.valueOf((Integer)stateIds.elementAt(i)));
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
