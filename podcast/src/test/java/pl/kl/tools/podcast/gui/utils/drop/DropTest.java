/*
 * Feeds simulated file drops to the two transfer handlers and checks which files each passes on,
 * keyed by drop type, through the consumer given to its constructor. drop() builds a transferable
 * that offers only a Java file list, so importData takes the file-list path. Every map handed on
 * is appended to the shared dropped list, which the test reads from its end or clears.
 */
package pl.kl.tools.podcast.gui.utils.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.Test;

/** Files dropped on the main window and on the subtitles window (G18), sorted by extension. */
class DropTest {

    /**
     * Collects each map the handlers pass to their consumer, in call order.
     */
    private final List<Map<DropType, File>> dropped = new ArrayList<>();

    private boolean drop(TransferHandler handler, String... names) {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            // The files are never opened, so the folder need not exist.
            files.add(new File("/data", name));
        }
        Transferable transferable = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return files;
            }
        };
        // Returns importData's result, which is true when the drop was taken.
        return handler.importData(new TransferSupport(new JPanel(), transferable));
    }

    @Test
    void sortsDroppedFilesByExtension() {
        CCTransferHandler main = new CCTransferHandler(dropped::add);
        // From six files, one per type is kept. The extension check ignores case, so ep.MP3
        // counts, and notes.doc is left out.
        assertTrue(drop(main, "ep.MP3", "notes.doc", "ch.json", "cover.jpeg", "markers.wav", "ep.srt"));
        assertEquals(Map.of(DropType.MP3, new File("/data/ep.MP3"), DropType.CHAPTER, new File("/data/ch.json"),
                DropType.GRAPHICS, new File("/data/cover.jpeg"), DropType.WAV, new File("/data/markers.wav"),
                DropType.SUBTITLE, new File("/data/ep.srt")), dropped.get(0));
        // txt, csv and xml all count as chapter files.
        for (String name : new String[] {"a.txt", "a.csv", "a.xml"}) {
            assertTrue(drop(main, name));
            assertEquals(DropType.CHAPTER, dropped.get(dropped.size() - 1).keySet().iterator().next());
        }
        assertTrue(drop(main, "a.png"));
        assertEquals(Map.of(DropType.GRAPHICS, new File("/data/a.png")), dropped.get(dropped.size() - 1));

        // nothing known, nothing handed on; the subtitles window takes subtitles only
        dropped.clear();
        // An unknown type gives false, and the final list shows that no map was passed on for it.
        assertFalse(drop(main, "notes.doc"));
        SubtitleTransferHandler subtitles = new SubtitleTransferHandler(dropped::add);
        assertFalse(drop(subtitles, "ep.mp3"));
        // A mixed drop is accepted, but only the .srt file is passed on.
        assertTrue(drop(subtitles, "ep.mp3", "ep.srt"));
        assertEquals(List.of(Map.of(DropType.SUBTITLE, new File("/data/ep.srt"))), dropped);
    }
}
