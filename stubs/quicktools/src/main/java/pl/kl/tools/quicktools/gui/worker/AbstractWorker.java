// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): background work reporting to a WorkerListener.
package pl.kl.tools.quicktools.gui.worker;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * Published lines go to listener.message; the result goes to listener.done, a failure to listener.error,
 * both on the Swing thread.
 */
public abstract class AbstractWorker<T> extends SwingWorker<T, String> {

    private static final Logger LOG = Logger.getLogger(AbstractWorker.class.getName());

    private final WorkerListener<T> listener;

    public AbstractWorker(WorkerListener<T> listener) {
        this.listener = listener;
    }

    public WorkerListener<T> getListener() {
        return listener;
    }

    @Override
    protected void process(List<String> chunks) {
        if (listener != null) {
            for (String chunk : chunks) {
                listener.message(chunk);
            }
        }
    }

    @Override
    protected void done() {
        T result;
        try {
            result = get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            LOG.log(Level.WARNING, "Background work failed", cause);
            if (listener != null) {
                listener.error(cause instanceof Exception ? (Exception) cause : e,
                        cause.getMessage() != null ? cause.getMessage() : cause.toString());
            }
            return;
        } catch (Exception e) {
            // interrupted or cancelled
            if (listener != null) {
                listener.error(e, "Work cancelled");
            }
            return;
        }
        if (listener != null) {
            listener.done(result);
        }
    }
}
