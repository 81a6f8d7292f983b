/*
 * Callbacks for progress messages, errors with their exception, and polling whether work was
 * cancelled.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

public interface ExternalProcessListener {

    void message(String message);

    void error(String message, Exception exception);

    boolean cancelled();
}
