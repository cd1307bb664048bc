/*
 * Swing list model over a Vector of ListEntry objects. It shows each entry's event as its label
 * and gives the event and the saved state of any row.
 */
package unnamed;

import java.util.Vector;

import javax.swing.AbstractListModel;

//
//      TransitionListModel.java
//
//      ListModel for the enabled transitions
//

public final class TransitionListModel extends AbstractListModel {

    /**
     * Every element must be a ListEntry, since each getter casts to it.
     */
    private Vector transitions;

    public TransitionListModel(Vector transitions) {
        this.transitions = transitions;
    }
    
    public final int getSize() {
        return transitions.size();
    }
    
    public final Object getElementAt(int index) {
        
        MessageEvent trace = getTransition(index);
        
        // An event of size zero is listed as "deadlock".
        if (trace.size() > 0) {
            return trace.toLabelString();
        }
        
        return "deadlock";
    }
    
    public final MessageEvent getTransition(int index) {
        return ((ListEntry)transitions.elementAt(index)).event;
    }
    
    public final SavedState getStateAt(int index) {
        return ((ListEntry)transitions.elementAt(index)).state;
    }
    
    public final int indexOf(MessageEvent trace) {
        
        // Linear search by equals; the first matching row wins, and -1 is returned when none
        // matches.
        for (int i = 0; i < getSize(); i++) {
            if (getTransition(i).equals(trace)) {
                return i;
            }
        }
        
        return -1;
    }
}
