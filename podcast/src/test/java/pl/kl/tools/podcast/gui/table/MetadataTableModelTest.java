/*
 * Exercises the chapter table model through its public calls: row edits that keep chapters sorted
 * by start with each end set to the next start, the four description formats, and a save followed
 * by a reopen through the write and read workers. Chapters come from TestSupport.chapter. The
 * helpers rows() and lines() flatten chapters into strings, so a whole list is checked in one
 * assertion. Each test builds its own model, so the tests share no state.
 */
package pl.kl.tools.podcast.gui.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.kl.tools.podcast.TestSupport.chapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.FutureListener;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.editor.metadata.OutputType;
import pl.kl.tools.podcast.gui.worker.MetadataReadWorker;
import pl.kl.tools.podcast.gui.worker.MetadataWriteWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.utils.FileUtilities;

/** The chapters table (G4), its podcast descriptions (G5) and the chapters file it saves (G6). */
class MetadataTableModelTest {

    /**
     * Adds a link and its caption to a plain chapter, for the formats that print links and for the
     * save round trip.
     */
    private static Chapter linked(int start, String title, String url, String urlTitle) {
        Chapter chapter = chapter(start, title);
        chapter.setUrl(url);
        chapter.setUrlTitle(urlTitle);
        return chapter;
    }

    /**
     * Gives one "start-end title" string per chapter. An end is the next chapter's start, so the
     * last row shows 0, and so does a row followed by a chapter starting at 0.
     */
    private static List<String> rows(MetadataTableModel model) {
        return model.getData().stream().map(c -> c.getStartTime() + "-" + c.getEndTime() + " " + c.getTitle()).collect(Collectors.toList());
    }

    @Test
    void editsRowsKeepingChaptersInOrder() {
        MetadataTableModel model = new MetadataTableModel();
        model.setData(List.of(chapter(0, "Intro"), chapter(60_000, "Talk")));

        // addRow returns the index of the new row. Passing -1 appends, so with two rows the new
        // one is row 2, while addRow(0) below puts the new row after row 0, at index 1.
        assertEquals(2, model.addRow(-1));
        // a typed start time moves the chapter to its place
        model.setValueAt("0:30", 2, 0);
        assertEquals("00:00:30", model.getValueAt(1, 0));
        model.setValueAt("Middle", 1, 1);
        assertEquals(1, model.addRow(0));
        // The row added after Intro starts at 0 with an empty title, so it sorts before Middle and
        // takes Middle's start, 30000, as its end, while Intro's end becomes 0.
        assertEquals(List.of("0-0 Intro", "0-30000 ", "30000-60000 Middle", "60000-0 Talk"), rows(model));

        // removeRow returns the row left selected: removing row 1 of four gives 1, and -1 for no
        // row removes nothing and gives -1.
        assertEquals(1, model.removeRow(1));
        assertEquals(-1, model.removeRow(-1));
        // addChapter returns the sorted index: 12000 falls between Intro at 0 and Middle at 30000,
        // so it gives 1, and Intro now ends at 12000.
        assertEquals(1, model.addChapter(chapter(12_000, "Inserted")));
        assertEquals(List.of("0-12000 Intro", "12000-30000 Inserted", "30000-60000 Middle", "60000-0 Talk"), rows(model));

        // a chapter already starts at this second
        assertTrue(model.checkTimestampExists(12_400));
        assertFalse(model.checkTimestampExists(13_000));

        // shifted to the end: sorted, ends realigned; a start past the end is clamped without reordering
        model.getData().get(0).shiftTime(100_000, 90_000);
        assertTrue(model.realignTimes(90_000));
        // Row 2 is now Talk. At 95000 it is past 90000, so it is clamped to 90000 and stays in
        // place, and the call returns false.
        model.getData().get(2).setStartTime(95_000);
        assertFalse(model.realignTimes(90_000));
        // Middle ends at 90000 where Talk starts, Talk ends at 90000 where Intro starts, and
        // Intro, now last, ends at 0.
        assertEquals(List.of("12000-30000 Inserted", "30000-90000 Middle", "90000-90000 Talk", "90000-0 Intro"), rows(model));

        model.removeRow(0);
        model.removeRow(0);
        // With two rows left, removing the last gives 0. Removing the only row then leaves the
        // table empty and returns -1.
        assertEquals(0, model.removeRow(1));
        assertEquals(-1, model.removeRow(0));
    }

    @Test
    void describesChaptersForEachOutputType() {
        MetadataTableModel model = new MetadataTableModel();
        // 3 725 000 ms is 3725 s, that is 1:02:05, so the hour field is exercised, while the
        // ampersand and the query string exercise escaping.
        model.setData(List.of(chapter(5_000, "Intro & hello"), linked(3_725_000, "News", "https://example.com/n?a=1", "Notes")));

        // Plain Spotify text drops the link. The HTML form escapes & as &amp;, wraps the list in a
        // paragraph and adds the link as an anchor with its caption.
        assertEquals("(00:00:05) Intro & hello\n(01:02:05) News\n", model.getDataAsString(false, OutputType.SPOTIFY));
        assertEquals("<p>\n(00:00:05) Intro &amp; hello<br>\n"
                + "(01:02:05) News <a href=\"https://example.com/n?a=1\">Notes</a><br>\n</p>\n", model.getDataAsString(false, OutputType.SPOTIFY_HTML));
        // YouTube lists the first chapter at 00:00 even though it starts at 5 s, and writes hours
        // without a leading zero, as in 1:02:05.
        assertEquals("00:00 Intro & hello\n1:02:05 News\n", model.getDataAsString(false, OutputType.YOUTUBE));
        assertEquals("00:00 Intro & hello\n1:02:05 News (Notes: https://example.com/n?a=1)\n", model.getDataAsString(false, OutputType.YOUTUBE_LINKS));
    }

    @Test
    void savedChaptersFileReopensWithSameChapters(@TempDir Path dir) throws Exception {
        // The image file holds seven bytes. The reopened chapter must name this file and carry
        // exactly these bytes.
        File image = dir.resolve("cover.png").toFile();
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        MetadataTableModel model = new MetadataTableModel();
        model.setData(List.of(chapter(0, "Intro"), linked(65_000, "Links", "https://example.com/?q=1", "Show notes"),
                chapter(130_000, "Picture"), chapter(200_000, "")));
        // Row 2, Picture, gets the image. The last chapter has an empty title, which the reopened
        // list must keep.
        model.updateImage(2, FileUtilities.readImage(image.getPath()));

        // saved the way MetadataSaver does, opened the way File > Open chapters file does
        File file = dir.resolve("chapters.txt").toFile();
        FutureListener<File> written = new FutureListener<>();
        // The text built with true is what gets saved. The listener's get waits up to 10 s for the
        // written file, and the read worker starts only once that file is returned.
        new MetadataWriteWorker(written, file, model.getDataAsString(true, OutputType.SPOTIFY)).execute();
        FutureListener<ChapterEntity> read = new FutureListener<>();
        new MetadataReadWorker(read, written.get(10, TimeUnit.SECONDS)).execute();
        List<Chapter> chapters = read.get(10, TimeUnit.SECONDS).getChapters();

        // Start, title, link caption and link must match for all four chapters, in order.
        assertEquals(lines(model.getData()), lines(chapters));
        assertEquals(image.getAbsolutePath(), chapters.get(2).getImageData().getFileName());
        assertArrayEquals(Files.readAllBytes(image.toPath()), chapters.get(2).getImageData().getData());
    }

    /**
     * Joins start, title, caption and link, so one list comparison covers each of these fields.
     */
    private static List<String> lines(List<Chapter> chapters) {
        return chapters.stream().map(c -> c.getStartTime() + " " + c.getTitle() + "|" + c.getUrlTitle() + "=" + c.getUrl()).collect(Collectors.toList());
    }
}
