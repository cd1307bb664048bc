/*
 * Backs the simulator's trace list with one flat Vector. Index 0 holds the root SavedState, and
 * each step adds a MessageEvent at an odd index followed by its resulting SavedState at the next
 * even index. The cursor marks where replay stands: addNext reads the event at the cursor, and
 * isReadOnlyIndex reports indices before the cursor, other than the last one, as not read-only.
 * setRootState, addPair, rebuildItems and load rewrite the list and fire the matching ListModel
 * interval events. save writes the root state and each pair as text, followed by a closing period
 * line.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * This final class represents a model for the state and transition
 * list component in the simulator window.
 */

public final class TraceModel extends AbstractListModel {
	// TraceModel fields.

	private SavedState rootState;
	private SimulatorWindow simulator;
	private Vector items;

	/**
	 * This field represents the list selection cursor.
	 */

	public int cursor;

	// TraceModel constructors.

	public TraceModel(SimulatorWindow simulator) {
		this.simulator = simulator;
		this.items = new Vector();
		this.cursor = 0;
		this.rootState = null;
	}

	// TraceModel methods.

	public final void setRootState(SavedState root) {
		rootState = root;

		// Rebuild the items, if there is an initial state.
		if (rootState != null) {
			// A non-null root leaves a list with one element and the cursor at 1.
			rebuildItems(new Vector(), new Vector());

			return;
		}

		// Clear the model.
		if (getSize() > 0) {
			int last = getSize();

			items = new Vector();
			cursor = 0;

			fireIntervalRemoved(this, 0, last - 1);
		}
	}

	public final void addPair(int index, MessageEvent successor, SavedState node) {
		int last = items.size();

		// Picking an earlier entry first cuts off everything after it, and an odd (event) index
		// rounds down to the state before it. For example, with 7 items and index 3, items 3 to 6
		// are removed and the new pair lands at 3 and 4, with the cursor at 5. An index of -1 or
		// the last entry only appends.
		if (index >= 0 && index < last - 1) {
			// Round down to even index.
			if (index % 2 == 1)
				index--;

			for (int i = last - 1; i > index; i--)
				items.remove(i);

			fireIntervalRemoved(this, index + 1, last - 1);
		}

		items.addElement(successor);
		items.addElement(node);
		cursor = items.size();
		fireIntervalAdded(this, items.size() - 2, items.size() - 1);
	}

	public final void rebuildItems(Vector forwardPath, Vector backwardPath) {
		// The cursor points at the first event of the backward path, which is the list size when
		// that path is empty.
		cursor = 2 * forwardPath.size() + 1;

		int last = items.size();

		// Clear the items.
		items = new Vector();

		// Restore initial state.
		items.add(rootState);

		// Rebuild any path.
		for (int i = 0; i < forwardPath.size(); i++) {
			ListEntry entry = (ListEntry) forwardPath.get(i);

			items.add(entry.event);
			items.add(entry.state);
		}

		// Rebuild any backward path.
		for (int i = 0; i < backwardPath.size(); i++) {
			ListEntry entry = (ListEntry) backwardPath.get(i);

			items.add(entry.event);
			items.add(entry.state);
		}

		int current = items.size();

		// Fires a removal for the lost tail, a change over the new range and an addition for the
		// new tail, depending on whether the list shrank or grew against its old size.
		if (current < last)
			fireIntervalRemoved(this, current, last - 1);

		fireContentsChanged(this, 0, current - 1);

		if (current > last)
			fireIntervalAdded(this, last, current - 1);
	}

	public final void addNext() {
		// Takes the event at the cursor, appends it and the successor the simulator computes for
		// it to the end of the list, and moves the cursor two places on.
		MessageEvent event = (MessageEvent) items.get(cursor);

		items.add(event);
		items.add(simulator.computeSuccessor(event));
		cursor += 2;
		fireContentsChanged(this, cursor - 2, cursor - 1);
		fireIntervalAdded(this, items.size() - 2, items.size() - 1);
	}

	public final boolean isEvenIndex(int index) {
		if ((index & 1) == 0)
			return true;
		else
			return false;
	}

	public final boolean isOddIndex(int index) {
		if ((index & 1) == 1)
			return true;
		else
			return false;
	}

	public final boolean isReadOnlyIndex(int index) {
		if (index < cursor &&
			index != getSize() - 1)
			return false;
		else
			return true;
	}

	public final boolean hasMore() {
		if (cursor < getSize())
			return true;
		else
			return false;
	}

	public final boolean isLastIndex(int index) {
		if (index == getSize() - 1)
			return true;
		else
			return false;
	}

	public final int getLastIndex() {
		return getSize() - 1;
	}

	public final int getSize() {
		return items.size();
	}

	public final Object getElementAt(int index) {
		return items.get(index);
	}

	private ListEntry getPair(int index) {
		// Pair i uses the event at 2i + 1 and its state at 2i + 2, so pair 0 covers items 1 and 2.
		return new ListEntry((MessageEvent) items.get(2 * index + 1),
							 (SavedState) items.get(2 * index + 2));
	}

	public final void load(BinaryInput compiledProgram, InputStream in)
			throws IOException, StateReadException {
		// The first token is read before the root state is parsed, and each later token up to
		// END_OF_DOCUMENT starts one step. All steps become the forward path, so the cursor ends
		// at the list size.
		TokenReader scanner = new TokenReader(in);

		// Read the program state.
		scanner.nextToken();
		rootState = SavedState.read(compiledProgram, scanner);

		Vector forwardPath = new Vector();

		// Read the steps until the end token.
		while (scanner.nextToken() != TokenReader.END_OF_DOCUMENT)
			forwardPath.addElement(ListEntry.parse(compiledProgram, scanner));

		rebuildItems(forwardPath, new Vector());
	}

	public final void save(OutputStream stream) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(stream));

		// Write the program state and steps.
		out.write(rootState.format());
		out.write('\n');

		// Integer division of the odd list size counts the pairs; 5 items give pairs 0 and 1.
		for (int i = 0; i < items.size() / 2; i++)
			out.write(getPair(i).toString());

		out.write(".\n");
		// Closing the buffered writer also closes the supplied stream.
		out.close();
	}
}
