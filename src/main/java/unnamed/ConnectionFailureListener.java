/*
 * Handles a connection error for the main frame: the connection is shut down at once on the
 * calling thread, and the reporting to the user runs later on the Swing event thread.
 */
package unnamed;

import com.talvitec.gui.Main;

import javax.swing.SwingUtilities;

public final class ConnectionFailureListener
    implements ErrorListener
{

    private final MainFrame owner;
    
    public ConnectionFailureListener(MainFrame owner)
    {
        this.owner = owner;
    }

    public final void onError(final Throwable e)
    {
        MainFrame.getConnection(owner).shutdown();
        // The message dialog and the status view are Swing components, so they are updated only
        // from the event thread.
        SwingUtilities.invokeLater(new Runnable() {

            public final void run()
            {
                e.printStackTrace();
                Main.infoError.showMessage("Could not connect to server");
                MainFrame.getStatusView(owner).display(e.getMessage());
            }

        });
    }

}
