/*
 * Checked failure of chapter parsing. It extends IOException, so callers that already handle file
 * errors catch it as well. It carries either a message or a wrapped cause.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.io.IOException;

public class ChapterParseException extends IOException {

    public ChapterParseException(String message) {
        super(message);
    }

    public ChapterParseException(Throwable cause) {
        super(cause);
    }
}
