package pl.kl.tools.podcast.gui.utils.drop;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Kinds of files the windows accept by drag and drop, told apart by the extension.
 */
public enum DropType {
    MP3(".mp3"),
    CHAPTER(".txt", ".csv", ".json", ".xml"),
    GRAPHICS(".jpg", ".jpeg", ".png"),
    WAV(".wav"),
    SUBTITLE(".srt");

    private final List<String> extensions;

    DropType(String... extensions) {
        this.extensions = Arrays.asList(extensions);
    }

    /**
     * Returns the kind of the file.
     * @param file the dropped file
     * @return the kind, or null for any other file
     */
    static DropType forFile(File file) {
        // Extensions are listed with a leading dot and compared exactly, so the case of this
        // result decides the match. The empty default matches no kind.
        String extension = FileUtilities.extension(file.getName(), "");
        for (DropType type : values()) {
            if (type.extensions.contains(extension)) {
                return type;
            }
        }
        return null;
    }
}
