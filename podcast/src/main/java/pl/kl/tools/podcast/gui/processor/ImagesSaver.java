/*
 * Writes the image of each chapter into a directory the user picks, one JPG per chapter. On the
 * calling thread, save first builds a list of ImageData entries, each pairing a chapter's image
 * bytes with a free file name in that directory. It then hands the whole list to runWorker, which
 * starts a background SaveImagesWorker whose listener logs the outcome. The gui frame is disabled
 * before any names are chosen, and this code re-enables it only if that preparation fails.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.gui.worker.SaveImagesWorker;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Saves the chapter images in a selected directory
 *
 */
public class ImagesSaver extends ActionProcessor {

    public ImagesSaver(final GuiFrame frame) {
        super(frame);
    }

    /**
     * Saves the images in a selected directory
     *
     * @param chapters list of chapters with extracted images
     */
    public void save(final List<Chapter> chapters) {
        JFileChooser fc = new JFileChooser(RecentFileManager.getInstance().getLastFile());
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setDialogTitle("Select folder to save files...");
        int option = fc.showSaveDialog(getParentComponent());
        if (option == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            File baseDir = fc.getSelectedFile();
            // add separator to base path
            String path = baseDir.getAbsolutePath() + File.separator;
            getGuiFrame().enableGui(false);

            List<ImageData> images = new ArrayList<>();
            try {
                // The counter is declared outside the chapter loop, so numbering carries on from
                // one chapter to the next. For example, if chapter_image_0001.jpg and
                // chapter_image_0002.jpg already exist, the first chapter gets 0003 and the second
                // gets 0004.
                int counter = 0;
                String fileNameMask = "chapter_image_%04d.jpg";
                // run for each chapter
                for (Chapter chapter : chapters) {
                    ImageData data = new ImageData();
                    data.setData(chapter.getImageData().getData());
                    // generate new unique file name
                    File toSave;

                    // Tries names in order until one does not exist; the cap of 9999 keeps the
                    // number within the four digits of the mask.
                    do {
                        counter++;
                        toSave = new File(path + String.format(fileNameMask, counter));
                    } while (toSave.exists() && counter < 9999);

                    // Reached only when even chapter_image_9999.jpg exists; the IOException skips
                    // the worker and goes straight to the catch block.
                    if (toSave.exists()) {
                        throw new IOException("Cannot create unique name for image file");
                    }

                    data.setFileName(toSave.getAbsolutePath());
                    images.add(data);
                }

                LOG.info(String.format("Prepared data of %d images, creating save worker...", images.size()));

                runWorker(images);
            } catch (IOException e) {
                LOG.log(Level.SEVERE, "Cannot save multiple images", e);
                // The gui was disabled before preparation began, so it must be re-enabled here or
                // it would stay locked with no worker started.
                getGuiFrame().enableGui(true);
                getGuiFrame().showMessage("Save images error", String.format("Cannot save images because of error:\n%s", e.getMessage()), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Runs the worker which saves images
     *
     * @param images the list of image wrappers
     */
    private void runWorker(List<ImageData> images) {
        SaveImagesWorker worker = new SaveImagesWorker(new GuiListener<List<File>>(getGuiFrame()) {
            @Override
            public void done(List<File> result) {
                LOG.info(String.format("%d image files sucessfully saved.", result.size()));
                super.done(result);
            }

            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }
        }, images);
        worker.execute();
    }
}
