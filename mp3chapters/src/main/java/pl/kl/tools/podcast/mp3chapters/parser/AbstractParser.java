/*
 * Parses a chapters file line by line and chooses the parser for a file. parse skips blank lines
 * and sends each line to the property or chapter hooks of a subclass. After all lines it sorts the
 * chapters and fills missing end times. findBestParser picks a parser from the extension and a
 * content test. JSON content bypasses the line loop and is converted as a whole.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.simple.parser.ParseException;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.TextEntity;
import pl.kl.tools.podcast.mp3chapters.parser.impl.ReaperCSVParser;
import pl.kl.tools.podcast.mp3chapters.parser.impl.ReaperTXTParser;
import pl.kl.tools.podcast.mp3chapters.parser.impl.SpotifyParser;
import pl.kl.tools.podcast.mp3chapters.parser.impl.WaveLabCSVParser;
import pl.kl.tools.podcast.mp3chapters.parser.impl.WaveLabXMLParser;
import pl.kl.tools.podcast.mp3chapters.utils.JSONConverter;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Line based parser: every non-blank line is either a property (key=value), a chapter or skipped.
 */
public abstract class AbstractParser implements IChapterParser {

    /**
     * No line is a property unless a subclass overrides this, so parseProperty is only reached for
     * formats that enable it.
     */
    protected boolean isProperty(String line) {
        return false;
    }

    /**
     * Key and value come from TextEntity with '=' as the separator character.
     */
    protected TextEntity parseProperty(String line, int lineNumber) throws ChapterParseException {
        return new TextEntity(line, '=');
    }

    protected abstract boolean isChapter(String line);

    protected abstract Chapter parseChapter(String line, int lineNumber) throws ChapterParseException;

    @Override
    public IChapterParseResult parse(List<String> lines) throws ChapterParseException {
        ChapterParseResult result = new ChapterParseResult();
        // Counted from 1 and raised before blank lines are skipped, so reported numbers match the
        // file's own lines.
        int lineNumber = 0;
        for (String line : lines) {
            lineNumber++;
            if (line.trim().isEmpty()) {
                continue;
            }
            try {
                // The property test comes first, so a line matching both tests is stored as a
                // property. A line matching neither is dropped silently.
                if (isProperty(line)) {
                    TextEntity property = parseProperty(line, lineNumber);
                    result.getProperties().setProperty(property.getKey(), property.getValue());
                } else if (isChapter(line)) {
                    result.getChapters().add(parseChapter(line, lineNumber));
                }
            } catch (RuntimeException e) {
                throw new ChapterParseException(String.format("Cannot parse line %d: %s (%s)", lineNumber, line, e));
            }
        }
        // Runs once after every line is read, because end times depend on the sorted neighbours.
        completeChapters(result.getChapters());
        return result;
    }

    /**
     * Sorts chapters by start time; a chapter without an end time ends where the next one starts.
     */
    static void completeChapters(List<Chapter> chapters) {
        // Sorts with Chapter's own ordering. The loop below stops before the last chapter, which
        // keeps whatever end time it had.
        Collections.sort(chapters);
        for (int i = 0; i < chapters.size() - 1; i++) {
            // An end below 1 counts as unset. With starts 0 and 62250 and no ends, the first
            // chapter gets end 62250 and the second stays at 0.
            if (chapters.get(i).getEndTime() < 1) {
                chapters.get(i).setEndTime(chapters.get(i + 1).getStartTime());
            }
        }
    }

    /**
     * Parser for the chapters file chosen by its extension and content; SpotifyParser when none fits.
     */
    public static IChapterParser findBestParser(File file) throws IOException {
        // With a name that has no extension the default "" matches no case and null comes back, so
        // the SpotifyParser fallback below applies.
        IChapterParser parser = findBestParser(FileUtilities.readTextFile(file), FileUtilities.extension(file.getName(), ""));
        return parser != null ? parser : new SpotifyParser();
    }

    /**
     * Parser for the chapters file content with the given extension (".txt", ".csv", ".xml", ".json"),
     * or <code>null</code> when none fits.
     */
    public static IChapterParser findBestParser(List<String> lines, String extensionWithDot) {
        switch (extensionWithDot) {
            case ".txt":
                // A ".txt" file always gets a parser: ReaperTXT when any line starts with a "---"
                // rule, otherwise Spotify.
                return hasLine(lines, line -> line.startsWith("---")) ? new ReaperTXTParser() : new SpotifyParser();
            case ".csv":
                // WaveLab is tested before Reaper, so a file with ';' and a "Region Length" header
                // is WaveLab even if it also has a "#," line.
                if (hasLine(lines, line -> line.contains(";") && line.contains("Region Length"))) {
                    return new WaveLabCSVParser();
                }
                // A Reaper CSV needs a comma line whose trimmed text starts with '#'; plain
                // "a,b,c" yields null.
                return hasLine(lines, line -> line.contains(",") && line.trim().startsWith("#")) ? new ReaperCSVParser() : null;
            case ".xml":
                return hasLine(lines, line -> line.contains("<MarkerList")) ? new WaveLabXMLParser() : null;
            case ".json":
                // JSON needs no content test; the method reference serves as the IChapterParser.
                return AbstractParser::parseJSON;
            default:
                return null;
        }
    }

    private static boolean hasLine(List<String> lines, Predicate<String> test) {
        return lines.stream().anyMatch(test);
    }

    /**
     * Converts the joined text in one go, so no line numbers are reported. Parse errors and
     * unchecked errors both come out as ChapterParseException.
     */
    private static IChapterParseResult parseJSON(List<String> lines) throws ChapterParseException {
        try {
            IChapterParseResult result = JSONConverter.convertJSONToChapters(FileUtilities.joinLines(lines));
            completeChapters(result.getChapters());
            return result;
        } catch (ParseException | RuntimeException e) {
            throw new ChapterParseException(e);
        }
    }
}
