/*
 * Builds a multi-line summary of an MP3 file, one line per property with the key and value
 * separated by a tab. Audio properties come first, then loudness lines only when options are
 * given, and the tag flags last.
 */
package pl.kl.tools.podcast.gui.info;

import com.mpatric.mp3agic.Mp3File;

import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class InfoItemUtils {

    public static String buildInfo(Mp3File mp3File, NormalizationOptions loudness) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Channels\t%s\n", mp3File.getChannelMode()));
        sb.append(String.format("Bitrate\t%d\n", mp3File.getBitrate()));
        sb.append(String.format("Sample rate\t%d\n", mp3File.getSampleRate()));
        // The length in milliseconds is narrowed to int before FileUtilities formats it.
        sb.append(String.format("Length\t%s\n", FileUtilities.timeFromTag((int) mp3File.getLengthInMilliseconds())));
        // Null options add no loudness lines at all. Options not yet marked for normalization show
        // placeholder text instead of numbers.
        if (loudness != null ) {
            if( loudness.isNormalize()) {
                sb.append(String.format("Loudness\t%.2f LUFS\n", loudness.getLufs()));
                sb.append(String.format("TruePeak\t%.2fdB\n", loudness.getTp()));
            } else {
                sb.append(String.format("Loudness\tmeasuring...\n"));
                sb.append(String.format("TruePeak\tmeasuring...\n"));
            }
        }
        sb.append(String.format("Has IDv1 Tags\t%b\n", mp3File.hasId3v1Tag()));
        sb.append(String.format("Has IDv2 Tags\t%b\n", mp3File.hasId3v2Tag()));
        return sb.toString();
    }
}
