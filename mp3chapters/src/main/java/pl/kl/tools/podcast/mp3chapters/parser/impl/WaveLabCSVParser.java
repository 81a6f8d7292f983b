/*
 * Maps semicolon-separated region rows onto chapters through the AbstractCSVParser hooks: column 0
 * is the title and column 1 the start time, decoded by CSVUtils.decodeTimeFromWaveLab.
 */
package pl.kl.tools.podcast.mp3chapters.parser.impl;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.kl.tools.podcast.mp3chapters.parser.AbstractCSVParser;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class WaveLabCSVParser extends AbstractCSVParser {

    private static final String HEADER = "Region Length";
    public WaveLabCSVParser() {
        super(";", 5);
    }

    @Override
    protected boolean isHeader(String[] items, String line) {
        // The null check runs first so items[2] is never read from a missing array; a row whose
        // third column is "Region Length" is the header.
        return items == null || HEADER.equals(items[2]);
    }

    @Override
    protected String getTitle(String[] items) {
        return items[0];
    }

    @Override
    protected int getStartTime(String[] items) {
        return CSVUtils.decodeTimeFromWaveLab(items[1]);
    }

    public static void main(String[] args) throws IOException {
        WaveLabCSVParser parser = new WaveLabCSVParser();
        List<String> list = FileUtilities.readTextFile(new File("wavelabpro.csv"));
        IChapterParseResult result = parser.parse(list);
        System.out.println(result);
    }
}
