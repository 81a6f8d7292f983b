/*
 * Turns separated-value lines into chapters for AbstractParser's line loop. isChapter splits a
 * line and asks the subclass whether it is a header. parseChapter splits the same line again and
 * lets the subclass pull the title and the start time from the columns. Subclasses choose the
 * separator and the minimum column count through the constructor.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.util.regex.Pattern;

import pl.kl.tools.podcast.mp3chapters.Chapter;

/**
 * A chapter is a line of at least the given number of columns that is no header.
 */
public abstract class AbstractCSVParser extends AbstractParser {
    private final String separator;
    private final int columns;

    protected AbstractCSVParser(String separator, int columns) {
        // Quoted so split takes the separator literally; a "|" or "." would otherwise act as a
        // regex metacharacter.
        this.separator = Pattern.quote(separator);
        this.columns = columns;
    }

    protected abstract boolean isHeader(String[] items, String line);

    protected abstract String getTitle(String[] items);

    protected abstract int getStartTime(String[] items);

    @Override
    protected boolean isChapter(String line) {
        // The limit -1 keeps trailing empty columns, so "M2,Second,1:02.250,,," gives 6 items
        // rather than 3, and a six-column format still passes the count check.
        String[] items = line.split(separator, -1);
        return items.length >= columns && !isHeader(items, line);
    }

    @Override
    protected Chapter parseChapter(String line, int lineNumber) throws ChapterParseException {
        // Split again because isChapter keeps no state; the column count was already checked there
        // for this line.
        String[] items = line.split(separator, -1);
        Chapter chapter = new Chapter();
        chapter.setTitle(getTitle(items));
        chapter.setStartTime(getStartTime(items));
        return chapter;
    }
}
