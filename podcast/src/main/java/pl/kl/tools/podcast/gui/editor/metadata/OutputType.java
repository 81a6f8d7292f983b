/*
 * Output formats for the chapter description; the combo box shows each one by the display label
 * that toString returns.
 */
package pl.kl.tools.podcast.gui.editor.metadata;

public enum OutputType {
    SPOTIFY("Spotify"),
    SPOTIFY_HTML("Spotify (HTML)"),
    YOUTUBE("YouTube"),
    YOUTUBE_LINKS("YouTube with links"),
    JSON("JSON");
    
    private String description;

    private OutputType(String description) {
        this.description = description;
    }
    
    public String toString() {
        return description;
    }
}
