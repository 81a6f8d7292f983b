// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): reads and writes SRT subtitles.
package pl.kl.tools.quicktools.utils.subtitle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.quicktools.utils.FileUtilities;

public final class SubtitleUtils {

    private static final String TIME = "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})";
    private static final Pattern TIMES = Pattern.compile(TIME + "\\s*-->\\s*" + TIME);

    private SubtitleUtils() {
    }

    public static List<SubtitleEntry> readSubtitles(File file) throws IOException {
        List<SubtitleEntry> entries = new ArrayList<>();
        SubtitleEntry entry = null;
        for (String line : FileUtilities.readTextFile(file)) {
            Matcher matcher = TIMES.matcher(line);
            if (matcher.find()) {
                entry = new SubtitleEntry();
                entry.setStartTime(toMillis(matcher, 1));
                entry.setEndTime(toMillis(matcher, 5));
                entries.add(entry);
            } else if (line.isBlank()) {
                // a blank line ends the entry, so the number line of the next one is skipped
                entry = null;
            } else if (entry != null) {
                entry.setContent(entry.getContent().isEmpty() ? line : entry.getContent() + "\n" + line);
            }
        }
        return entries;
    }

    public static void writeSubtitles(File file, List<SubtitleEntry> entries) throws IOException {
        StringBuilder sb = new StringBuilder();
        int number = 1;
        for (SubtitleEntry entry : entries) {
            sb.append(number++).append('\n')
                    .append(millisToTimestamp(entry.getStartTime())).append(" --> ")
                    .append(millisToTimestamp(entry.getEndTime())).append('\n')
                    .append(entry.getContent()).append("\n\n");
        }
        FileUtilities.writeTextFile(file, sb.toString());
    }

    /** "HH:MM:SS,mmm" of the given milliseconds. */
    public static String millisToTimestamp(long millis) {
        return FileUtilities.timeFromTag((int) millis) + String.format(",%03d", millis % 1000);
    }

    private static long toMillis(Matcher matcher, int group) {
        String fraction = (matcher.group(group + 3) + "00").substring(0, 3);
        return ((Long.parseLong(matcher.group(group)) * 60 + Long.parseLong(matcher.group(group + 1))) * 60
                + Long.parseLong(matcher.group(group + 2))) * 1000 + Long.parseLong(fraction);
    }
}
