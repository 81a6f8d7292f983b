package pl.kl.tools.podcast.video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.data.SubtitleEntity;

/**
 * Reads and writes SRT subtitles: numbered blocks of a timestamp line plus text, separated by
 * empty lines.
 */
public class SubtitlesUtils {

    private static final Pattern TIMESTAMP = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d),(\\d\\d\\d)");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    /**
     * Groups: 1 is the whole start time and 2-5 its parts, 6 is the arrow, 7 is the whole end time
     * and 8-11 its parts. There must be exactly one space on each side of the arrow.
     */
    private static final Pattern TIMESTAMP_LINE = Pattern.compile("(" + TIMESTAMP.pattern() + ") (\\-\\-\\>) (" + TIMESTAMP.pattern() + ")");

    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = MILLIS_PER_SECOND*60;
    public static final int MILLIS_PER_HOUR = MILLIS_PER_MINUTE*60;

    /**
     * Transforms timestamp, i.e. "00:00:16,342" into number of milliseconds,
     * i.e. 16342
     * @param timestamp String representing time in milliseconds
     * @return Integer value for millisecond position
     */
    public static int timestampToPosition(String timestamp) {
        Matcher matcher = TIMESTAMP.matcher(timestamp);
        // find() accepts a timestamp inside longer text. Returns -1 when no HH:MM:SS,mmm is found.
        // For example, 01:02:03,004 gives 3723004.
        if (matcher.find() && matcher.groupCount() == 4) {
            int position = Integer.parseInt(matcher.group(4));
            position += Integer.parseInt(matcher.group(3))*MILLIS_PER_SECOND;
            position += Integer.parseInt(matcher.group(2))*MILLIS_PER_MINUTE;
            position += Integer.parseInt(matcher.group(1))*MILLIS_PER_HOUR;

            return position;
        }

        return -1;
    }

    /**
     * Transforms numeric (miliseconds) to string,
     * i.e. 813812 will be presented as 00:13:33,812
     * @param position Integer value for milliseconds
     * @return String who represents milliseconds
     */
    public static String positionToTimestamp(int position) {
        // Hours are not capped at two digits: 360000000 gives 100:00:00,000.
        int hours = position / MILLIS_PER_HOUR;
        int minutes = (position - hours*MILLIS_PER_HOUR) / MILLIS_PER_MINUTE;
        int seconds = (position - hours*MILLIS_PER_HOUR - minutes*MILLIS_PER_MINUTE) / MILLIS_PER_SECOND;
        int millis = position - hours*MILLIS_PER_HOUR - minutes*MILLIS_PER_MINUTE - seconds*MILLIS_PER_SECOND;

        return String.format("%02d:%02d:%02d,%03d", hours, minutes, seconds, millis);
    }

    /**
     * Checks if file is in srt format, by scanning all lines
     * to find out timestamp line
     * @param lines Lines of the file to check
     * @return True if a timestamp line was found
     */
    public static boolean isSrtFile(List<String> lines) {
        for (String line : lines) {
            // Lines are trimmed, and one matching line anywhere in the file is enough.
            if (TIMESTAMP_LINE.matcher(line.trim()).matches()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Main method for parsing lines of text to subtitle entities,
     * checks if data is correct also.
     * @param lines List of lines from subtitles file to parse
     * @return List of subtitles found in source file
     * @throws IOException If the lines are not in the expected format
     */
    public static List<SubtitleEntity> parseFile(List<String> lines) throws IOException {
        List<SubtitleEntity> entries = new ArrayList<>();

        // Numbers must run 1, 2, 3 with no gaps or repeats. A block without a number line is still
        // accepted.
        int currentNumber = 0;
        SubtitleEntity entity = null;

        for (String line : lines) {
            String cLine = line.trim();

            // If found an empty line
            if ("".equals(cLine)) {
                // End of the current subtitle
                entity = null;
            }
            // if found an number
            else if (NUMBER.matcher(cLine).matches()) {
                // Found subtitle number, check if correct
                int foundNumber = Integer.parseInt(cLine);
                // For example, 1 followed by 3 fails with "should be 2, is 3".
                if (foundNumber != currentNumber+1) {
                    throw new IOException(String.format("Wrong subtitle number, should be %d, is %d",
                            currentNumber+1,
                            foundNumber));
                }
                currentNumber = foundNumber;
            }
            // if found time line
            else if (TIMESTAMP_LINE.matcher(cLine).matches()) {
                // A second timestamp line without an empty line in between is rejected.
                if (entity != null) {
                    throw new IOException(String.format("Wrong file format found after %d subtitle",
                            currentNumber));
                }
                entity = new SubtitleEntity();
                Matcher matcher = TIMESTAMP_LINE.matcher(cLine);
                if (matcher.find()) {
                    entity.setStartPosition(SubtitlesUtils.timestampToPosition(matcher.group(1)));
                    entity.setEndPosition(SubtitlesUtils.timestampToPosition(matcher.group(7)));

                    // The entity is added as soon as its timestamp is read; the text lines that
                    // follow are appended to the same object.
                    entries.add(entity);
                }
            }
            // add as a content
            else {
                if (entity != null) {
                    // Each text line gets a trailing \n, so two lines become "a\nb\n".
                    entity.setContent(entity.getContent() + cLine + "\n");
                }
                else {
                    // Text before any timestamp line, or text right after an empty line, fails.
                    throw new IOException(String.format("Subtitle expected, no data found after %d subtitle",
                            currentNumber));
                }
            }

        }

        return entries;
    }

    /**
     * Prepares proper subtitles file lines from entries
     * @param subtitleEntities Subtitles to be transformed
     * @return Resulting proper lines of subtitles
     */
    public static List<String> subtitlesToLines(List<SubtitleEntity> subtitleEntities) {
        List<String> lines = new ArrayList<>();

        // Renumbered from 1 whatever the input numbering was.
        int item = 1;
        for (SubtitleEntity entity : subtitleEntities) {
            lines.add(String.format("%d", item));
            lines.add(SubtitlesUtils.positionToTimestamp(entity.getStartPosition()) + " --> " +
                        SubtitlesUtils.positionToTimestamp(entity.getEndPosition()));

            // split drops trailing empty strings, so "a\nb\n" gives two lines; empty content gives
            // one empty line before the separator.
            String[] content = entity.getContent().split("\n");
            for (String subline : content) {
                lines.add(subline);
            }
            lines.add("");
            item++;
        }

        return lines;
    }
}
