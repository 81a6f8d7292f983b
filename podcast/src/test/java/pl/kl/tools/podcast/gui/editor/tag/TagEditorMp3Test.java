/*
 * Runs the MP3 path end to end with real files: a test MP3 from ffmpeg is read with Mp3ReadWorker,
 * chapters and tags are built through a TagEditor on the Swing thread, Mp3WriteWorker writes a new
 * file, and a second read checks what landed in it. Another test writes a tag preset with
 * PresetWriterWorker to the tagpresets folder of the working directory and removes only the files
 * it added. The last test drives Mp3Saver's chooser and checks that picking the source file is
 * refused before any work starts or any file appears.
 */
package pl.kl.tools.podcast.gui.editor.tag;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.kl.tools.podcast.TestSupport.chapter;
import static pl.kl.tools.podcast.TestSupport.find;
import static pl.kl.tools.podcast.TestSupport.onEdt;
import static pl.kl.tools.podcast.TestSupport.png;
import static pl.kl.tools.podcast.TestSupport.run;
import static pl.kl.tools.podcast.TestSupport.waitForDialog;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.FutureListener;
import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.info.InfoItem;
import pl.kl.tools.podcast.gui.processor.Mp3Saver;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.gui.worker.Mp3ReadWorker;
import pl.kl.tools.podcast.gui.worker.Mp3WriteWorker;
import pl.kl.tools.podcast.gui.worker.PresetWriterWorker;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;

/** Open an MP3 (G2), the tag editor with its presets (G10) and Save MP3 file (G7). */
class TagEditorMp3Test {

    @TempDir
    static Path dir;
    private static File source;

    @BeforeAll
    static void createMp3() throws Exception {
        source = dir.resolve("episode.mp3").toFile();
        // A 4 s sine tone with ID3v2.3 artist and title tags.
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=4", "-c:a", "libmp3lame",
                "-id3v2_version", "3", "-metadata", "artist=Host", "-metadata", "title=Episode 1", source.getPath());
    }

    @Test
    void savesTableChaptersTagsAndCoverIntoNewMp3() throws Exception {
        // buildEntity is called directly on the test thread with a null listener.
        ChapterEntity opened = new Mp3ReadWorker(null, source).buildEntity();
        assertEquals("00:00:04", opened.getMp3Info().lines().map(InfoItem::build).filter(i -> i.getKey().equals("Length")).findFirst().get().getValue());

        ImageData cover = png(Color.BLACK, 8, 8);

        MetadataTableModel table = new MetadataTableModel();
        table.addChapter(chapter(0, "Intro"));
        table.setValueAt("Talk", table.addRow(0), 1);
        // Row 1 is the row just added after row 0; its start column takes 0:02, read as 2000 ms,
        // and column 2 takes the URL.
        table.setValueAt("0:02", 1, 0);
        table.setValueAt("https://example.com/talk", 1, 2);
        TagEditor editor = onEdt(TagEditor::new);
        // TagEditor holds Swing components, so it is built and used on the event thread.
        IChapterParseResult data = onEdt(() -> {
            editor.fillTagEditor(opened.getProperties());
            editor.updateCover(cover);
            return editor.buildData(table.getData());
        });

        File target = dir.resolve("episode_chapters.mp3").toFile();
        FutureListener<File> written = new FutureListener<>();
        // execute runs the write in the background; written completes with the target file or with
        // the error.
        new Mp3WriteWorker(written, source, target, data, null).execute();
        // Blocks up to 20 s for the written file, then reads it back.
        ChapterEntity saved = new Mp3ReadWorker(null, written.get(20, TimeUnit.SECONDS)).buildEntity();

        List<Chapter> chapters = saved.getChapters();
        assertEquals(List.of("0 Intro null", "2000 Talk https://example.com/talk"), chapters.stream().map(TagEditorMp3Test::describe).collect(Collectors.toList()));
        // The first chapter ends where the next one starts; the last one must end within 100 ms of
        // the 4 s length.
        assertEquals(2000, chapters.get(0).getEndTime());
        assertEquals(4000, chapters.get(1).getEndTime(), 100);
        assertEquals("Host", saved.getProperties().getProperty("artist"));
        assertEquals("Episode 1", saved.getProperties().getProperty("title"));
        assertArrayEquals(cover.getData(), saved.getCoverImageData().getData());
    }

    private static String describe(Chapter chapter) {
        return chapter.getStartTime() + " " + chapter.getTitle() + " " + chapter.getUrl();
    }

    @Test
    void presetFillsTagsButOpenedFileKeepsLockedOnes() throws Exception {
        // A relative folder in the working directory; its prior contents are recorded so cleanup
        // deletes only files this test added.
        File presets = new File("tagpresets");
        boolean hadFolder = presets.exists();
        List<File> before = hadFolder ? List.of(presets.listFiles()) : List.of();
        try {
            // Save tags as preset...
            Properties preset = new Properties();
            // nanoTime makes the preset name unique, so the combo search below matches only this
            // run's preset.
            preset.setProperty("preset", "Test show " + System.nanoTime());
            preset.setProperty("artist", "Preset host");
            preset.setProperty("artist" + TagEditor.LOCKED, "true");
            preset.setProperty("album", "Preset album");
            preset.setProperty("album" + TagEditor.LOCKED, "false");
            FutureListener<Properties> written = new FutureListener<>();
            new PresetWriterWorker(written, preset).execute();
            written.get(10, TimeUnit.SECONDS);

            TagEditor editor = onEdt(TagEditor::new);
            JComboBox<?> combo = find(editor, JComboBox.class);
            // Polls up to 5 s (100 × 50 ms) until the combo lists more items than the folder held
            // files before, which means the new preset is in.
            for (int i = 0; i < 100 && onEdt(combo::getItemCount) <= before.size(); i++) {
                Thread.sleep(50);
            }
            Properties opened = new Properties();
            opened.setProperty("artist", "File artist");
            opened.setProperty("album", "File album");
            opened.setProperty("title", "File title");
            IChapterParseResult data = onEdt(() -> {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (preset.getProperty("preset").equals(((Properties) combo.getItemAt(i)).getProperty("preset"))) {
                        combo.setSelectedIndex(i);
                    }
                }
                // The file's tags are applied after the preset is selected.
                editor.fillTagEditor(opened);
                return editor.buildData(Collections.emptyList());
            });
            // Locked artist keeps the preset value over the file's, unlocked album takes the
            // file's, and title, absent from the preset, takes the file's value with locked set to
            // false.
            assertEquals(Map.of("preset", preset.getProperty("preset"), "artist", "Preset host", "artist.locked", "true",
                    "album", "File album", "album.locked", "false", "title", "File title", "title.locked", "false"), data.getProperties());
        } finally {
            // Only files absent before the test are deleted, and the folder too if this test
            // created it.
            for (File file : presets.listFiles()) {
                if (!before.contains(file)) {
                    file.delete();
                }
            }
            if (!hadFolder) {
                presets.delete();
            }
        }
    }

    @Test
    void sourceMp3IsRefusedAsTarget() throws Exception {
        List<Boolean> enabled = new ArrayList<>();
        // Records every enableGui call and swallows messages, so the test can show the GUI was
        // never disabled.
        GuiFrame frame = new GuiFrame() {
            public void enableGui(boolean enable) {
                enabled.add(enable);
            }

            public void showMessage(String title, String message, int type) {
            }
        };
        List<String> files = List.of(dir.toFile().list());
        // invokeLater, because save opens a modal chooser.
        SwingUtilities.invokeLater(() -> new Mp3Saver(frame, new NormalizationOptions("", false)).save(new ChapterParseResult(), source));
        JFileChooser chooser = find(waitForDialog(JFileChooser.class), JFileChooser.class);
        // The suggested target is the source name with _chapters added.
        assertEquals("episode_chapters.mp3", onEdt(chooser::getSelectedFile).getName());
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(source);
            chooser.approveSelection();
        });
        JDialog message = waitForDialog(JOptionPane.class);
        assertEquals("You mustn't choose the source MP3 file as the target MP3 file!", find(message, JOptionPane.class).getMessage());
        SwingUtilities.invokeAndWait(message::dispose);
        // No enableGui call and an unchanged folder listing show that no write started and no file
        // was created.
        assertEquals(List.of(), enabled);
        assertEquals(files, List.of(dir.toFile().list()));
    }
}
