/*
 * Plain holder for one subtitle's start, end and text, times in milliseconds.
 */
package pl.kl.tools.podcast.data;

/**
 * One subtitle of an SRT file, positions in milliseconds (used by SubtitlesUtils).
 */
public class SubtitleEntity {

    private int startPosition;
    private int endPosition;
    /**
     * Starts as "" rather than null, so a subtitle that is never given text still has a text.
     */
    private String content = "";

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
