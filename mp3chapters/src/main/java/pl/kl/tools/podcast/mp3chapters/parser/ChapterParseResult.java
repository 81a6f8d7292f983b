/*
 * Mutable holder for the chapters, tag properties and cover image that a parser produces. Line
 * parsers fill the list and properties in place. The XML parser replaces the list with a copy of
 * its own.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

public class ChapterParseResult implements IChapterParseResult {
    /**
     * getChapters returns this list itself, so adding to it or sorting it changes the result.
     */
    private List<Chapter> chapters = new ArrayList<>();
    private Properties properties = new Properties();
    /**
     * Null until set; toString prints null for it.
     */
    private ImageData imageData;

    @Override
    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChaptersList(List<Chapter> chapters) {
        // Copies, so later changes to the caller's list do not reach this result.
        this.chapters = new ArrayList<>(chapters);
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public ImageData getImageData() {
        return imageData;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }

    @Override
    public String toString() {
        // Lists properties and the image file name first, then one indented line per chapter.
        StringBuilder sb = new StringBuilder("ChapterParseResult{properties=").append(properties)
                .append(", image=").append(imageData == null ? null : imageData.getFileName())
                .append(", chapters:");
        for (Chapter chapter : chapters) {
            sb.append("\n  ").append(chapter);
        }
        return sb.append("\n}").toString();
    }
}
