/*
 * Swing drop handler for file lists. Each dropped file is classified by DropType and filtered
 * through accepts. The files that remain go to the DropFileListener in one call, as a map from
 * kind to file. Subclasses narrow what is taken by overriding accepts.
 */
package pl.kl.tools.podcast.gui.utils.drop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

/**
 * Accepts dropped files, sorts them by kind and hands them to the listener.
 */
public class CCTransferHandler extends TransferHandler {

    private static final Logger LOG = Logger.getLogger(CCTransferHandler.class.getName());

    private final DropFileListener listener;

    public CCTransferHandler(DropFileListener listener) {
        this.listener = listener;
    }

    /**
     * Tells whether this handler takes files of the kind.
     * @param type the kind of a dropped file
     * @return true for every kind
     */
    protected boolean accepts(DropType type) {
        // Files whose extension matches no kind are already left out before this is asked.
        return true;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Only the platform file-list flavor is taken; plain text or image drags are refused.
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // An EnumMap holds one file per kind, so if two MP3 files are dropped, the one later
            // in the list replaces the earlier.
            Map<DropType, File> dropped = new EnumMap<>(DropType.class);
            for (File file : files) {
                DropType type = DropType.forFile(file);
                if (type != null && accepts(type)) {
                    dropped.put(type, file);
                }
            }
            // If no file qualified, for example because all had unknown extensions, the import
            // reports failure and the listener is not called.
            if (!dropped.isEmpty()) {
                listener.dropFiles(dropped);
                return true;
            }
        } catch (UnsupportedFlavorException | IOException e) {
            LOG.log(Level.WARNING, "Cannot read dropped files", e);
        }
        return false;
    }
}
