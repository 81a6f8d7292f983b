/*
 * Mutable settings for a rendered video: a frame size of 1920 by 1080 unless changed, and a
 * normalization flag that starts off; setters take any int without checks.
 */
package pl.kl.tools.podcast.video;

public class VideoParameters {

    private int width = 1920;
    private int height = 1080;
    private boolean useNormalization = false;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isUseNormalization() {
        return useNormalization;
    }

    public void setUseNormalization(boolean useNormalization) {
        this.useNormalization = useNormalization;
    }

    @Override
    public String toString() {
        // Gives only the size, such as 1920x1080; the normalization flag is left out.
        return width + "x" + height;
    }
}
