package unnamed;

/**
 * This class implements an auxiliary thread for waiting for the
 * termination of a process.
 */

public final class ProcessWaiter extends Thread {
	// ProcessWaiter fields.

	private final Object lock;
	private final DisconnectTask task;

	// ProcessWaiter constructors.

	public ProcessWaiter(DisconnectTask task, Object lock) {
		super();
		this.task = task;
		this.lock = lock;
	}

	// ProcessWaiter methods.

	public final void run() {
		// An interrupt ends the wait early, but the lock is notified either way.
		try {
			Process p = ProcessSocketClient.getProcess(DisconnectTask.getClient(task));

			p.waitFor();
		} catch (InterruptedException e) {}

		// Only one thread waiting on the lock is woken.
		synchronized (lock) {
			lock.notify();
		}
	}
}
