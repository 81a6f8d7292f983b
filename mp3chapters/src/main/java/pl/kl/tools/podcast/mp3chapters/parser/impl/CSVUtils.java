package pl.kl.tools.podcast.mp3chapters.parser.impl;

import pl.kl.tools.quicktools.utils.FileUtilities;

public final class CSVUtils {

    private CSVUtils() {
    }

    /**
     * WaveLab position text "HH:MM:SS.mmm" (a comma as decimal mark accepted) in milliseconds.
     */
    public static int decodeTimeFromWaveLab(String text) {
        // A comma decimal mark becomes a dot, so "00:01:02,250" decodes as "00:01:02.250", which
        // is 62250 ms.
        return FileUtilities.decodeTimestamp(text.replace(',', '.'));
    }
}
