package pl.kl.tools.podcast.gui.utils;

import java.awt.Color;
import java.io.File;
import java.util.regex.Pattern;

/**
 * Title image of the episodes whose title matches the pattern: the episode title
 * (groups 1 and 3 of the pattern) is drawn on the image inside the given box.
 */
public class VideoConfigItem {

    private final Pattern pattern;
    private final File imageFile;
    private final Color color;
    private final String fontName;
    /**
     * Font.PLAIN, Font.BOLD, Font.ITALIC or BOLD | ITALIC, as VideoConfigUtils derives it from the
     * words in the "style" entry.
     */
    private final int fontStyle;
    /**
     * The box the title is drawn in, taken from the configuration as given, with no range checks.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int align;

    /**
     * Values come straight from the JSON file; imageFile is already resolved against the
     * configuration file's folder.
     */
    VideoConfigItem(Pattern pattern, File imageFile, Color color, String fontName, int fontStyle,
                    int x, int y, int width, int height, int align) {
        this.pattern = pattern;
        this.imageFile = imageFile;
        this.color = color;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.align = align;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public File getImageFile() {
        return imageFile;
    }

    public Color getColor() {
        return color;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return SwingConstants.LEFT, CENTER or RIGHT
     */
    public int getAlign() {
        return align;
    }
}
