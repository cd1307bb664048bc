package unnamed;

import javax.swing.Action;

/**
 * Action that selects an editor tool. Its selected state is kept under Action.SELECTED_KEY, so
 * toggle buttons bound to it show which tool is current.
 */
abstract public class ToolAction extends ComponentAction {
	/**
	 * Final, so subclasses cannot change where the selected state is kept.
	 */
	public final void setSelected(boolean selected) {
		putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
	}
}
