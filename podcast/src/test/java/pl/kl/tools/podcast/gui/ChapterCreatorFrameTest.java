/*
 * Drives a real ChapterCreatorFrame: each test builds it through frame, which first gives it a
 * fresh settings file, then triggers actions and menu items and polls the chapter table with await
 * until background work shows its result. Modal file choosers and option panes are opened with
 * invokeLater, found by waitForDialog and answered through later event-thread tasks, since
 * invokeAndWait would block until they close. After each test every window is disposed and the
 * settings property restored, so no dialog or setting leaks into the next test.
 */
package pl.kl.tools.podcast.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.kl.tools.podcast.TestSupport.chapter;
import static pl.kl.tools.podcast.TestSupport.find;
import static pl.kl.tools.podcast.TestSupport.onEdt;
import static pl.kl.tools.podcast.TestSupport.png;
import static pl.kl.tools.podcast.TestSupport.run;
import static pl.kl.tools.podcast.TestSupport.waitForDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.SettingsFile;
import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.editor.metadata.MetadataEditor;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

/** The main window: start (G1), open chapters and WAV files (G3), save chapter images (G12), Clear all and Recent files (G16). */
class ChapterCreatorFrameTest {

    @TempDir
    static Path dir;
    private static File mp3;

    /** A 4 s MP3 with the chapters Intro (0 s) and Talk (2 s). */
    @BeforeAll
    static void createMp3() throws Exception {
        // An FFMETADATA file with a millisecond timebase, so Intro spans 0 to 2000 and Talk 2000
        // to 4000.
        Path meta = Files.writeString(dir.resolve("meta.txt"), ";FFMETADATA1\ntitle=Episode\n"
                + "[CHAPTER]\nTIMEBASE=1/1000\nSTART=0\nEND=2000\ntitle=Intro\n[CHAPTER]\nTIMEBASE=1/1000\nSTART=2000\nEND=4000\ntitle=Talk\n");
        mp3 = dir.resolve("episode.mp3").toFile();
        // A 4 s sine tone from lavfi; map_metadata 1 copies the title and chapters from the second
        // input, the metadata file, into the MP3.
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=4", "-i", meta.toString(),
                "-map_metadata", "1", "-ar", "44100", "-c:a", "libmp3lame", "-id3v2_version", "3", mp3.getPath());
    }

    @AfterEach
    void disposeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        SettingsFile.restore();
    }

    @Test
    void startShowsTabsAndMenusAndOpensTheMp3Argument() throws Exception {
        ChapterCreatorFrame frame = frame(mp3);
        JTabbedPane tabs = find(frame, JTabbedPane.class);
        assertEquals(List.of("Common", "Tag editor"), onEdt(() -> IntStream.range(0, tabs.getTabCount()).mapToObj(tabs::getTitleAt).collect(Collectors.toList())));
        assertEquals(List.of("File", "Help"), texts(find(frame, JMenuBar.class).getComponents()));
        // Opening the argument finishes in the background, so the rows are polled; each row reads
        // as start in milliseconds, then title.
        await(List.of("0 Intro", "2000 Talk"), () -> rows(frame));
        assertEquals(mp3, frame.getEntity().getSourceMp3File());
        assertTrue(onEdt(() -> frame.getSaveMp3Action().isEnabled()));
    }

    @Test
    void opensChaptersFileAndWavCueMarkers() throws Exception {
        // Start times are minutes:seconds with optional fractions, so 1:02.250 must become 62 ×
        // 1000 + 250 = 62250 ms; the other columns stay empty.
        File csv = Files.writeString(dir.resolve("markers.csv"), "#,Name,Start,End,Length,Color\nM1,First,0:00,,,\nM2,Second,1:02.250,,,\n").toFile();
        // one cue at sample 12000 of 8000 Hz, labelled "Cue"
        ByteBuffer wav = ByteBuffer.allocate(110).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte PCM header: RIFF size 102 is the 110-byte buffer minus 8, then a 16-byte fmt
        // chunk for mono 16-bit audio, byte rate 16000 = 8000 × 2, block align 2, and an empty
        // data chunk.
        wav.put("RIFF".getBytes()).putInt(102).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(0);
        // A 28-byte cue chunk, a 4-byte count plus one 24-byte point: id 7, position 0, chunk id
        // data, chunk and block start 0, sample offset 12000.
        wav.put("cue ".getBytes()).putInt(28).putInt(1).putInt(7).putInt(0).put("data".getBytes()).putInt(0).putInt(0).putInt(12000);
        // A 22-byte LIST chunk: the adtl type (4) plus a labl header (8) and body (10), the body
        // being cue id 7 and the text Cue padded with NULs to 6 bytes; 44 + 36 + 30 = 110 fills
        // the buffer exactly.
        wav.put("LIST".getBytes()).putInt(22).put("adtllabl".getBytes()).putInt(10).putInt(7).put("Cue\0\0\0".getBytes());
        File wavFile = Files.write(dir.resolve("markers.wav"), wav.array()).toFile();

        ChapterCreatorFrame frame = frame(null);
        choose(() -> frame.getOpenMetadataAction().actionPerformed(null), csv);
        await(List.of("0 First", "62250 Second"), () -> rows(frame));
        assertEquals(csv, frame.getEntity().getSourceMetadataFile());
        choose(() -> frame.getOpenMetadataAction().actionPerformed(null), wavFile);
        // 12000 samples / 8000 Hz = 1.5 s = 1500 ms, and the WAV chapters replace the CSV ones
        // instead of being added to them.
        await(List.of("1500 Cue"), () -> rows(frame));
    }

    @Test
    void savesTheImagesOfTheSelectedChapters() throws Exception {
        ChapterCreatorFrame frame = frame(null);
        JTable table = table(frame);
        List<ImageData> images = List.of(png(Color.RED, 16, 16), png(Color.BLUE, 16, 16));
        SwingUtilities.invokeAndWait(() -> {
            List<Chapter> chapters = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                Chapter chapter = chapter(i * 1000, null);
                chapter.setImageData(images.get(i));
                chapters.add(chapter);
            }
            ((MetadataTableModel) table.getModel()).setData(chapters);
            // With one row selected, the save action's chooser is given a file name, one.jpg.
            table.setRowSelectionInterval(0, 0);
        });
        assertTrue(onEdt(() -> find(frame, FileEditor.class).hasImage()));
        MetadataEditor editor = find(frame, MetadataEditor.class);
        File one = dir.resolve("one.jpg").toFile();
        choose(() -> editor.getSaveImagesAction().actionPerformed(null), one);
        // Polls because the image is written in the background; isRed stays false until the file
        // decodes.
        await(true, () -> isRed(one));

        File folder = Files.createDirectory(dir.resolve("images")).toFile();
        // With two rows selected the chooser is given a folder, and each image is expected there
        // as chapter_image_ plus its 1-based index in four digits, such as chapter_image_0001.jpg.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 1));
        choose(() -> editor.getSaveImagesAction().actionPerformed(null), folder);
        for (ImageData image : images) {
            File file = new File(folder, String.format("chapter_image_%04d.jpg", images.indexOf(image) + 1));
            // Waits for the full length before comparing; the bytes must equal the PNG data as
            // built, despite the jpg name.
            await(true, () -> file.length() == image.getData().length);
            assertArrayEquals(image.getData(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    void recentFilesMenuOpensAFileAndClearAllEmptiesTheSession() throws Exception {
        // Two recent entries, one naming a file that does not exist.
        ChapterCreatorFrame frame = frame(null, "recent.0=" + dir.resolve("gone.txt"), "recent.1=" + mp3);
        JMenu fileMenu = (JMenu) find(frame, JMenuBar.class).getComponent(0);
        JMenu recent = (JMenu) Arrays.stream(fileMenu.getMenuComponents()).filter(c -> c instanceof JMenu && ((JMenu) c).getText().equals("Recent files"))
                .findFirst().get();
        // Only file names are shown, in the order of the settings keys.
        assertEquals(List.of("gone.txt", "episode.mp3"), texts(recent.getMenuComponents()));

        // Item 1 is episode.mp3; clicking it opens that file and moves it to the top of the
        // rebuilt list.
        SwingUtilities.invokeAndWait(((JMenuItem) recent.getMenuComponent(1))::doClick);
        await(List.of("0 Intro", "2000 Talk"), () -> rows(frame));
        // rebuilt from RecentFileManager, newest first
        assertEquals(List.of("episode.mp3", "gone.txt"), onEdt(() -> texts(recent.getMenuComponents())));

        JMenuItem clearAll = (JMenuItem) fileMenu.getMenuComponent(0);
        assertEquals("Clear all", clearAll.getText());
        // invokeLater, since the modal confirmation would block invokeAndWait until it is
        // answered.
        SwingUtilities.invokeLater(clearAll::doClick);
        JOptionPane confirm = find(waitForDialog(JOptionPane.class), JOptionPane.class);
        // Setting the value on the JOptionPane closes its dialog with Yes.
        SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
        await(List.of(), () -> rows(frame));
        assertEquals(null, frame.getEntity().getSourceMp3File());
        assertTrue(frame.getEntity().getProperties().isEmpty());
    }

    private static ChapterCreatorFrame frame(File argument, String... settings) throws Exception {
        SettingsFile.use(Files.createTempFile(dir, "settings", ".properties"), settings);
        return onEdt(() -> {
            ChapterCreatorFrame frame = new ChapterCreatorFrame(argument);
            frame.setVisible(true);
            return frame;
        });
    }

    private static JTable table(Container frame) {
        return find(frame, JTable.class, t -> t.getModel() instanceof MetadataTableModel);
    }

    private static List<String> rows(Container frame) {
        return ((MetadataTableModel) table(frame).getModel()).getData().stream().map(c -> c.getStartTime() + " " + c.getTitle()).collect(Collectors.toList());
    }

    private static List<String> texts(Component[] items) {
        // The filter drops separators and other components that are not menu items.
        return Arrays.stream(items).filter(c -> c instanceof JMenuItem).map(c -> ((JMenuItem) c).getText()).collect(Collectors.toList());
    }

    /** A whole red JPEG; false while it is not (completely) written. */
    private static boolean isRed(File file) {
        try {
            // Pixel (15, 15) is the far corner of the 16 × 16 image, and the loose thresholds
            // allow for JPEG color loss; a missing or partly written file makes ImageIO.read throw
            // or return null, both ending in false.
            Color corner = new Color(ImageIO.read(file).getRGB(15, 15));
            return corner.getRed() > 200 && corner.getBlue() < 60;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts an action that shows a file chooser, picks the file there and waits for the chooser to close. */
    private static void choose(Runnable action, File file) throws Exception {
        // invokeLater, because the chooser is modal and the call would not return until it closes.
        SwingUtilities.invokeLater(action);
        JDialog dialog = waitForDialog(JFileChooser.class);
        JFileChooser chooser = find(dialog, JFileChooser.class);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Waits until the chooser dialog is hidden after the approval.
        await(false, dialog::isShowing);
    }

    /** Waits up to 10 s for the value the task gets on the Swing thread. */
    private static <T> void await(T expected, Callable<T> actual) throws Exception {
        // Polls every 50 ms for up to 200 tries, 10 s, then asserts once more so a timeout fails
        // with both values shown.
        for (int i = 0; i < 200 && !expected.equals(onEdt(actual)); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, onEdt(actual));
    }
}
