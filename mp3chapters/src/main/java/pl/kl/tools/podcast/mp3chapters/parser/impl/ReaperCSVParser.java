/*
 * Turns rows of a comma-separated marker export into chapters through the AbstractCSVParser hooks:
 * lines whose trimmed text begins with '#' count as headers, column 1 supplies the title and
 * column 2 the start time via FileUtilities.decodeTimestamp.
 */
package pl.kl.tools.podcast.mp3chapters.parser.impl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.kl.tools.podcast.mp3chapters.parser.AbstractCSVParser;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class ReaperCSVParser extends AbstractCSVParser{

    public ReaperCSVParser() {
        super(",", 3);
    }

    @Override
    protected boolean isHeader(String[] items, String line) {
        return line.trim().startsWith("#");
    }

    @Override
    protected String getTitle(String[] items) {
        // Strips only the first "CHAP=" occurrence, so "CHAP=Intro" becomes "Intro" and a title
        // without it is kept as is.
        return items[1].replaceFirst("CHAP=", "");
    }

    @Override
    protected int getStartTime(String[] items) {
        return FileUtilities.decodeTimestamp(items[2]);
    }

    public static void main(String[] args) throws IOException {
        ReaperCSVParser parser = new ReaperCSVParser();
        List<String> list = FileUtilities.readTextFile(new File("reaper.csv"));
        IChapterParseResult result = parser.parse(list);
        System.out.println(result);
    }
}
