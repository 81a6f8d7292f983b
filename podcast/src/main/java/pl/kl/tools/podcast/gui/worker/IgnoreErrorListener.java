/*
 * Worker listener base whose error callback does nothing, so subclasses implement only the other
 * callbacks.
 */
package pl.kl.tools.podcast.gui.worker;

import pl.kl.tools.quicktools.gui.worker.WorkerListener;

public abstract class IgnoreErrorListener<T> implements WorkerListener<T> {
    @Override
    public void error(Exception e, String message) {

    }
}
