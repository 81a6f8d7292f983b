/*
 * Asks the user for a JPG target in a save dialog and writes the given image there on a background
 * SaveImageWorker, which logs success or failure. It is built from a component only, so it has no
 * gui frame of its own. getGuiFrame therefore supplies the fallback frame from ActionProcessor:
 * its enableGui does nothing and its messages appear as dialogs over that component.
 */
package pl.kl.tools.podcast.gui.processor;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.SaveImageWorker;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Saves the cover image from the gui
 *
 */
public class ImageSaver extends ActionProcessor {

    public ImageSaver(final Component component) {
        super(component);
    }


    /**
     * Saves the image
     *
     * @param image the image buffer
     */
    public void save(final BufferedImage image) {
        JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(), new FileNameExtensionFilter("JPG file", "jpg"), false, ".jpg");
        fc.setDialogTitle("Save image file...");
        int option = fc.showSaveDialog(getParentComponent());
        // Cancelling the dialog, or approving with no file selected, leaves everything untouched
        // and starts no worker.
        if (option == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            getGuiFrame().enableGui(false);
            // The listener only adds logging and then defers to the base GuiListener handling.
            SaveImageWorker worker = new SaveImageWorker(new GuiListener<File>(getGuiFrame()) {
                @Override
                public void done(File result) {
                    LOG.info("Image file saved: " + result.getAbsolutePath());
                    super.done(result);
                }

                @Override
                public void error(Exception e, String message) {
                    LOG.log(Level.SEVERE, message, e);
                    super.error(e, message);
                }
            }, fc.getSelectedFile(), image);
            worker.execute();
        }
    }
}
