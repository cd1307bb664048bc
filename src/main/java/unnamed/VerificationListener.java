/*
 * Receives verification progress for a vector of queries and reflects it in the main frame. As
 * each property starts, its text is shown, its status is set, and the progress dialog advances.
 * Result letters T, F and M become statuses 1, 2 and 3. Trace loading reuses the same dialog:
 * onStart sets its range, onProgress moves it, and onFinished hides it and passes the trace to the
 * simulator.
 */
package unnamed;

import java.util.Vector;

public final class VerificationListener
{

    private final Vector queries;
    private final MainFrame owner;
    
    public VerificationListener(MainFrame owner, Vector queries)
    {
        this.owner = owner;
        this.queries = queries;
    }

    public final void onPropertyStarted(int i)
    {
        Query property = (Query)queries.elementAt(i);
        MainFrame.getStatusView(owner).display(property.getText());
        // This is the same value that onPropertyResult keeps for any letter other than T, F or M.
        property.status = 4;
        
        // Messages count from 1 but the bar counts from 0: for i = 0 with 3 queries, the message
        // reads "Verifying property 1 of 3." and the bar is at 0 of 3.
        MainFrame.getProgressDialog(owner).setMessage("Verifying property " + (i + 1) + " of " + queries.size() + ".");
        MainFrame.getProgressDialog(owner).setMaximum(queries.size());
        MainFrame.getProgressDialog(owner).setProgress(i);
        
    }

    public final void onPropertyResult(int i, char result)
    {
        // If the letter is not T, F or M, for example 'E', the status stays 4 and the status view
        // is not changed.
        int status = 4;
        switch(result)
        {
        case 'T':
            MainFrame.getStatusView(owner).display("Property is satisfied.");
            status = 1;
            break;

        case 'F':
            MainFrame.getStatusView(owner).display("Property is not satisfied.");
            status = 2;
            break;

        case 'M':
            MainFrame.getStatusView(owner).display("Property is maybe satisfied.");
            status = 3;
            break;
        }
        Query property = (Query)queries.elementAt(i);
        property.status = status;
    }

    public final void onStart(int i)
    {
        MainFrame.getProgressDialog(owner).setMaximum(i);
        MainFrame.getProgressDialog(owner).setMessage("Loading trace...");
    }

    public final void onProgress(int i)
    {
        MainFrame.getProgressDialog(owner).setProgress(i);
    }

    public final void onFinished(Vector trace, Vector validity)
    {
        MainFrame.getProgressDialog(owner).setVisible(false);
        // If the simulator is not ready, the loaded trace is not passed on.
        if(MainFrame.getSimulator(owner).isReady())
            MainFrame.getSimulator(owner).updateTrace(trace, validity);
    }

    public final void hideProgress()
    {
        MainFrame.setBusy(owner, false);
        // Unlike the other methods, this one allows the frame to have no progress dialog yet.
        if(MainFrame.getProgressDialog(owner) != null)
            MainFrame.getProgressDialog(owner).setVisible(false);
    }
}
