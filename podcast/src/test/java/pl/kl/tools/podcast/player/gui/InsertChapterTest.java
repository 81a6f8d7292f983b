/*
 * Drives the file editor's insert-chapter action at set player positions and checks the table
 * model it adds to. The editor, its table and the player are built and changed on the event thread
 * through onEdt. The title prompt is switched off, so inserts need no dialog. Inserting at 3000
 * and then 1000 gives sorted starts, and a third insert at 3000 shows a message and leaves the
 * model as it was.
 */
package pl.kl.tools.podcast.player.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pl.kl.tools.podcast.TestSupport.find;
import static pl.kl.tools.podcast.TestSupport.onEdt;
import static pl.kl.tools.podcast.TestSupport.waitForDialog;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.gui.editor.file.FileEditor;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.mp3chapters.Chapter;

/** FileEditor's "Insert chapter" at the player's position: no second chapter at an existing time. */
class InsertChapterTest {

  @Test
  void insertsAChapterOnlyWhereNoneStarts(@TempDir Path dir) throws Exception {
    // The editor is created on the event thread, and its player panel is then used for all
    // positions.
    FileEditor editor = onEdt(() -> new FileEditor(null));
    MetadataTableModel model = new MetadataTableModel();
    PlayerPanel player = editor.getPlayerPanel();
    // The action adds to the model behind this table.
    onEdt(() -> editor.setTable(new JTable(model)));
    File mp3 = PlayerPanelTest.createMp3(dir);
    // Uses the six second MP3 from PlayerPanelTest, so positions up to 3000 lie within the file.
    onEdt(() -> player.updateFile(mp3));
    // no title dialog: untick "Ask for the title"
    JCheckBox askForTitle = find(player, JCheckBox.class);
    onEdt(() -> askForTitle.setSelected(false));

    // Inserted in reverse order, the starts still come out sorted.
    for (int position : new int[] {3000, 1000}) {
      onEdt(() -> player.setCurrentPosition(position));
      onEdt(() -> editor.getInsertMarkerAction().actionPerformed(null));
    }
    assertEquals(List.of(1000, 3000), starts(model));

    // again at 3000: only the message
    onEdt(() -> player.setCurrentPosition(3000));
    // Uses invokeLater, not onEdt, because the message dialog is modal and would block the call
    // until closed; waitForDialog then finds it.
    SwingUtilities.invokeLater(() -> editor.getInsertMarkerAction().actionPerformed(null));
    JDialog dialog = waitForDialog(JOptionPane.class);
    assertEquals("Chapter at this point already exists!", ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
    // Closing the dialog on the event thread lets the action return.
    SwingUtilities.invokeAndWait(dialog::dispose);
    assertEquals(List.of(1000, 3000), starts(model));
  }

  private static List<Integer> starts(MetadataTableModel model) {
    return model.getData().stream().map(Chapter::getStartTime).collect(Collectors.toList());
  }
}
