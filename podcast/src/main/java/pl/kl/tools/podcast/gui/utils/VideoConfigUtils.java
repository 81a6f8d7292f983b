/*
 * Parses the JSON video configuration into a VideoConfig holding presets, title-image items and an
 * optional ffmpeg path, with relative paths resolved against the configuration file's folder.
 * getInt reads json-simple numbers, which arrive as Long or Double, as int. correctTimestamps is a
 * separate helper that fills chapter end times from the following chapter's start.
 */
package pl.kl.tools.podcast.gui.utils;

import com.mpatric.mp3agic.Mp3File;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.SwingConstants;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Reads the video configuration file; relative paths in it are relative to its folder.
 */
public class VideoConfigUtils {

    public static VideoConfig getVideoConfig(File configFile) throws IOException {
        JSONObject json;
        try {
            // The whole file is joined and parsed at once. The top level must be a JSON object,
            // otherwise the cast throws ClassCastException rather than IOException.
            json = (JSONObject) new JSONParser().parse(FileUtilities.joinLines(FileUtilities.readTextFile(configFile)));
        } catch (ParseException e) {
            throw new IOException("Invalid video configuration file: " + configFile.getAbsolutePath(), e);
        }
        File folder = configFile.getAbsoluteFile().getParentFile();

        List<VideoPreset> presets = new ArrayList<>();
        // "presets" and "items" must both be present as arrays; a missing key gives null and the
        // loop throws.
        for (Object o : (JSONArray) json.get("presets")) {
            JSONObject preset = (JSONObject) o;
            presets.add(new VideoPreset((String) preset.get("label"), getInt(preset, "width"), getInt(preset, "height"),
                    Boolean.TRUE.equals(preset.get("normalization"))));
        }

        List<VideoConfigItem> items = new ArrayList<>();
        for (Object o : (JSONArray) json.get("items")) {
            JSONObject item = (JSONObject) o;
            String style = (String) item.getOrDefault("style", "plain");
            // Style words are searched as substrings: "bold italic" gives BOLD|ITALIC = 3, while
            // "plain" or any unknown word gives PLAIN = 0.
            int fontStyle = (style.contains("bold") ? Font.BOLD : Font.PLAIN) | (style.contains("italic") ? Font.ITALIC : Font.PLAIN);
            // Any value other than "center" or "right", including a missing key, aligns left.
            int align = switch ((String) item.getOrDefault("align", "left")) {
                case "center" -> SwingConstants.CENTER;
                case "right" -> SwingConstants.RIGHT;
                default -> SwingConstants.LEFT;
            };
            // The color string goes through Color.decode, so "#FFFFFF" gives white; pattern, image
            // and font are required.
            items.add(new VideoConfigItem(Pattern.compile((String) item.get("pattern")),
                    resolve(folder, (String) item.get("image")), Color.decode((String) item.get("color")),
                    (String) item.get("font"), fontStyle, getInt(item, "x"), getInt(item, "y"),
                    getInt(item, "width"), getInt(item, "height"), align));
        }

        String ffmpeg = (String) json.get("ffmpeg");
        // "ffmpeg" is optional and stays null when absent.
        return new VideoConfig(ffmpeg == null ? null : resolve(folder, ffmpeg), presets, items);
    }

    /**
     * Sorts the chapters by start time and makes each chapter end where the next one starts,
     * the last one at the end of the file.
     */
    public static void correctTimestamps(List<Chapter> chapters, Mp3File mp3File) {
        Collections.sort(chapters);
        for (int i = 0; i < chapters.size(); i++) {
            // Example: starts 0, 30000 and 90000 in a 120000 ms file give ends 30000, 90000 and
            // 120000. An empty list is left as it is.
            chapters.get(i).setEndTime(i + 1 < chapters.size()
                    ? chapters.get(i + 1).getStartTime() : (int) mp3File.getLengthInMilliseconds());
        }
    }

    private static int getInt(JSONObject json, String key) {
        return ((Number) json.get(key)).intValue();
    }

    /**
     * "images/a.png" next to the configuration file resolves to that folder's images/a.png;
     * absolute paths are kept as written.
     */
    private static File resolve(File folder, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(folder, path);
    }
}
