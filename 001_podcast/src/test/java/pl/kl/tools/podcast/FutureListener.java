package pl.kl.tools.podcast;

import java.util.concurrent.CompletableFuture;

import pl.kl.tools.quicktools.gui.worker.WorkerListener;

/**
 * A worker's outcome for tests: done completes it, error completes it with the exception.
 */
public class FutureListener<T> extends CompletableFuture<T> implements WorkerListener<T> {

    @Override
    public void done(T result) {
        complete(result);
    }

    @Override
    public void error(Exception e, String message) {
        completeExceptionally(e);
    }

    @Override
    public void message(String message) {
    }
}
