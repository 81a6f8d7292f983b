/*
 * Holds the parsed video configuration: the ffmpeg file (null when the JSON names none), the size
 * presets and the title-image items. It is built only through the package-private constructor by
 * VideoConfigUtils.getVideoConfig.
 */
package pl.kl.tools.podcast.gui.utils;

import java.io.File;
import java.util.List;

/**
 * Content of the video configuration file (ffmpeg/videoconfig.json).
 */
public class VideoConfig {

    private final File ffmpegFile;
    private final List<VideoPreset> presets;
    private final List<VideoConfigItem> items;

    VideoConfig(File ffmpegFile, List<VideoPreset> presets, List<VideoConfigItem> items) {
        this.ffmpegFile = ffmpegFile;
        this.presets = presets;
        this.items = items;
    }

    public File getFfmpegFile() {
        return ffmpegFile;
    }

    public List<VideoPreset> getPresets() {
        return presets;
    }

    public List<VideoConfigItem> getItems() {
        return items;
    }
}
