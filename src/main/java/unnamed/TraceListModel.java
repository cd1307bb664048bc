package unnamed;

import java.util.Vector;

import javax.swing.AbstractListModel;

//
//      TraceListModel.java
//
//      ListModel for traces
//

public final class TraceListModel extends AbstractListModel {

    private Vector traces;

    public TraceListModel(Vector traces) {
        this.traces = traces;
    }
    
    public final int getSize() {
        return traces.size();
    }
    
    public final Object getElementAt(int index) {
        
        MessageEvent trace = getTrace(index);
        
        // An empty trace is shown as "deadlock" instead of its label.
        if (trace.size() > 0) {
            return trace.toLabelString();
        }
        
        return "deadlock";
    }
    
    /**
     * Each entry must be a ListEntry; any other element type throws ClassCastException.
     */
    public final MessageEvent getTrace(int index) {
        return ((ListEntry)traces.elementAt(index)).event;
    }
    
    public final SavedState getStateAt(int index) {
        return ((ListEntry)traces.elementAt(index)).state;
    }
    
    /**
     * Linear scan using equals; returns the first matching index, or -1.
     */
    public final int indexOf(MessageEvent trace) {
        
        for (int i = 0; i < getSize(); i++) {
            if (getTrace(i).equals(trace)) {
                return i;
            }
        }
        
        return -1;
    }
}
