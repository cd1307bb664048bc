/*
 * Manages a connection to a program, either a TCP socket or a started process, and runs connect,
 * disconnect and stream work in order on one background thread. Most public calls only append
 * tasks to a shared Vector, and start() must run first, since tasks enqueued without a queue
 * thread are dropped. shutdown() instead acts at once on the calling thread. Errors and connection
 * changes go to listeners in two EventListenerLists, and awaitIdle() and stop() block on the
 * client's monitor until the queue drains.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

import javax.swing.event.EventListenerList;

public final class ProcessSocketClient {
    /**
     * Connection modes read by connect(): OFF never tries the socket, STRICT reports a socket
     * failure without starting the command, AUTO falls back to the command.
     */
    public static int MODE_OFF = 0;
    public static int MODE_STRICT = 1;
    public static int MODE_AUTO = 2;
    public static String DEFAULT_HOST = "localhost";
    public static int DEFAULT_PORT = 2350;
    public int port;
    public String host;
    public String command;
    public int mode;
    /**
     * Set to the port when a socket opens and to -1 when DisconnectTask runs.
     */
    public int exitCode;
    /**
     * True while the queue thread is working on a task; awaitIdle() returns at once only when this
     * is false and the queue is empty.
     */
    private boolean running = false;
    /**
     * Set by shutdown() to silence reportError until the next connect task clears it.
     */
    private boolean disconnecting = false;
    private Process process;
    private Thread queueThread;
    private java.util.Vector taskQueue;
    private Socket socket;
    private BufferedWriter writer;
    private InputStream reader;
    private EventListenerList errorListeners;
    private EventListenerList connectionListeners;

    public ProcessSocketClient() {
        this(MODE_STRICT, DEFAULT_PORT, DEFAULT_HOST, (String) null);
    }

    public ProcessSocketClient(final int mode,
                               final int port,
                               final String host,
                               final String command) {
        this.mode = mode;
        this.port = port;
        this.host = host;
        this.command = command;
        taskQueue = new java.util.Vector();
        errorListeners = new EventListenerList();
        connectionListeners = new EventListenerList();
    }

    public final synchronized void addErrorListener(final ErrorListener errorListener) {
        errorListeners.add(ErrorListener.class, errorListener);
    }

    public final synchronized void removeErrorListener(final ErrorListener errorListener) {
        errorListeners.remove(ErrorListener.class, errorListener);
    }

    public final synchronized void reportError(final Throwable throwable) {
        // While a shutdown is in effect, errors are dropped instead of reaching listeners.
        if (disconnecting) return;
        final Object[] listeners;
        // EventListenerList keeps class and listener in adjacent slots, so the loop steps by two
        // from the last pair; with two listeners, indices 2 then 0 are visited, newest first.
        for (int i = (listeners = errorListeners.getListenerList()).length - 2;
             i >= 0;
             i -= 2) {
            if (listeners[i] == ErrorListener.class) {
                ((ErrorListener) listeners[i + 1]).onError(throwable);
            }
        }
    }

    public final synchronized
    void addConnectionListener(final ConnectionListener connectionListener) {
        connectionListeners.add(ConnectionListener.class, connectionListener);
    }

    public final synchronized void fireConnected() {
        final Object[] listeners;
        for (int i = (listeners = connectionListeners.getListenerList()).length - 2;
             i >= 0;
             i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                ((ConnectionListener) listeners[i + 1]).connected(this);
            }
        }
    }

    public final synchronized void fireDisconnected() {
        final Object[] listeners;
        for (int i = (listeners = connectionListeners.getListenerList()).length - 2;
             i >= 0;
             i -= 2) {
            if (listeners[i] == ConnectionListener.class) {
                ((ConnectionListener) listeners[i + 1]).disconnected(this);
            }
        }
    }

    public final boolean isRunning() {
        return (socket != null) || (process != null);
    }

    public final boolean isConnected() {
        return (socket != null);
    }

    public final synchronized void connect() {
        enqueue(new Runnable() {
                public final void run() {
                    disconnecting = false;
                    try {
                        if (mode != MODE_OFF) {
                            try {
                                socket = new Socket(host, port);
                                exitCode = port;
                                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                                reader = socket.getInputStream();
                            } catch (final IOException ioException) {
                                if (mode == MODE_STRICT) {
                                    // In STRICT mode this throw skips the process fallback below
                                    // and goes straight to the outer catch.
                                    throw new ConnectionException(ioException.getMessage());
                                }
                            }
                        }
                        // Falls back to starting the command when no socket is open
                        if (socket == null) {
                            try {
                                // The command is passed as a single array element, so the whole
                                // string is the program path and is not split into arguments.
                                process = Runtime.getRuntime().exec(new String[]{ command });
                                reader = process.getInputStream();
                                writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), "UTF-8"));
                            } catch (final IOException ioException) {
                                // If exec succeeded but wrapping a stream failed, the started
                                // process is destroyed before the error is reported.
                                if (process != null) {
                                    process.destroy();
                                }
                                throw new ConnectionException(ioException.getMessage());
                            }
                        }
                    } catch (final Throwable throwable) {
                        reportError(throwable);
                    }
                    // Runs even after a reported failure, so connected listeners may find
                    // isRunning() false.
                    fireConnected();
                }
            });
    }

    public final synchronized void disconnect() {
        enqueue(new DisconnectTask(this));
    }

    /**
     * Unlike disconnect(), this runs at once on the caller's thread, drops every pending task and
     * closes resources without the two-second wait.
     */
    public final synchronized void shutdown() {
        disconnecting = true;
        clearQueue();
        if (socket != null) {
            try {
                socket.close();
            } catch (final IOException ignored) {
            }
            socket = null;
        }
        if (process != null) {
            process.destroy();
            process = null;
        }
        fireDisconnected();
    }

    public final synchronized void start() {
        if (queueThread == null) {
            running = true;
            queueThread = new Thread() {
                    public final void run() {
                        processQueue();
                    }
                };
            queueThread.start();
        }
    }

    /**
     * Order matters: shutdown empties the queue, the appended task is then the only one left, and
     * clearing queueThread lets processQueue exit after it; awaitIdle() blocks until that task
     * notifies this monitor.
     */
    public final synchronized void stop() {
        if (queueThread != null) {
            shutdown();
            final Object wait = this;
            enqueue(new Runnable() {
                    public final void run() {
                        synchronized (wait) {
                            wait.notify();
                        }
                    }
                });
            queueThread = null;
            // awaitIdle() calls wait() on this monitor, which releases the lock so the queue
            // thread can pass its monitor check and run the notify task.
            awaitIdle();
            running = false;
        }        
    }

    public final synchronized void awaitIdle() {
        final Object wait = this;
        try {
            synchronized (wait) {
                final java.util.Vector taskQueue = this.taskQueue;
                synchronized (taskQueue) {
                    // Queue size and running are checked together under the queue lock; if either
                    // shows work, the caller waits for the queue thread's notify.
                    if (taskQueue.size() == 0 && !running) return;
                }
                wait.wait();
            }
        } catch (final InterruptedException ignored) {
        }
    }

    /**
     * The handler receives the writer and reader of whichever connection is open, and is skipped
     * when neither a socket nor a process is held.
     */
    public final synchronized void handleStreams(final ProtocolClient handler) {
        enqueue(new Runnable() {
                public final void run() {
                    if (isRunning()) {
                        try {
                            handler.execute(writer, reader);
                        } catch (final Throwable throwable) {
                            reportError(throwable);
                        }
                    }
                }
            });
    }

    public final synchronized void clearQueue() {
        taskQueue.removeAllElements();
    }

    private synchronized void enqueue(final Runnable task) {
        // Tasks given before start() or after stop() are silently dropped.
        if (queueThread != null) {
            final java.util.Vector taskQueue = this.taskQueue;
            synchronized (taskQueue) {
                taskQueue.insertElementAt(task, taskQueue.size());
                taskQueue.notify();
            }
        }
    }

    private void processQueue() {
        try {
            // Tasks left when stop() clears queueThread still run, so its notify task is reached.
            while (queueThread != null || taskQueue.size() > 0) {
                final Object wait = this;
                synchronized (wait) {
                    // An empty queue means the worker is idle, so it wakes any awaitIdle() caller
                    // before blocking.
                    if (taskQueue.size() == 0) {
                        wait.notify();
                        running = false;
                    }
                }
                Runnable task;
                final java.util.Vector taskQueue = this.taskQueue;
                synchronized (taskQueue) {
                    // Waits again if clearQueue() took the task between notify() and the wake-up.
                    while (taskQueue.size() == 0) taskQueue.wait();
                    running = true;
                    task = (Runnable) taskQueue.firstElement();
                    taskQueue.removeElementAt(0);
                }
                // Waits until no other caller holds the client lock
                synchronized (wait) {
                }
                // Tasks run outside both locks, one at a time in the order they were added, so a
                // long handler delays later tasks but not callers that enqueue.
                task.run();
            }
        } catch (final InterruptedException ignored) {
        }
    }

    public static final Socket setSocket(final ProcessSocketClient client, final Socket socket) {
        client.socket = socket;
        return socket;
    }

    public static final Socket getSocket(final ProcessSocketClient client) {
        return client.socket;
    }

    public static final Process setProcess(final ProcessSocketClient client, final Process process) {
        client.process = process;
        return process;
    }

    public static final Process getProcess(final ProcessSocketClient client) {
        return client.process;
    }
}
