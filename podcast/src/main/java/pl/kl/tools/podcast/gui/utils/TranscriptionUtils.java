package pl.kl.tools.podcast.gui.utils;

import java.io.File;
import java.util.logging.Logger;

import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * The Whisper program and model used for transcriptions, taken from the settings "whisper.path" and "whisper.model".
 */
public final class TranscriptionUtils {

    private static final Logger LOG = Logger.getLogger(TranscriptionUtils.class.getName());

    private TranscriptionUtils() {
    }

    /** Logs whether the configured Whisper program is there (the transcription menu item depends on it). */
    public static void checkWhisper() {
        if (isWhisperAvailable()) {
            LOG.info("Whisper: " + getWhisperPath() + ", model: " + getWhisperModel());
        } else {
            LOG.info("Whisper not found at " + getWhisperPath() + " (setting whisper.path), transcription is off");
        }
    }

    public static boolean isWhisperAvailable() {
        // Only an existing regular file counts, so a directory or missing path turns transcription
        // off. Relative paths resolve against the working directory.
        return new File(getWhisperPath()).isFile();
    }

    public static String getWhisperPath() {
        return RecentFileManager.getInstance().getValue("whisper.path", "whisper/main");
    }

    public static String getWhisperModel() {
        // The model file is not checked for existence here.
        return RecentFileManager.getInstance().getValue("whisper.model", "whisper/models/ggml-base.bin");
    }
}
