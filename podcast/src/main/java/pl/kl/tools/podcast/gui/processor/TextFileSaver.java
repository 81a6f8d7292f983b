/*
 * Saves a string to a text file chosen in a save dialog, writes it on a background
 * SaveTextFileWorker and remembers the saved path for the next chooser. The file description and
 * extension used by the chooser's filter and default suffix are fixed at construction.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.SaveTextFileWorker;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Saves the text file
 *
 */
public class TextFileSaver extends ActionProcessor {

    /**
     * Description of saved txt file
     */
    private String fileDescription = "Text file";

    /**
     * Default extension of saved txt file
     */
    private String defaultExtension = "txt";

    public TextFileSaver(final GuiFrame frame) {
        super(frame);
    }

    /**
     * Replaces the defaults Text file and txt. The extension is given without a dot because one is
     * prefixed when the chooser is built, so passing md gives the filter md and the default suffix
     * .md.
     */
    public TextFileSaver(final GuiFrame frame, String fileDescription, String defaultExtension) {
        super(frame);
        this.defaultExtension = defaultExtension;
        this.fileDescription = fileDescription;
    }

    /**
     * Saves the text data in a file
     *
     * @param textData base text data
     */
    public void save(final String textData) {
        // show save dialog
        JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(), new FileNameExtensionFilter(fileDescription, defaultExtension), false, "." + defaultExtension);
        fc.setDialogTitle("Save text file...");
        int option = fc.showSaveDialog(getParentComponent());
        // Nothing is written when the dialog is cancelled or no file is selected.
        if (option == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            // set filename
            final File toSave = fc.getSelectedFile();
            getGuiFrame().enableGui(false);
            SaveTextFileWorker worker = new SaveTextFileWorker(new GuiListener<File>(getGuiFrame()) {
                @Override
                public void done(File result) {
                    LOG.info("Text file saved: " + result.getAbsolutePath());
                    // The last used file is recorded only after a successful write, using the path
                    // the worker reports.
                    RecentFileManager.getInstance().setLastFile(result.getAbsolutePath());
                    super.done(result);
                }

                @Override
                public void error(Exception e, String message) {
                    LOG.log(Level.SEVERE, message, e);
                    super.error(e, message);
                }
            }, toSave, textData);
            worker.execute();
        }
    }
}
