/*
 * Reads a two-cue SRT file with the read worker, edits and shifts it in the table model, then
 * saves it with the write worker and compares the text exactly. Finally it shows the model in the
 * subtitles window. The workers report through a FutureListener whose get waits for the result, so
 * each step sees the finished previous one. The window part runs on the event thread through
 * onEdt.
 */
package pl.kl.tools.podcast.gui.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.kl.tools.podcast.TestSupport.find;
import static pl.kl.tools.podcast.TestSupport.onEdt;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.FutureListener;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesTableModel;
import pl.kl.tools.podcast.gui.subtitles.SubtitlesTimeRenderer;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;

/** The subtitles window's open, edit, shift and save (G13). */
class SubtitlesWorkersTest {

    @Test
    void readsEditsAndSavesSubtitles(@TempDir Path dir) throws Exception {
        File srt = dir.resolve("ep.srt").toFile();
        // The first cue has two text lines, and the file has no blank line after the last cue. The
        // save check covers both.
        Files.writeString(srt.toPath(), "1\n00:00:01,500 --> 00:00:03,000\nHello\nthere\n\n2\n00:01:02,250 --> 00:01:04,000\nSecond line\n");

        FutureListener<List<SubtitleEntry>> read = new FutureListener<>();
        new SubtitlesReadWorker(read, srt).execute();
        SubtitlesTableModel model = new SubtitlesTableModel();
        model.setData(read.get(10, TimeUnit.SECONDS));
        // Column 2 holds the text, so the second cue now reads Edited.
        model.setValueAt("Edited", 1, 2);
        // Moves both cues 2 s later, as the saved times show: 1,500 becomes 3,500 and 1:02,250
        // becomes 1:04,250.
        model.shiftTimes(2, 0, 1);
        // The time renderer shows row 1's start as hours, minutes and seconds, with milliseconds
        // after a comma.
        JLabel time = (JLabel) new SubtitlesTimeRenderer().getTableCellRendererComponent(new JTable(model), model.getValueAt(1, 0), false, false, 1, 0);
        assertEquals("00:01:04,250", time.getText());

        File saved = dir.resolve("saved.srt").toFile();
        FutureListener<File> written = new FutureListener<>();
        new SubtitlesWriteWorker(written, saved, model.getData()).execute();
        // Each cue, the last one included, ends with a blank line, and multi-line text is kept.
        assertEquals("1\n00:00:03,500 --> 00:00:05,000\nHello\nthere\n\n2\n00:01:04,250 --> 00:01:06,000\nEdited\n\n",
                Files.readString(written.get(10, TimeUnit.SECONDS).toPath()));

        // the window alone (no player joined) shows the selected subtitle in its editor
        String shown = onEdt(() -> {
            // Built with null, the window works without a joined player.
            SubtitlesFrame frame = new SubtitlesFrame(null);
            frame.updateSubtitles(model.getData(), saved);
            // Selecting row 1 in the window's table is what fills the text area.
            find(frame.getContentPane(), JTable.class).setRowSelectionInterval(1, 1);
            String text = find(frame.getContentPane(), JTextArea.class).getText();
            frame.dispose();
            return text;
        });
        assertEquals("Edited", shown);
    }
}
