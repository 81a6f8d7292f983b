/*
 * Saves the chapter table to a text file the user picks, offering txt and csv names and using .txt
 * by default. On the calling thread, getDataAsString turns the table into text in Spotify output
 * form. A background MetadataWriteWorker then writes that text, and its listener logs the outcome
 * and remembers the saved path.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.gui.editor.metadata.OutputType;
import pl.kl.tools.podcast.gui.table.MetadataTableModel;
import pl.kl.tools.podcast.gui.worker.MetadataWriteWorker;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * MP3 metadata saver
 *
 */
public class MetadataSaver extends ActionProcessor {

    public MetadataSaver(GuiFrame frame) {
        super(frame);
    }

    /**
     * Saves metadata (chapters) of mp3 file
     *
     * @param metadataTableModel the metadata of mp3 file
     */
    public void save(final MetadataTableModel metadataTableModel) {
        JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(),
                new FileNameExtensionFilter("Metadata files", "txt", "csv"),
                true,
                ".txt");
        fc.setDialogTitle("Save chapters file...");
        int option = fc.showSaveDialog(getParentComponent());
        if (option == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            // Kept final so the listener below can record it as the last used file.
            final File toSave = fc.getSelectedFile();
            getGuiFrame().enableGui(false);
            MetadataWriteWorker worker = new MetadataWriteWorker(new GuiListener<File>(getGuiFrame()) {
                @Override
                public void done(File result) {
                    LOG.info("Chapters file saved: " + result.getAbsolutePath());
                    RecentFileManager.getInstance().setLastFile(toSave.getAbsolutePath());
                    super.done(result);
                }

                @Override
                public void error(Exception e, String message) {
                    LOG.log(Level.SEVERE, message, e);
                    super.error(e, message);
                }
            }, toSave,
                    metadataTableModel.getDataAsString(true, OutputType.SPOTIFY));
            worker.execute();

            // The path is recorded as soon as the worker has been started, before the write ends,
            // so the next chooser opens there even if the write fails; done stores the same path
            // again on success.
            RecentFileManager.getInstance().setLastFile(toSave.getAbsolutePath());
        }
    }

}
