/*
 * Runs the ffmpeg-backed jobs end to end on short sine MP3s: the loudness check, normalisation
 * followed by chapter writing, video creation from chapters, a failing encoder, and a title image
 * drawn from a config item. Each test gets its own temp folder. Results come from the workers' get
 * or from VideoProcessor.process, and are checked with ffprobe, ffmpeg frame grabs, mp3agic and
 * ImageIO. The default video config is read from a path relative to the working folder.
 */
package pl.kl.tools.podcast.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.kl.tools.podcast.TestSupport.chapter;
import static pl.kl.tools.podcast.TestSupport.image;
import static pl.kl.tools.podcast.TestSupport.png;
import static pl.kl.tools.podcast.TestSupport.run;

import com.mpatric.mp3agic.Mp3File;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.FutureListener;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.utils.VideoConfigUtils;
import pl.kl.tools.podcast.gui.worker.CheckLoudnessWorker;
import pl.kl.tools.podcast.gui.worker.Mp3WriteWorker;
import pl.kl.tools.podcast.gui.worker.VideoCreatorWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.LUFSNormalizer;
import pl.kl.tools.podcast.mp3chapters.utils.LoudnessProfile;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * The ffmpeg jobs (loudness check, normalization, video); run with podcast as working folder,
 * where ffmpeg/videoconfig.json names ffmpeg.
 */
class FfmpegJobsTest {

    /**
     * Not static, so each test writes into a fresh folder.
     */
    @TempDir
    File dir;

    private File sineMp3(String name, String volume) throws Exception {
        File mp3 = new File(dir, name);
        // Makes 4 s of 440 Hz tone at the given gain, in stereo at 64 kbit/s.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=4,volume=" + volume, "-ac", "2", "-b:a", "64k", mp3.getPath());
        return mp3;
    }

    private static double lufs(String info) {
        // Accepts a dot or a comma before the two decimals and rebuilds the number with a dot. For
        // example, Loudness, a tab, then -32,10 LUFS gives -32.10.
        Matcher matcher = Pattern.compile("Loudness\t(-\\d+)[.,](\\d\\d) LUFS").matcher(info);
        assertTrue(matcher.find(), info);
        return Double.parseDouble(matcher.group(1) + "." + matcher.group(2));
    }

    @Test
    void checkLoudnessMeasuresMp3() throws Exception {
        CheckLoudnessWorker worker = new CheckLoudnessWorker(new FutureListener<>(), sineMp3("quiet.mp3", "-10dB"));
        worker.execute();
        String info = worker.get();
        // A tone lowered by 10 dB measures about -32 LUFS, and one unit of slack covers encoder
        // differences.
        assertEquals(-32.0, lufs(info), 1.0, info);
        assertTrue(info.matches("(?s).*TruePeak\t-\\d+[.,]\\d\\ddB.*"), info);
    }

    private static List<String> normalizedCopies() {
        // Lists names in the system temp folder that start with chapterscreator_.
        return List.of(new File(System.getProperty("java.io.tmpdir")).list((d, name) -> name.startsWith("chapterscreator_")));
    }

    @Test
    void normalizeThenWriteChapters() throws Exception {
        File source = sineMp3("quiet.mp3", "-10dB");
        File target = new File(dir, "quiet_chapters.mp3");
        ChapterParseResult data = new ChapterParseResult();
        data.setChaptersList(new ArrayList<>(List.of(chapter(0, "One"), chapter(2000, "Two"))));
        // Sets a target of -16 LUFS, a range of 7 and a true peak of -1. getLra is read before the
        // run and getTp after it, showing the options stay as given.
        NormalizationOptions options = new NormalizationOptions(new LoudnessProfile("Spotify", -16.0, 7.0, -1.0));
        assertEquals(7.0, options.getLra());
        List<String> copies = normalizedCopies();
        FutureListener<File> listener = new FutureListener<>();
        Mp3WriteWorker worker = new Mp3WriteWorker(listener, source, target, data, options);
        worker.execute();
        assertEquals(target, worker.get());
        // The same set of prefixed temp files exists before and after the run, so the worker
        // leaves none of its own behind.
        assertEquals(copies, normalizedCopies());
        assertEquals(-1.0, options.getTp());

        // mp3agic reads the written ID3v2 tag, which must hold both chapters.
        assertEquals(2, new Mp3File(target).getId3v2Tag().getChapters().size());
        LUFSNormalizer normalizer = new LUFSNormalizer(VideoUtils.checkFFMPEGFile());
        double measured = normalizer.getLoudnessInfo(target).getLufs();
        // The written file is measured anew and must be within 1.5 of -16. The listener's messages
        // serve as the failure text.
        assertEquals(-16.0, measured, 1.5, listener.messages());
        // A target in a folder that does not exist makes normalize throw IOException.
        assertThrows(IOException.class, () -> normalizer.normalize(source, new File(dir, "missing/quiet.mp3"), options));
    }

    @Test
    void videoFromMp3WithChapterImage() throws Exception {
        assertFalse(VideoConfigUtils.getVideoConfig(new File(VideoUtils.CONFIG_FILE_PATH)).getPresets().isEmpty());
        File mp3 = sineMp3("episode.mp3", "1");
        File video = new File(dir, "episode.mp4");
        ChapterEntity entity = new ChapterEntity();
        entity.setSourceMp3File(mp3);
        Chapter withImage = chapter(0, "Red");
        withImage.setImageData(png(Color.RED, 64, 64));
        // Black comes first in the list though Red starts earlier. The frame at 0.5 s must show
        // Red's image and the one at 3 s must be black, so chapters are placed by start time and
        // Black, having no image, gives a black frame.
        entity.setChapters(new ArrayList<>(List.of(chapter(2000, "Black"), withImage)));
        VideoParameters parameters = new VideoParameters();
        parameters.setWidth(320);
        parameters.setHeight(180);
        VideoCreatorWorker worker = new VideoCreatorWorker(new FutureListener<>(), mp3, entity, video, parameters);
        worker.execute();
        assertEquals(video, worker.get());

        // ffprobe prints one line per stream: video,320 for the picture and a line beginning with
        // audio for the sound.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width", "-of", "csv=p=0", video.getPath());
        assertTrue(streams.contains("video,320") && streams.contains("audio"), streams);
        // Masking with 0xe0e0e0 keeps the top three bits of each colour channel, so small encoding
        // shifts still compare equal.
        assertEquals(Color.RED.getRGB() & 0xe0e0e0, frameColor(video, "0.5") & 0xe0e0e0);
        assertEquals(0, frameColor(video, "3") & 0xe0e0e0);
    }

    @Test
    void failedEncodeIsAnErrorAndNotCopied() throws Exception {
        File ffmpeg = new File(dir, "ffmpeg");
        // The script loops over its arguments, so out ends as the last one, the output path. It
        // writes junk there, prints a failure line and exits with 1.
        Files.writeString(ffmpeg.toPath(), "#!/bin/sh\nfor out; do :; done\necho broken > \"$out\"\necho 'Conversion failed!'\nexit 1\n");
        assertTrue(ffmpeg.setExecutable(true));
        VideoProcessor processor = new VideoProcessor();
        processor.setFfmpegFile(ffmpeg);
        processor.setConfigFile(new File(VideoUtils.CONFIG_FILE_PATH));
        // Intermediate files go to the work folder, apart from the final video path.
        processor.setOutputDir(new File(dir, "work"));
        File video = new File(dir, "episode.mp4");
        IOException e = assertThrows(IOException.class,
                () -> processor.process(sineMp3("episode.mp3", "1"), new ChapterEntity(), new NormalizationOptions("", false), video));
        assertTrue(e.getMessage().contains("exit code 1"), e.getMessage());
        // The broken output must not reach the final path.
        assertFalse(video.exists());
    }

    /**
     * Grabs one frame at the given time into a PNG and returns the RGB of its centre pixel,
     * without the alpha byte.
     */
    private int frameColor(File video, String time) throws Exception {
        File png = new File(dir, "frame" + time + ".png");
        run("ffmpeg", "-v", "error", "-y", "-ss", time, "-i", video.getPath(), "-frames:v", "1", png.getPath());
        BufferedImage image = ImageIO.read(png);
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xffffff;
    }

    @Test
    void matchingConfigItemDrawsTitleImage() throws Exception {
        ImageIO.write(image(Color.BLUE, 320, 180), "png", new File(dir, "title.png"));
        File config = new File(dir, "videoconfig.json");
        // The item's pattern matches titles such as Episode 7: Tests, and its image is title.png.
        // The text is drawn in yellow bold, centred in the 280 by 60 box at 20,100.
        FileUtilities.writeTextFile(config, "{\"ffmpeg\": \"/usr/bin/ffmpeg\", \"presets\": [], \"items\": [{"
                + "\"pattern\": \"^(Episode \\\\d+)(: )(.*)$\", \"image\": \"title.png\", \"color\": \"#FFFF00\","
                + " \"font\": \"SansSerif\", \"style\": \"bold\", \"x\": 20, \"y\": 100, \"width\": 280, \"height\": 60,"
                + " \"align\": \"center\"}]}");
        File mp3 = sineMp3("episode.mp3", "1");
        ChapterEntity entity = new ChapterEntity();
        // The episode title is taken from the entity's title property.
        entity.getProperties().setProperty("title", "Episode 7: Tests");
        VideoProcessor processor = new VideoProcessor();
        processor.setFfmpegFile(new File("/usr/bin/ffmpeg"));
        processor.setConfigFile(config);
        processor.setVideoWidth(320);
        processor.setVideoHeight(180);
        processor.setOutputDir(new File(dir, "work"));
        processor.process(mp3, entity, new NormalizationOptions("", false), new File(dir, "episode.mp4"));

        // Reads the title image the processor wrote into the work folder.
        BufferedImage title = ImageIO.read(new File(dir, "work/maingraph.png"));
        // (5,5) lies outside the text box, so the blue background shows there.
        assertEquals(Color.BLUE.getRGB(), title.getRGB(5, 5));
        int yellow = 0;
        for (int x = 0; x < title.getWidth(); x++) {
            for (int y = 0; y < title.getHeight(); y++) {
                yellow += title.getRGB(x, y) == Color.YELLOW.getRGB() ? 1 : 0;
            }
        }
        // More than 100 pure yellow pixels means text was drawn in the box.
        assertTrue(yellow > 100, "title text pixels: " + yellow);
    }
}
