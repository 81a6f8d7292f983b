package pl.kl.tools.podcast;

import java.util.concurrent.CompletableFuture;

import pl.kl.tools.quicktools.gui.worker.WorkerListener;

/**
 * A worker's outcome for tests: done completes it, error completes it with the exception; messages are kept.
 */
public class FutureListener<T> extends CompletableFuture<T> implements WorkerListener<T> {

    /**
     * StringBuffer is synchronized, since a worker thread may append while the test thread reads.
     */
    private final StringBuffer messages = new StringBuffer();

    public String messages() {
        return messages.toString();
    }

    @Override
    public void done(T result) {
        complete(result);
    }

    @Override
    public void error(Exception e, String message) {
        // The message is dropped; only the exception reaches the future.
        completeExceptionally(e);
    }

    @Override
    public void message(String message) {
        messages.append(message).append('\n');
    }
}
