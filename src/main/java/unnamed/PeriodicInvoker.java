package unnamed;

import javax.swing.SwingUtilities;

/** Run a task periodically within the dispatching thread. */
public final class PeriodicInvoker implements Runnable {
    private Runnable task;
    private Thread thread;
    /**
     * Pause before the next task is posted. It is read on every cycle, so a change applies from
     * the next round.
     */
    public int intervalMs;

    /** Create a PeriodicInvoker.
        @param t task to be run
        @param ms interval between executions */
    public PeriodicInvoker(Runnable t, int ms) {
        task = t;
        intervalMs = ms;
    }

    /** Start execution of the task. Does nothing if already running. */
    public final void start() {
        if (thread == null) {
            (thread = new Thread(this)).start();
        }
    }

    /**
     * Expects a prior start(). Clearing thread first makes the loop exit at its next check, and
     * the interrupt breaks a pending sleep or wait.
     */
    public final void stop() {
        Thread t = thread;
        thread = null;
        t.interrupt();
    }

    public final void run() {
        // Handshake: the worker holds sync2 while posting r and waits on it, so r's notify cannot
        // come before the wait. The worker resumes once r has started. Its next post then blocks
        // on sync until task.run() returns, so runs never overlap or pile up.
        final Object sync = new Object(), sync2 = new Object();

        Runnable r = new Runnable() {
                public final void run() {
                    synchronized (sync) {
                        synchronized (sync2) {
                            sync2.notify();
                        }
                        task.run();
                    }
                }
            };

        try {
            for (;;) {
                synchronized (sync2) {
                    synchronized (sync) {
                        if (thread == null) {
                            return;
                        }
                        SwingUtilities.invokeLater(r);
                    }
                    sync2.wait();
                }
                Thread.sleep(intervalMs);
            }
        }
        catch (InterruptedException ex) {
            return;
        }
    }
}
