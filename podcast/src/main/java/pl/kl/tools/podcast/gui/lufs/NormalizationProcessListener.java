/*
 * Adapts external-process callbacks to a WorkerListener by forwarding log lines and errors. It
 * also holds a cancel flag that callers can poll through cancelled().
 */
package pl.kl.tools.podcast.gui.lufs;

import pl.kl.tools.podcast.mp3chapters.utils.ExternalProcessListener;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

public class NormalizationProcessListener<T> implements ExternalProcessListener {

    /**
     * Volatile, so a cancel set on one thread is seen by a thread that reads the flag.
     */
    private volatile boolean cancelled = false;
    private WorkerListener<T> externalListener;

    public NormalizationProcessListener(WorkerListener<T> listener) {
        this.externalListener = listener;
    }

    @Override
    public void message(String logLine) {
        this.externalListener.message(logLine);
    }

    public void error(String message, Exception e) {
        // The arguments are passed in the reversed order that WorkerListener.error takes.
        this.externalListener.error(e, message);
    }

    public boolean cancelled() {
        return isCancelled();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
