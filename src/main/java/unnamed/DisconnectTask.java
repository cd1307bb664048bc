/*
 * Tears down a client's connection on the client's queue thread: marks the exit code -1, closes
 * and clears the socket, then, when a process is held, starts a ProcessWaiter over a new lock,
 * waits up to two seconds, destroys the process and clears it. Throwables go to the client's error
 * listeners, and disconnected listeners are notified afterwards, including after an error.
 */
package unnamed;

import java.io.IOException;

public final class DisconnectTask implements Runnable {
    private final ProcessSocketClient client;

    public DisconnectTask(final ProcessSocketClient client) {
        this.client = client;
    }

    public final void run() {
        try {
            client.exitCode = -1;
            if (ProcessSocketClient.getSocket(client) != null) {
                try {
                    ProcessSocketClient.getSocket(client).close();
                } catch (final IOException ignored) {
                }
                ProcessSocketClient.setSocket(client, null);
            }
            if (ProcessSocketClient.getProcess(client) != null) {
                // Because this lock is held before the waiter starts, a notify on it can only
                // happen after wait() releases it, so an early signal cannot be missed.
                final Object lock = new Object();
                synchronized (lock) {
                    final ProcessWaiter notifyThread = new ProcessWaiter(this, lock);
                    notifyThread.start();
                    try {
                        // Returns after 2000 ms at most, or earlier if ProcessWaiter signals the
                        // lock; the process is destroyed either way.
                        lock.wait(2000L);
                    } catch (final InterruptedException ignore) {
                    }
                    ProcessSocketClient.getProcess(client).destroy();
                    ProcessSocketClient.setProcess(client, null);
                }
            }
        } catch (final Throwable throwable) {
            client.reportError(throwable);
        }
        client.fireDisconnected();
    }

    public static final ProcessSocketClient getClient(final DisconnectTask task) {
        return task.client;
    }
}
