package pl.kl.tools.podcast.gui.utils;

/**
 * Build number of the running program and of the one on the download page.
 */
public class BuildInfo {

    private int current;
    /**
     * Stays 0 until set, for example before the download page has been read.
     */
    private int online;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }
}
