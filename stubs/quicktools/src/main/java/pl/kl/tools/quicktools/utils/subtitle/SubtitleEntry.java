// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): one subtitle of an SRT file.
package pl.kl.tools.quicktools.utils.subtitle;

public class SubtitleEntry {

    private long startTime;
    private long endTime;
    private String content = "";

    /** Start in milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** End in milliseconds. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
