/*
 * Turns an MP3 and its chapter data into a still-picture video by driving an external ffmpeg
 * process. process() empties the working directory, copies the audio into it (loudness-normalizing
 * it when asked), and renders a main picture. That picture is the cover art, or a template image
 * with the episode title drawn on it when the title matches a configured pattern. It also renders
 * one picture for each chapter that has artwork and writes an ffmpeg concat list giving each
 * picture its duration. It then builds and runs the ffmpeg command, streaming output to the
 * listener, and copies the result to the requested file.
 */
package pl.kl.tools.podcast.video;

import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.utils.VideoConfig;
import pl.kl.tools.podcast.gui.utils.VideoConfigItem;
import pl.kl.tools.podcast.gui.utils.VideoConfigUtils;
import pl.kl.tools.podcast.gui.worker.Mp3ReadWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.LUFSNormalizer;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class VideoProcessor {

    private static final Logger LOG = Logger.getLogger(VideoProcessor.class.getName());

    private VideoProcessorListener listener;
    /**
     * Frame size in pixels for every generated picture, 1920x1080 unless changed before process().
     */
    private int videoWidth = 1920;
    private int videoHeight = 1080;
    private File ffmpegFile;
    private File configFile;

    /**
     * Scratch directory for every temporary file; it is passed to FileUtilities.removeDir at the
     * start of each run.
     */
    private File outputDir;

    public File getFfmpegFile() {
        return ffmpegFile;
    }

    public void setFfmpegFile(File ffmpegFile) {
        this.ffmpegFile = ffmpegFile;
    }

    public File getConfigFile() {
        return configFile;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void addListener(VideoProcessorListener listener) {
        this.listener = listener;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * Lazily installs a fallback that logs messages and errors and never reports cancellation, so
     * callers need no null checks.
     */
    private VideoProcessorListener getListener() {
        if (listener == null) {
            listener = new VideoProcessorListener() {
                @Override
                public void message(String message) {
                    LOG.info(message);
                }

                @Override
                public void error(String message, Exception e) {
                    LOG.log(Level.SEVERE, message, e);
                }

                @Override
                public boolean cancelled() {
                    return false;
                }
            };
        }
        return listener;
    }

    /**
     * Creates the directory when missing and fails with IOException if mkdirs cannot, then hands
     * it to FileUtilities.removeDir.
     */
    private void prepareOutputDir() throws IOException {
        if (!getOutputDir().exists() && !getOutputDir().mkdirs()) {
            throw new IOException("Cannot create directory: " + getOutputDir().getAbsolutePath());
        }
        FileUtilities.removeDir(getOutputDir(), false);
    }

    /**
     * Only the file name is kept; the same name always maps to the same path inside outputDir.
     */
    private File createTemporaryFile(File file) {
        return new File(outputDir.getAbsolutePath() + "/" + file.getName());
    }

    /**
     * Returns a black frame of the video size with the picture drawn in its centre; null or empty
     * image data gives a plain black frame.
     */
    private BufferedImage createCenteredImage(ImageData imageData) {
        BufferedImage image = new BufferedImage(getVideoWidth(), getVideoHeight(), BufferedImage.TYPE_INT_RGB);

        if (imageData != null && imageData.getData() != null) {
            BufferedImage byteImage = GUIUtils.createImageFromBytes(imageData.getData());
            BufferedImage rescaled = byteImage;
            // scale down images larger than the video frame
            if (byteImage.getWidth() > getVideoWidth() || byteImage.getHeight() > getVideoHeight()) {
                if (byteImage.getWidth() > getVideoWidth()) {
                    rescaled = GUIUtils.progressiveScaling(byteImage, getVideoWidth());
                }
                if (rescaled.getHeight() > getVideoHeight()) {
                    rescaled = GUIUtils.progressiveScaling(rescaled, getVideoHeight());
                }
            }

            // center the image
            Graphics g = image.getGraphics();
            // Example: a 1000x800 picture on a 1920x1080 frame is drawn at (460, 140).
            g.drawImage(rescaled, getVideoWidth() / 2 - rescaled.getWidth() / 2,
                    getVideoHeight() / 2 - rescaled.getHeight() / 2, null);
        }

        return image;
    }

    /**
     * Uses the centred cover art unless the title property matches a config item, in which case
     * the rendered title template replaces it; either way the result is written as maingraph.png.
     */
    private File createMainGraphFile(ChapterEntity entity) throws IOException {
        BufferedImage image = createCenteredImage(entity.getCoverImageData());
        File file = createTemporaryFile(new File("maingraph.png"));

        String title = entity.getProperties().getProperty("title");
        if (title != null) {
            BufferedImage tempImage = buildEpisodeImage(title);
            if (tempImage != null) {
                image = tempImage;
            }
        }

        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Reloads the video config on every call and tries its items in order; only the first item
     * whose pattern finds a match is rendered, and null is returned when none match.
     */
    private BufferedImage buildEpisodeImage(String title) throws IOException {
        BufferedImage image = null;
        VideoConfig videoConfig = VideoConfigUtils.getVideoConfig(configFile);
        List<VideoConfigItem> list = videoConfig.getItems();
        for (VideoConfigItem config : list) {
            getListener().message("Title: " + title + ", config: " + config.getPattern().pattern());
            Matcher matcher = config.getPattern().matcher(title);
            if (!matcher.find()) {
                continue;
            }
            getListener().message(String.format("Found matched title \"%s\" for config: %s", title, config.getImageFile()));
            image = createCenteredImage(FileUtilities.readImage(config.getImageFile().getAbsolutePath()));

            RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            Graphics2D g2d = (Graphics2D) image.getGraphics();
            g2d.setRenderingHints(rh);
            g2d.setColor(config.getColor());
            // The pattern needs at least three groups: groups 1 and 3, joined by a space, form the
            // drawn text, and group 2 is left out.
            List<String> splitted = splitText(matcher.group(1) + " " + matcher.group(3));
            // The font shrinks as lines are added. Example: a 300-pixel box with 2 lines gives 300
            // / (1.6 + 1.4) = 100, and a line height of 130.
            double fontSize = config.getHeight() / (splitted.size() * 0.8 + 1.4);
            double lineHeight = Math.round(fontSize * 1.3);
            Font font = new Font(config.getFontName(), config.getFontStyle(), (int) fontSize);
            g2d.setFont(font);
            FontMetrics metrics = g2d.getFontMetrics();

            // Baseline of the first line, chosen so the block sits around the box's vertical
            // middle. Example: y 100, height 300, 2 lines gives 100 + 150 - 65 = 185, then 315.
            double middle = config.getY() + config.getHeight() / 2 - (lineHeight / 2) * (splitted.size() - 1);
            for (String toPrint : splitted) {
                int textWidth = metrics.stringWidth(toPrint);
                int x = config.getX();
                // Any alignment other than CENTER or RIGHT keeps x at the box's left edge.
                switch (config.getAlign()) {
                    case SwingConstants.CENTER:
                        x = x + (config.getWidth() / 2) - (textWidth / 2);
                        break;
                    case SwingConstants.RIGHT:
                        x = x + config.getWidth() - textWidth;
                        break;
                }
                g2d.drawString(toPrint, x, (int) middle);
                middle += lineHeight;
            }
            // Stops after the first matching item so later patterns never overwrite it.
            break;
        }
        return image;
    }

    /**
     * Targets 1 line up to 68 characters, 2 up to 180 and 3 beyond, with max = length / lines. It
     * remembers the last comma, period or space and cuts there once more than max characters have
     * been counted since the previous cut. Example: 100 characters give 2 lines with max 50. The
     * number of pieces is not capped at the target, and empty text yields an empty list.
     */
    private static List<String> splitText(String text) {
        List<String> result = new ArrayList<>();

        int lines = 1;
        if (text.length() > 68) {
            if (text.length() > 180) {
                lines = 3;
            } else {
                lines = 2;
            }
        }

        int max = text.length() / lines;
        String stop = ",. ";

        int last = 0;
        int counter = 0;
        int pos = -1;
        for (int i = 0; i < text.length(); i++) {
            counter++;
            String character = "" + text.charAt(i);
            if (stop.contains(character)) {
                pos = i;
            }
            // A cut needs a stop character seen since the last cut, so a long run without one
            // stays on one line.
            if (counter > max && pos > -1) {
                result.add(text.substring(last, pos).trim());
                last = pos;
                counter = 0;
                pos = -1;
            }
        }
        // The tail after the last cut is added only when characters were counted after that cut.
        if (counter > 0) {
            result.add(text.substring(last).trim());
        }

        return result;
    }

    /**
     * One entry of ffmpeg's concat list: the canonical path in single quotes.
     */
    private String createFileLine(File file) throws IOException {
        return "file '" + file.getCanonicalPath() + "'\n";
    }

    /**
     * Without chapters, a single entry holds the main picture for the full MP3 length. Otherwise
     * each chapter shows its own artwork, written to a random-named PNG, or the main picture. Its
     * duration is its end time in milliseconds minus the running total in seconds. The total is
     * clamped to the MP3 length. Example: ends at 60000 and 150000 ms with a 140 s MP3 give 60.0
     * and then 80.0 instead of 90.0.
     */
    private File createChapterFile(Mp3File mp3File, File mainGraphFile, ChapterEntity entity) throws IOException {
        File chaptersFile = createTemporaryFile(new File("chapters.txt"));
        StringBuilder sb = new StringBuilder();

        if (entity == null || entity.getChapters() == null || entity.getChapters().isEmpty()) {
            sb.append(createFileLine(mainGraphFile));
            sb.append("duration ").append(mp3File.getLengthInSeconds()).append("\n");
            getListener().message("No chapters, length from mp3 file: " + mp3File.getLengthInSeconds() + "s");
        } else {
            File file = mainGraphFile;
            double currentTime = 0;
            for (Chapter chapter : entity.getChapters()) {
                // Reset for every chapter so artwork from one chapter does not carry over to the
                // next.
                file = mainGraphFile;
                ImageData imageData = chapter.getImageData();
                if (imageData != null && imageData.getData() != null) {
                    BufferedImage image = createCenteredImage(imageData);
                    file = createTemporaryFile(new File(UUID.randomUUID() + ".png"));
                    getListener().message("Writing graphics for chapter " + chapter.getTitle() + ": " + file.getName());
                    ImageIO.write(image, "png", file);
                }
                double duration = (chapter.getEndTime() - currentTime * 1000) / 1000.0;
                if (currentTime + duration > mp3File.getLengthInSeconds()) {
                    duration = mp3File.getLengthInSeconds() - currentTime;
                }
                currentTime += duration;

                sb.append(createFileLine(file)).append("duration ");
                sb.append(duration).append("\n");
            }

            // The last picture is listed again without a duration, because ffmpeg's concat demuxer
            // otherwise does not honour the final duration.
            sb.append(createFileLine(file));
            getListener().message("Counted length: " + currentTime + ", mp3 length: " + mp3File.getLengthInSeconds());
        }
        LOG.info(String.format("Temporary chapters file: %s\n\n%s", chaptersFile.getAbsolutePath(), sb.toString()));
        FileUtilities.writeTextFile(chaptersFile, sb.toString());
        return chaptersFile;
    }

    private String buildFilter(ChapterEntity entity) {
        return "";
    }

    /**
     * The command overwrites the output (-y) and reads the list with the concat demuxer; -safe 0
     * lets it take absolute paths. The MP3 is the second input and its audio is copied unchanged.
     * Video options come from the first usable line of params.txt, or else the libx264 defaults
     * tuned for a still image at 2 frames per second. Example: a 90 s MP3 still gets -t 220.
     */
    private String[] buildVideoParameters(File chaptersFile, File mp3File, File outputFile, long length) {
        String[] alternative = checkAlternatives();
        boolean withAudio = true;
        length = Math.max(length, 220);

        List<String> args = new ArrayList<>();
        args.add(getFfmpegFile().getAbsolutePath());
        args.add("-y");
        args.add("-f");
        args.add("concat");

        args.add("-safe");
        args.add("0");

        args.add("-i");
        args.add(chaptersFile.getAbsolutePath());

        if (withAudio) {
            args.add("-i");
            args.add(mp3File.getAbsolutePath());
            args.add("-c:a");
            args.add("copy");
        }

        if (alternative != null) {
            for (String param : alternative) {
                args.add(param);
            }
        } else {
            args.add("-c:v");
            args.add("libx264");
            args.add("-preset");
            args.add("veryfast");
            args.add("-crf");
            args.add("30");
            args.add("-tune");
            args.add("stillimage");
            args.add("-pix_fmt");
            args.add("yuv420p");
            args.add("-vf");
            args.add("fps=2");
        }

        // output length is at least 220 seconds
        args.add("-t");
        args.add("" + length);
        args.add(outputFile.getAbsolutePath());

        return args.toArray(new String[args.size()]);
    }

    /**
     * The path is relative to the working directory. Lines starting with # are skipped, and the
     * first other line is split on single spaces into arguments. null means the defaults are used,
     * which happens when the file is missing, unreadable or holds only comments.
     */
    private String[] checkAlternatives() {
        File alternativeParamsFile = new File("./ffmpeg/params.txt");
        if (alternativeParamsFile.exists()) {
            try {
                List<String> content = FileUtilities.readTextFile(alternativeParamsFile);
                for (String line : content) {
                    if (line.trim().startsWith("#")) {
                        continue;
                    }
                    return line.trim().split(" ");
                }
            } catch (IOException e) {
                LOG.info(String.format("Cannot read alternative ffmpeg parameters from file %s, using defaults.", alternativeParamsFile));
            }
        }
        return null;
    }

    /**
     * Runs the command and returns everything it printed, forwarding each line to the listener as
     * it arrives. Anything other than exit code 0 raises IOException.
     */
    private String runAndGetOutput(String[] args) throws IOException {
        StringBuilder buffer = new StringBuilder();
        ProcessBuilder pb = new ProcessBuilder(args);
        // Merging stderr into stdout lets one reader drain both, so ffmpeg cannot stall on an
        // unread pipe.
        pb.redirectErrorStream(true);
        Process proc = pb.start();

        InputStream is = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);

        int exit = -1;
        String line;
        try (br) {
            while ((line = br.readLine()) != null) {
                buffer.append(line).append("\n");
                getListener().message(line);
                try {
                    // exitValue throws while the process runs, which is when cancellation is
                    // checked; destroying the process ends the stream and the loop.
                    exit = proc.exitValue();
                } catch (IllegalThreadStateException e) {
                    // process still running
                    if (getListener().cancelled()) {
                        proc.destroy();
                    }
                }
            }
            // The real exit code comes from waitFor after the stream closes, since the polled
            // value may still be -1.
            exit = proc.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting the interruption into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Video process interrupted", e);
        } finally {
            proc.destroy();
        }
        if (exit != 0) {
            throw new IOException(String.format("Video process failed with exit code %d", exit));
        }

        return buffer.toString();
    }

    /**
     * Steps must run in this order, since each needs the previous output: clean the directory,
     * prepare the audio, fill in chapters, draw pictures, write the list, run ffmpeg, copy the
     * result. The entity is modified in place: it may get a chapter and has its timestamps
     * corrected.
     */
    public File process(File mp3File, ChapterEntity entity, NormalizationOptions normalizationOptions, File outputFile) throws IOException, InvalidDataException, UnsupportedTagException {
        long start = System.currentTimeMillis();

        getListener().message("Cleaning temporary directory...");
        prepareOutputDir();

        getListener().message("Preparing temporary files...");
        File tempMp3File = createTemporaryFile(mp3File);
        FileUtilities.copyFileUsingChannel(mp3File, tempMp3File);
        File tempOutFile = createTemporaryFile(outputFile);
        // The normalizer reads the original MP3 and writes to the temporary copy, replacing the
        // plain copy made above.
        if (normalizationOptions.isNormalize()) {
            getListener().message("Normalization is active: " + normalizationOptions);
            LUFSNormalizer normalizer = new LUFSNormalizer(getFfmpegFile());
            normalizer.setListener(getListener());
            normalizer.normalize(mp3File, tempMp3File, normalizationOptions);
        }

        // Length and timestamps are taken from the original MP3, not from the normalized copy.
        Mp3File infoFile = new Mp3File(mp3File);

        // add one chapter spanning the entire file if no chapters
        if (entity.getChapters() == null || entity.getChapters().isEmpty()) {
            // Because of this, process() never reaches the no-chapters branch of
            // createChapterFile.
            entity.setChapters(createFakeChapter(infoFile));
        }

        getListener().message("Creating main graphics file...");
        File mainGraphFile = createMainGraphFile(entity);
        getListener().message("Creating chapters temporary file...");
        // Timestamps are corrected against the MP3 before createChapterFile turns end times into
        // durations.
        VideoConfigUtils.correctTimestamps(entity.getChapters(), infoFile);
        File chapterFile = createChapterFile(infoFile, mainGraphFile, entity);

        String[] args = buildVideoParameters(chapterFile, tempMp3File, tempOutFile, infoFile.getLengthInSeconds());
        getListener().message(Arrays.toString(args));

        boolean fullProcessing = true;
        if (fullProcessing) {
            getListener().message(runAndGetOutput(args));
            getListener().message("Copying output file to " + outputFile.getAbsolutePath());
            FileUtilities.copyFileUsingChannel(tempOutFile, outputFile);
        }

        long finish = System.currentTimeMillis();

        getListener().message(String.format("\n\nProcessing finished in %d seconds.", (finish - start) / 1000));
        // Returns the file inside outputDir; the caller's outputFile receives a copy of it.
        return tempOutFile;
    }

    /**
     * A single chapter from 0 to the full length in milliseconds, cast to int, titled with the
     * file name.
     */
    private List<Chapter> createFakeChapter(Mp3File infoFile) {
        List<Chapter> chapters = new ArrayList<>();
        Chapter chapter = new Chapter();
        chapter.setTitle(infoFile.getFilename());
        chapter.setStartTime(0);
        chapter.setEndTime((int) infoFile.getLengthInMilliseconds());
        chapters.add(chapter);
        return chapters;
    }

    public static void main(String[] args) throws BaseException, IOException {
        testProcessing();
    }

    /**
     * Renders a picture for every line of a titles file, to check how titles are split and
     * matched.
     */
    private static void testSplitting() {
        try {
            List<String> titles = FileUtilities.readTextFile(new File("f:\\podcast_titles.txt"));
            VideoProcessor processor = new VideoProcessor();
            processor.setFfmpegFile(new File("f:\\games\\sound\\ffmpeg.exe"));
            processor.setOutputDir(new File("g:\\download\\temporary"));
            processor.prepareOutputDir();
            for (String title : titles) {
                BufferedImage bufferedImage = processor.buildEpisodeImage(title);
                File toSave = new File(processor.getOutputDir().getAbsolutePath() + "\\" + UUID.randomUUID() + ".png");
                ImageIO.write(bufferedImage, "png", toSave);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a whole conversion of the test MP3 with normalization turned off.
     */
    private static void testProcessing() throws BaseException, IOException {
        File configFile = new File(".\\ffmpeg\\videoconfig.json");
        VideoConfig config = VideoConfigUtils.getVideoConfig(configFile);
        File mp3File = new File(".\\ffmpeg\\test.mp3");
        File outFile = new File("f:\\out.mp4");
        Mp3ReadWorker worker = new Mp3ReadWorker(null, mp3File);
        ChapterEntity chapterEntity = worker.buildEntity();
        VideoProcessor processor = new VideoProcessor();
        processor.setFfmpegFile(config.getFfmpegFile());
        processor.setConfigFile(configFile);
        processor.setOutputDir(new File("g:\\download\\temporary"));
        processor.process(mp3File, chapterEntity, new NormalizationOptions("", false), outFile);
    }
}
