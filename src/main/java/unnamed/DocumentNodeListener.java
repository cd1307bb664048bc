/*
 * Rebuilds the owning tree model's root when a DOM event targets a template, and queues the
 * rebuild on the Swing event thread instead of running it inside the event.
 */
package unnamed;

import javax.swing.SwingUtilities;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

public final class DocumentNodeListener implements EventListener
{
	private final DocumentTreeModel owner;

	public DocumentNodeListener(DocumentTreeModel owner){
		this.owner = owner;
	}

	public final void handleEvent(Event evt) {
	   if(evt.getTarget() instanceof Template)
		   SwingUtilities.invokeLater(new Runnable(){
			   public final void run(){
				   DocumentTreeModel.rebuildRoot(owner);
			   }
			});
	}
}
