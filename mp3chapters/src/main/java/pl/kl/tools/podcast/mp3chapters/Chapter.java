/*
 * Holds one chapter of an audio file: start and end times, a title, an optional link with its
 * caption, an optional image and a frame ID. Creator fills instances from parsed text or from
 * ID3v2 chapter frames, compares end times with the file length in milliseconds, and reads them
 * back to build frames. Text setters pass values through normalize, so stored titles and links
 * never contain "|". The sort order follows the start time.
 */
package pl.kl.tools.podcast.mp3chapters;

import java.util.regex.Pattern;

import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class Chapter implements Comparable<Chapter> {
    private int startTime = 0;
    private int endTime = 0;
    private String title;
    private String url;
    private String urlTitle;
    private ImageData imageData;
    private String id;

    private static final Pattern LINE = Pattern.compile("\\(?([0-9:]*)\\)? (.*)");

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title stays null, and "Intro|Part 1" is stored as "Intro_Part 1".
        this.title = normalize(title);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = normalize(url);
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = normalize(urlTitle);
    }

    public String getStartTimeAsText() {
        return FileUtilities.timeFromTag(getStartTime());
    }

    public String getEndTimeAsText() {
        return FileUtilities.timeFromTag(getEndTime());
    }

    /**
     * Clamps the shifted start to the range 0..maxLength. For example, start 5000 with interval
     * -8000 gives -3000, which becomes 0. The end is reset to 0, so getLength returns 0 until a
     * caller sets the end again.
     */
    public void shiftTime(int interval, long maxLength) {
        long len = Math.min(maxLength, getStartTime() + interval);
        setStartTime(Math.max(0, (int)len));
        setEndTime(0);
    }

    @Override
    public String toString() {
        return "Chapter{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", urlTitle='" + urlTitle + '\'' +
                ", image='" + imageData + '\'' +
                ", id='" + id + '\'' +
                '}';
    }

    @Override
    public int compareTo(Chapter o) {
        // Chapters with equal start times compare as 0, whatever their titles.
        return Long.compare(this.getStartTime(), o.getStartTime());
    }

    public ImageData getImageData() {
        return imageData;
    }

    public void setImageData(ImageData imageData) {
        this.imageData = imageData;
    }

    /**
     * Null passes through unchanged. Every "|" becomes "_".
     */
    private String normalize(String value) {
        if (value == null) {
            return value;
        }
        return value.replaceAll("\\|", "_");
    }

    public int getLength() {
        // An unset end of 0, or any end not after the start, yields 0 rather than a negative
        // length.
        if (this.getEndTime() > this.getStartTime()) {
            return this.getEndTime() - this.getStartTime();
        }
        return 0;
    }

}
