/*
 * Logging sink with separate methods for plain output, warnings, and errors carrying an exception.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

public interface ILog {

    void print(String content);

    void warn(String content);

    void error(String message, Exception e);
}
