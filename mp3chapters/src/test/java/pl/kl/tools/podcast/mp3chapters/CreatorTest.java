/*
 * Runs Creator.main as the command line does and checks its printed output and the MP3 files it
 * writes. A five-second MP3 is made once with ffmpeg in a temporary folder shared by all tests.
 * run swaps System.out to capture text. The tests cover usage output, listing a JSON chapters
 * file, an MP3 without chapters, Audition markers in an ID3 PRIV frame, and writing chapters, tags
 * and a cover.
 */
package pl.kl.tools.podcast.mp3chapters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mpatric.mp3agic.ID3v23Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.Mp3File;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line jobs C1-C4 through Creator.main.
 */
class CreatorTest {

    /**
     * Static, so one folder and one MP3 serve every test in the class.
     */
    @TempDir
    static File dir;
    static File mp3;

    @BeforeAll
    static void createMp3() throws Exception {
        mp3 = new File(dir, "ep.mp3");
        // Needs ffmpeg on the PATH; a 5-second sine tone is encoded with LAME into ep.mp3.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=5",
                "-c:a", "libmp3lame", mp3.getAbsolutePath()).inheritIO().start();
        // A nonzero exit code fails the whole class before any test runs.
        assertEquals(0, ffmpeg.waitFor());
    }

    /**
     * Main prints to System.out, so output is captured in a buffer and the old stream is restored
     * in finally, even if main throws.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush and UTF-8 on both ends, so the buffer holds all the text and decodes it the
        // same way.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Creator.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * An 8x8 black image in the given ImageIO format, enough to carry a MIME type.
     */
    private static File image(String name, String format) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    @Test
    void usageWithoutArguments() {
        String usage = run();
        // Both the command form and the cover key must appear in the usage text.
        assertTrue(usage.contains("Creator <file.mp3> <chapters file>") && usage.contains("cover="), usage);
    }

    @Test
    void chaptersFileInSpotifyForm() throws Exception {
        File json = new File(dir, "c3.json");
        // The chapters are listed out of order; the output must show them sorted by start time.
        Files.writeString(json.toPath(), "{\"version\":\"1.2.0\",\"chapters\":[{\"startTime\":60000,\"title\":\"Two\"},{\"startTime\":0,\"title\":\"One\"}]}");
        assertTrue(run(json.getPath()).endsWith("(00:00:00) One\n(00:01:00) Two\n\n"));
    }

    @Test
    void mp3WithoutChapters() {
        assertTrue(run(mp3.getPath()).contains("does not contain any chapters"));
    }

    @Test
    void auditionMarkersListed() throws Exception {
        Mp3File file = new Mp3File(mp3);
        ID3v2 tag = new ID3v23Tag();
        // XMP marker times count in samples at the frame rate: 132300 / 44100 = 3 s, shown below
        // as (00:00:03).
        String xmp = "XMP\0<x:xmpmeta><rdf:RDF><rdf:Description><xmpDM:Tracks><rdf:Bag>"
                + "<rdf:li xmpDM:trackName=\"CuePoint Markers\" xmpDM:trackType=\"Cue\" xmpDM:frameRate=\"f44100\">"
                + "<xmpDM:markers><rdf:Seq><rdf:li xmpDM:startTime=\"0\" xmpDM:name=\"Start\"/>"
                + "<rdf:li xmpDM:startTime=\"132300\" xmpDM:name=\"Later\"/></rdf:Seq></xmpDM:markers>"
                + "</rdf:li></rdf:Bag></xmpDM:Tracks></rdf:Description></rdf:RDF></x:xmpmeta>";
        ID3v2FrameSet priv = new ID3v2FrameSet("PRIV");
        // another program's PRIV frame before Audition's
        priv.addFrame(new ID3v2Frame("PRIV", "WM/MediaClassPrimaryID\0id".getBytes(StandardCharsets.UTF_8)));
        // The Audition frame sits second in the PRIV set, so the reader has to skip the other
        // program's frame.
        priv.addFrame(new ID3v2Frame("PRIV", xmp.getBytes(StandardCharsets.UTF_8)));
        tag.getFrameSets().put("PRIV", priv);
        file.setId3v2Tag(tag);
        File audition = new File(dir, "audition.mp3");
        file.save(audition.getAbsolutePath());
        // Printed sorted, each chapter with its start time in brackets.
        assertTrue(run(audition.getPath()).endsWith("(00:00:00) Start\n(00:00:03) Later\n\n"));
    }

    @Test
    void mp3WrittenWithChaptersTagsAndCover() throws Exception {
        File chapters = new File(dir, "chapters.txt");
        // Mixed key case ("Album") still sets the album. "00:01.5" is read as 1500 ms.
        // "Talk||image=" has an empty URL part and only an image.
        Files.write(chapters.toPath(), List.of("artist=John Doe", "Album=My Podcast",
                "cover=" + image("cover.png", "png").getAbsolutePath(), "",
                "(00:00:00) Intro", "00:01.5 News|Site=https://example.com",
                "(00:00:03) Talk||image=" + image("talk.jpg", "jpg").getAbsolutePath()));
        // A chapters file is given, so the source is left as is and a new numbered file is
        // written.
        run(mp3.getPath(), chapters.getPath());
        File written = new File(dir, "ep_1.mp3");

        Mp3File result = new Mp3File(written);
        ID3v2 tag = result.getId3v2Tag();
        assertEquals("John Doe", tag.getArtist());
        assertEquals("My Podcast", tag.getAlbum());
        assertEquals("image/png", tag.getAlbumImageMimeType());
        // The table of contents lists all three chapters.
        assertEquals(3, tag.getChapterTOC().get(0).getChildren().length);
        List<Chapter> list = new Creator().getAllChapters(written);
        assertEquals(List.of("Intro", "News", "Talk"), list.stream().map(Chapter::getTitle).toList());
        assertEquals(List.of(0, 1500, 3000), list.stream().map(Chapter::getStartTime).toList());
        // Ends follow the next start, 1500 and 3000, and the last chapter ends at the file's
        // length.
        assertEquals(List.of(1500, 3000, (int) result.getLengthInMilliseconds()), list.stream().map(Chapter::getEndTime).toList());
        assertEquals("https://example.com", list.get(1).getUrl());
        assertEquals("Site", list.get(1).getUrlTitle());
        assertEquals("image/jpeg", list.get(2).getImageData().getMimeType());

        // writing over a file with chapters backs them up first
        run(written.getPath(), chapters.getPath());
        // The backup lists starts to the second, so News at 1500 ms shows as 00:00:01.
        assertEquals("(00:00:00) Intro\n(00:00:01) News\n(00:00:03) Talk\n",
                Files.readString(new File(dir, "ep_1.mp3.txt").toPath()));
        // Writing ep_1.mp3 again yields the next free name.
        assertTrue(new File(dir, "ep_1_1.mp3").exists());
    }
}
