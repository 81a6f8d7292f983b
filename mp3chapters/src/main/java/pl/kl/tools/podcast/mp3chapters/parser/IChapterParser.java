package pl.kl.tools.podcast.mp3chapters.parser;

import java.util.List;

/**
 * Reads chapters and tag properties from the lines of a chapters file.
 */
public interface IChapterParser {

    /**
     * Malformed lines raise ChapterParseException; ParserTest's rejected cases show examples.
     */
    IChapterParseResult parse(List<String> lines) throws ChapterParseException;
}
