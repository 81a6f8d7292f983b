/*
 * Read-only view of a parse: chapters, tag properties and an optional image, as returned by
 * IChapterParser.parse.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.util.List;
import java.util.Properties;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

public interface IChapterParseResult {

    List<Chapter> getChapters();

    Properties getProperties();

    ImageData getImageData();
}
