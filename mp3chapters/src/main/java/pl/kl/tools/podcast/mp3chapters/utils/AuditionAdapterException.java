/*
 * Checked exception that AuditionAdapter raises when marker metadata lacks a frame rate, start
 * time or name, or holds a malformed number; its constructors pass straight through to
 * Exception's.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

public class AuditionAdapterException extends Exception {

    public AuditionAdapterException() {
        super();
    }

    public AuditionAdapterException(String message) {
        super(message);
    }

    public AuditionAdapterException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuditionAdapterException(Throwable cause) {
        super(cause);
    }

    protected AuditionAdapterException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
