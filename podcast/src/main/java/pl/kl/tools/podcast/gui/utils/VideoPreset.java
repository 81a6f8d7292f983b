/*
 * Immutable size preset built by VideoConfigUtils from one JSON entry. The normalization flag is
 * true only when the JSON value is the boolean true, so a missing key or a string gives false.
 */
package pl.kl.tools.podcast.gui.utils;

/**
 * A video size offered in the "Create video from MP3 file" menu.
 */
public class VideoPreset {

    private final String label;
    private final int width;
    private final int height;
    private final boolean useNormalization;

    VideoPreset(String label, int width, int height, boolean useNormalization) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.useNormalization = useNormalization;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isUseNormalization() {
        return useNormalization;
    }
}
