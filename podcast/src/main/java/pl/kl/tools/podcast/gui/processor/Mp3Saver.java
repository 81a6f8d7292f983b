/*
 * Writes a copy of a source mp3 file with new chapter data to a target the user picks. The save
 * dialog proposes a name built from the source with the _chapters suffix, and the target must
 * differ from the source. A background Mp3WriteWorker does the write using the normalization
 * options given at construction. When those options ask for normalization, the worker is handed to
 * a NormalizationDialog that shows its progress messages; otherwise the worker starts at once.
 */
package pl.kl.tools.podcast.gui.processor;

import java.awt.Frame;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.gui.lufs.NormalizationDialog;
import pl.kl.tools.podcast.gui.worker.Mp3WriteWorker;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.utils.FileUtilities;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Mp3 file saver
 *
 */
public class Mp3Saver extends ActionProcessor {

    /**
     * Suffix of new mp3 file name
     */
    private static final String SUFFIX = "_chapters";

    /**
     * Normalization options
     */
    private NormalizationOptions options;

    /**
     * The options are kept for every later save, and their isNormalize value decides whether the
     * normalization dialog is used.
     */
    public Mp3Saver(final GuiFrame frame, final NormalizationOptions options) {
        super(frame);
        this.options = options;
    }

    /**
     * Saves the mp3 file with new metadata
     *
     * @param data         the mp3 metadata and image encapsulation
     * @param sourceMp3File the source mp3 file
     */
    public void save(final IChapterParseResult data, final File sourceMp3File) {
        final JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(),
                new FileNameExtensionFilter("Mp3 files", "mp3"),
                false,
                ".mp3");
        // A name is proposed only when the source has no _chapters in its name, so a file already
        // saved this way does not get the suffix added twice.
        if (!sourceMp3File.getName().contains(SUFFIX)) {
            fc.setSelectedFile(FileUtilities.generatePrefixSuffixFileName(sourceMp3File, null, SUFFIX));
        }
        fc.setDialogTitle("Save mp3 file...");
        int option = fc.showSaveDialog(getParentComponent());
        if (option == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
            final File toSave = fc.getSelectedFile();
            // Paths are compared in lower case, so /audio/Ep.mp3 and /AUDIO/ep.mp3 count as the
            // same file and the save is refused with a warning.
            if (!sourceMp3File.getAbsolutePath().toLowerCase().equals(toSave.getAbsolutePath().toLowerCase())) {
                getGuiFrame().enableGui(false);
                Frame parent = null;
                // The dialog gets the parent as its owner only when that parent is a Frame; any
                // other component leaves the dialog without an owner.
                if (getParentComponent() instanceof Frame) {
                    parent = (Frame) getParentComponent();
                }

                NormalizationDialog normalizationDialog = new NormalizationDialog(parent);

                Mp3WriteWorker worker = new Mp3WriteWorker(new GuiListener<File>(getGuiFrame()) {
                    @Override
                    public void done(File result) {
                        RecentFileManager.getInstance().setLastFile(toSave.getAbsolutePath());
                        // When writing ends, the dialog stops its processing display and is hidden
                        // before the base done handling runs.
                        if (normalizationDialog != null) {
                            normalizationDialog.stopProcessing();
                            normalizationDialog.setVisible(false);
                        }
                        super.done(result);
                    }

                    @Override
                    public void message(String message) {
                        if (normalizationDialog != null) {
                            normalizationDialog.updateMessage(message);
                        }
                    }

                    @Override
                    public void error(Exception e, String message) {
                        LOG.log(Level.SEVERE, message, e);
                        super.error(e, message);
                    }
                }, sourceMp3File, toSave, data, options);

                // With normalization, the worker is not executed here; it is given to the dialog,
                // which is then shown.
                if (options.isNormalize()) {
                    normalizationDialog.setWorker(worker);
                    normalizationDialog.setVisible(true);
                } else {
                    worker.execute();
                }
            } else {
                JOptionPane.showMessageDialog(getParentComponent(), "You mustn't choose the source MP3 file as the target MP3 file!", "Save", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
