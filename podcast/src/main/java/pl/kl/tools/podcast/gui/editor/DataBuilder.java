/*
 * One-method interface that turns an edited chapter list into an IChapterParseResult and reports
 * failure with ChapterParseException.
 */
package pl.kl.tools.podcast.gui.editor;

import java.util.List;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;

public interface DataBuilder {

  IChapterParseResult buildData(List<Chapter> chapters) throws ChapterParseException;
}
