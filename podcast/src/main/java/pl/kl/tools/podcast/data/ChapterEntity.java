/*
 * Holds the data of one editing session: source MP3 and chapter files, properties, chapters, cover
 * image, chapter text, length and MP3 info text. It can be filled from a parse result or field by
 * field through setters. The getters for properties, chapters, chapter text and MP3 info create
 * empty values on first use, so they never return null. The subtitles file is derived from the MP3
 * path when first requested.
 */
package pl.kl.tools.podcast.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class ChapterEntity {

  private File sourceMp3File;
  private File sourceMetadataFile;
  private File subtitlesFile;
  private Properties properties;
  private List<Chapter> chapters;
  private ImageData coverImageData;
  private String chapterText;
  private long length;
  private String mp3Info;

  public ChapterEntity() {}

  /**
   * Only chapters, properties and cover image come from the parse result; source files, length and
   * MP3 info stay unset until their setters are called.
   */
  public ChapterEntity(IChapterParseResult parseResult) {
    setChapters(parseResult.getChapters());
    setProperties(parseResult.getProperties());
    setCoverImageData(parseResult.getImageData());
  }

  public File getSourceMp3File() {
    return sourceMp3File;
  }

  public void setSourceMp3File(File sourceMp3File) {
    this.sourceMp3File = sourceMp3File;
  }

  public File getSourceMetadataFile() {
    return sourceMetadataFile;
  }

  public void setSourceMetadataFile(File sourceMetadataFile) {
    this.sourceMetadataFile = sourceMetadataFile;
  }

  public Properties getProperties() {
    if (properties == null) {
      properties = new Properties();
    }
    return properties;
  }

  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  /**
   * The stored list itself is returned, so callers that add or remove chapters change this entity
   * directly.
   */
  public List<Chapter> getChapters() {
    if (chapters == null) {
      chapters = new ArrayList<>();
    }
    return chapters;
  }

  public void setChapters(List<Chapter> chapters) {
    this.chapters = chapters;
  }

  public String getChapterText() {
    if (chapterText == null) {
      chapterText = "";
    }
    return chapterText;
  }

  public void setChapterText(String chapterText) {
    this.chapterText = chapterText;
  }

  public long getLength() {
    return length;
  }

  public void setLength(long length) {
    // Negative lengths are clamped, so a length of -1 is stored as 0.
    if (length < 0) {
      length = 0;
    }
    this.length = length;
  }

  public String getMp3Info() {
    if (mp3Info == null) {
      mp3Info = "";
    }
    return mp3Info;
  }

  public void setMp3Info(String mp3Info) {
    this.mp3Info = mp3Info;
  }

  public ImageData getCoverImageData() {
    return coverImageData;
  }

  public void setCoverImageData(ImageData coverImageData) {
    this.coverImageData = coverImageData;
  }

  /**
   * Looks for a subtitles file beside the MP3 with the same base name: /a/show.MP3 gives
   * /a/show.srt, since the extension test ignores case and only the last three characters are
   * swapped. A missing file leaves the field null, so later calls check the disk again. A found
   * file stays cached even if the MP3 file is changed afterwards.
   */
  public File getSubtitlesFile() {
    if (subtitlesFile == null && sourceMp3File != null) {
      String mp3FileName = sourceMp3File.getAbsolutePath();
      if (".mp3".equals(FileUtilities.extension(mp3FileName, "").toLowerCase())) {
        subtitlesFile =
            new File(mp3FileName.substring(0, mp3FileName.length() - 3) + "srt");
        if (!subtitlesFile.exists()) {
          subtitlesFile = null;
        }
      }
    }
    return subtitlesFile;
  }
}
