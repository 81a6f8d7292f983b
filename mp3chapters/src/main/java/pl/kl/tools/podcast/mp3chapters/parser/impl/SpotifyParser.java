/*
 * Supplies AbstractParser with tests and converters for plain-text episode metadata: a line
 * matching PROPERTY becomes a key/value TextEntity, and a line matching CHAPTER becomes a Chapter
 * whose text after the timestamp is split on '|' into a title, an optional link entry and an
 * optional image entry, the image being read from disk.
 */
package pl.kl.tools.podcast.mp3chapters.parser.impl;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.TextEntity;
import pl.kl.tools.podcast.mp3chapters.parser.AbstractParser;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Parser for Spotify episode metadata text: properties as key=value lines and chapters as timestamped lines.
 *
 */
public class SpotifyParser extends AbstractParser {

    /**
     * The timestamp may sit in parentheses or not; "(1:05) Intro|Home=page|image=cover.png" yields
     * "1:05" as group 1 and the rest as group 2.
     */
    private static final Pattern CHAPTER = Pattern.compile("\\(?([0-9:\\.]+)\\)? (.*)");
    /**
     * The key part may be empty, and a line with a space or colon before its '=', such as most
     * chapter lines, does not match.
     */
    private static final Pattern PROPERTY = Pattern.compile("([a-zA-Z0-9_\\-\\.]*)=(.*)");

    @Override
    protected boolean isProperty(String line) {
        return PROPERTY.matcher(line).matches();
    }

    @Override
    protected boolean isChapter(String line) {
        return CHAPTER.matcher(line).matches();
    }

    @Override
    protected TextEntity parseProperty(String line, int lineNumber) throws ChapterParseException {
        Matcher matcher = PROPERTY.matcher(line);
        // This pattern always has two groups, so success depends on find alone; a failure is
        // reported with the line number.
        if (matcher.find() && matcher.groupCount() == 2) {
            return new TextEntity(matcher.group(1), matcher.group(2));
        }
        throw new ChapterParseException(String.format("Cannot parse line %d as property: %s", lineNumber, line));
    }

    @Override
    protected Chapter parseChapter(String line, int lineNumber) throws ChapterParseException {
        Matcher matcher = CHAPTER.matcher(line);
        if (matcher.find()) {
            Chapter chapter = new Chapter();
            String[] parts = matcher.group(2).split("\\|");
            chapter.setTitle( parts[0] );
            chapter.setStartTime(FileUtilities.decodeTimestamp(matcher.group(1)));
            // Only the second part is taken as the link, and only when it holds '='; its key
            // becomes the link title and its value the url.
            if (parts.length > 1 && parts[1].contains("=")) {
                TextEntity urlEntity = new TextEntity(parts[1], '=');
                chapter.setUrlTitle(urlEntity.getKey());
                chapter.setUrl(urlEntity.getValue());
            }
            if (parts.length > 2 && parts[2].contains("image=")) {
                TextEntity imageEntity = new TextEntity(parts[2], '=');
                try {
                    // An image that cannot be read aborts the whole chapter with a
                    // ChapterParseException wrapping the IOException.
                    chapter.setImageData(FileUtilities.readImage(imageEntity.getValue()));
                } catch (IOException e) {
                    throw new ChapterParseException(e);
                }
            }
            return chapter;
        }
        throw new ChapterParseException(String.format("Cannot parse line %d as chapter: %s", lineNumber, line));
    }

    public static void main(String[] args) {
        SpotifyParser spotifyParser = new SpotifyParser();
        try {
            List<String> content = FileUtilities.readTextFile(new File("metadata.txt"));
            IChapterParseResult parse = spotifyParser.parse(content);
            System.out.println(parse);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
