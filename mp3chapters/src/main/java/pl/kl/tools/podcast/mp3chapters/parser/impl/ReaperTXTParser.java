/*
 * Reads a fixed-width marker table. isChapter records column widths from the dashed separator row
 * in the shared sizes field, and parseChapter slices each later row by those widths, so the
 * separator must come before the data rows; column 1 is the title and column 2 the timestamp.
 */
package pl.kl.tools.podcast.mp3chapters.parser.impl;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.AbstractParser;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class ReaperTXTParser extends AbstractParser {

    private int[] sizes = null;

    @Override
    protected boolean isChapter(String line) {
        if (line.startsWith("---")) {
            String[] parts = line.split(" ", 3);
            if (parts.length == 3) {
                sizes = new int[3];
                for (int i = 0; i < parts.length; i++) {
                    // The +1 covers the separating space: "--- ------ -----" gives widths 4, 7 and
                    // 6, so rows are cut at 0-4, 4-11 and 11-17, each end clamped to the row
                    // length.
                    sizes[i] = parts[i].length() + 1;
                }
            }
            return false;
        }
        // A header "# Name Start" fails both tests (0>=2, 2>=7); a row lacking all three words
        // compares -1>=-1 and counts as a chapter.
        return line != null && (line.indexOf("#") >= line.indexOf("Name") || line.indexOf("Name") >= line.indexOf("Start"));
    }

    @Override
    protected Chapter parseChapter(String line, int lineNumber) throws ChapterParseException {
        if (sizes == null) {
            throw new ChapterParseException("File does not contain all remaining data!");
        }
        Chapter chapter = new Chapter();
        String[] parts = new String[sizes.length];
        int currentPosition = 0;
        int endPosition = 0;
        for (int i = 0; i < sizes.length; i++) {
            endPosition = currentPosition + sizes[i];
            if (endPosition > line.length()) {
                endPosition = line.length();
            }
            parts[i] = line.substring(currentPosition, endPosition).trim();
            currentPosition = endPosition;
        }
        chapter.setTitle(parts[1].replaceFirst("CHAP=", ""));
        chapter.setStartTime(FileUtilities.decodeTimestamp(parts[2]));
        return chapter;
    }
}
