// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): receives the outcome of a worker.
package pl.kl.tools.quicktools.gui.worker;

public interface WorkerListener<T> {

    void done(T result);

    void error(Exception e, String message);

    void message(String text);
}
