/*
 * Holds the default paths under ./ffmpeg, relative to the working directory, and picks the ffmpeg
 * executable to use. It also reports whether an MP3 is stereo and lists the loudness profiles
 * offered for normalization.
 */
package pl.kl.tools.podcast.video;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.kl.tools.podcast.gui.utils.VideoConfig;
import pl.kl.tools.podcast.gui.utils.VideoConfigUtils;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;

public class VideoUtils {

    public final static String CONFIG_FILE_PATH = "./ffmpeg/videoconfig.json";
    public final static String FFMPEG_FILE_PATH = "./ffmpeg/ffmpeg.exe";
    public final static String TEST_MP3_FILE = "./ffmpeg/test.mp3";

    /**
     * The path from the config is used only when the config is a readable file and the path it
     * names exists. Otherwise the default ./ffmpeg/ffmpeg.exe is returned without checking that it
     * exists.
     */
    public static File checkFFMPEGFile() {
        File configFile = new File(CONFIG_FILE_PATH);
        File ffmpegFile = new File(FFMPEG_FILE_PATH);

        if (configFile.exists() && configFile.isFile()) {
            try {
                VideoConfig videoConfig = VideoConfigUtils.getVideoConfig(configFile);
                if (videoConfig.getFfmpegFile() != null && videoConfig.getFfmpegFile().exists()) {
                    ffmpegFile = videoConfig.getFfmpegFile();
                }
            } catch (IOException e) {
                // unreadable config: keep the default path
            }
        }
        return ffmpegFile;
    }

    /**
     * Reads the MP3 header with mp3agic; tag or data errors are rethrown as IOException naming the
     * file.
     */
    public static boolean isStereoFile(File file) throws IOException {
        try {
            Mp3File mp3File = new Mp3File(file);
            return isStereoFile(mp3File.getChannelMode());
        } catch (UnsupportedTagException | InvalidDataException e) {
            throw new IOException(String.format("Cannot read file: %s", file.getAbsolutePath()), e);
        }
    }
    
    /**
     * Only "Stereo" and "Joint stereo" count; any other mode, or null, gives false.
     */
    public static boolean isStereoFile(String channelMode) {
        return "Stereo".equals(channelMode) || "Joint stereo".equals(channelMode);
    }

    /**
     * Builds a new array on each call, always in this order: the no-processing entry first, then
     * the platform targets. The numbers go straight to LoudnessProfile.
     */
    public static LoudnessProfile[] getLoudnessProfiles() {
        List<LoudnessProfile> options = new ArrayList<>();
        options.add(new LoudnessProfile("no processing, original file loudness", 0.0, 0.0, 0.0, true));
        options.add(new LoudnessProfile("YouTube", -14.0, 5.0, -1.0));
        options.add(new LoudnessProfile("Spotify", -16.0, 5.0, -1.0));
        options.add(new LoudnessProfile("EBU-128", -23.0, 5.0, -1.0));
        return options.toArray(new LoudnessProfile[options.size()]);
    }
}
