package unnamed;

import java.util.Vector;

public final class VerificationListener
{

    private final Vector traces;
    private final MainFrame owner;
    
    public VerificationListener(MainFrame owner, Vector vector)
    {
        this.owner = owner;
        traces = vector;
    }

    /**
     * Marks query i as running (status 4) and shows it as item i+1 of all the queries.
     */
    public final void onPropertyStarted(int i)
    {
        Query property = (Query)traces.elementAt(i);
        MainFrame.getStatusView(owner).display(property.getText());
        property.status = 4;
        
        MainFrame.getProgressDialog(owner).setMessage("Verifying property " + (i + 1) + " of " + traces.size() + ".");
        MainFrame.getProgressDialog(owner).setMaximum(traces.size());
        MainFrame.getProgressDialog(owner).setProgress(i);
        
    }

    public final void onPropertyResult(int i, char result)
    {
        // Any reply other than 'T', 'F' or 'M' leaves the status at 4.
        int status = 4;
        switch(result)
        {
        case 84: // 'T'
            MainFrame.getStatusView(owner).display("Property is satisfied.");
            status = 1;
            break;

        case 70: // 'F'
            MainFrame.getStatusView(owner).display("Property is not satisfied.");
            status = 2;
            break;

        case 77: // 'M'
            MainFrame.getStatusView(owner).display("Property is maybe satisfied.");
            status = 3;
            break;
        }
        Query property = (Query)traces.elementAt(i);
        property.status = status;
    }

    /**
     * The value i becomes the bar maximum for the later onProgress values.
     */
    public final void onStart(int i)
    {
        MainFrame.getProgressDialog(owner).setMaximum(i);
        MainFrame.getProgressDialog(owner).setMessage("Loading trace...");
    }

    public final void onProgress(int i)
    {
        MainFrame.getProgressDialog(owner).setProgress(i);
    }

    public final void onFinished(Vector vector, Vector vector1)
    {
        MainFrame.getProgressDialog(owner).setVisible(false);
        // The trace is only passed on when the trace view reports that it is ready.
        if(MainFrame.getSimulator(owner).isReady())
            MainFrame.getSimulator(owner).updateTrace(vector, vector1);
    }

    public final void hideProgress()
    {
        MainFrame.setBusy(owner, false);
        // Can run before the progress dialog exists, so null is checked.
        if(MainFrame.getProgressDialog(owner) != null)
            MainFrame.getProgressDialog(owner).setVisible(false);
    }
}
