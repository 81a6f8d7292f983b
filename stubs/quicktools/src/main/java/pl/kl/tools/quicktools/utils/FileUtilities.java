// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): file helpers.
package pl.kl.tools.quicktools.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import pl.kl.tools.quicktools.gui.panel.ImageData;

public final class FileUtilities {

    private FileUtilities() {
    }

    public static List<String> readTextFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readTextFile(in);
        }
    }

    public static List<String> readTextFile(InputStream stream) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (lines.isEmpty() && line.startsWith("\uFEFF")) {
                line = line.substring(1);
            }
            lines.add(line);
        }
        return lines;
    }

    public static void writeTextFile(File file, String content) throws IOException {
        createParent(file);
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    public static void writeTextFile(File file, List<String> lines) throws IOException {
        createParent(file);
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    public static String joinLines(List<String> lines) {
        return String.join("\n", lines);
    }

    public static Properties readProperties(File file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    public static void writeProperties(File file, Properties properties) throws IOException {
        createParent(file);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
    }

    /** "HH:MM:SS" of the given milliseconds. */
    public static String timeFromTag(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "(HH:MM:SS) ", the start of a Spotify description line. */
    public static String timeFromTagInBrackets(int millis) {
        return "(" + timeFromTag(millis) + ") ";
    }

    /** Milliseconds of "H:MM:SS", "MM:SS" or "M:SS", each with an optional ".mmm" fraction of a second. */
    public static int decodeTimestamp(String timestamp) {
        String text = timestamp.trim();
        int millis = 0;
        int dot = text.indexOf('.');
        if (dot >= 0) {
            millis = (int) Math.round(Double.parseDouble("0" + text.substring(dot)) * 1000);
            text = text.substring(0, dot);
        }
        int seconds = 0;
        for (String part : text.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds * 1000 + millis;
    }

    /** Lower-case extension with the dot, e.g. ".mp3", or the default when the name has none. */
    public static String extension(String name, String defaultValue) {
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))) {
            return defaultValue;
        }
        return name.substring(dot).toLowerCase();
    }

    public static File generateUniqueFileName(File file) throws IOException {
        return generateUniqueFileName(file, 1);
    }

    /** The file itself when it does not exist, else the first free "name_N.ext" with N zero-padded to digits. */
    public static File generateUniqueFileName(File file, int digits) throws IOException {
        if (!file.exists()) {
            return file;
        }
        String ext = extension(file.getName(), "");
        String base = file.getName().substring(0, file.getName().length() - ext.length());
        for (int i = 1; i < 1_000_000_000; i++) {
            File candidate = new File(file.getAbsoluteFile().getParentFile(), base + "_" + String.format("%0" + digits + "d", i) + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
        throw new IOException("Cannot create unique name for file " + file.getAbsolutePath());
    }

    /** The file in the same folder with the name prefix + base + suffix + extension (null parts skipped). */
    public static File generatePrefixSuffixFileName(File file, String prefix, String suffix) {
        String ext = extension(file.getName(), "");
        String base = file.getName().substring(0, file.getName().length() - ext.length());
        String name = (prefix == null ? "" : prefix) + base + (suffix == null ? "" : suffix) + ext;
        return new File(file.getAbsoluteFile().getParentFile(), name);
    }

    public static String getExtensionForMime(String mimeType) {
        String type = mimeType.substring(mimeType.indexOf('/') + 1).toLowerCase();
        return "jpeg".equals(type) ? "jpg" : type;
    }

    public static ImageData readImage(String path) throws IOException {
        File file = new File(path);
        String ext = extension(file.getName(), "");
        ImageData data = new ImageData();
        data.setData(readImageData(file));
        data.setExtension(ext.isEmpty() ? "" : ext.substring(1));
        data.setMimeType(".jpg".equals(ext) || ".jpeg".equals(ext) ? "image/jpeg" : "image/" + data.getExtension());
        data.setFileName(file.getAbsolutePath());
        return data;
    }

    public static byte[] readImageData(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /** Deletes the content of the folder, and the folder itself when removeRoot. */
    public static void removeDir(File dir, boolean removeRoot) throws IOException {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    removeDir(child, true);
                } else {
                    Files.delete(child.toPath());
                }
            }
        }
        if (removeRoot) {
            Files.delete(dir.toPath());
        }
    }

    public static void copyFileUsingChannel(File source, File target) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            out.transferFrom(in, 0, in.size());
        }
    }

    private static void createParent(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent.getAbsolutePath());
        }
    }
}
