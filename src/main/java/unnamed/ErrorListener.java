package unnamed;

import java.util.EventListener;

/**
Notified of errors, passed on as throwables.
*/
public interface ErrorListener extends EventListener{
	/**
	 * Receives the throwable itself, so its type and stack trace stay available.
	 */
	public void onError(Throwable t);
}
