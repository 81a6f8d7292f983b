/*
 * Writes the subtitles held by a SubtitlesFrame to a file through a background
 * SubtitlesWriteWorker. If the caller passes a file that already exists, it is overwritten without
 * asking. Otherwise a save dialog, preset to the frame's current subtitles file, picks the target.
 */
package pl.kl.tools.podcast.gui.processor;

import java.io.File;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.podcast.gui.subtitles.SubtitlesFrame;
import pl.kl.tools.podcast.gui.worker.SubtitlesWriteWorker;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiListener;

/**
 * Built with the default constructor, it has no parent component or gui frame unless a caller sets
 * them. In that case the fallback frame's enableGui does nothing and its messages are not shown.
 */
public class SubtitlesSaver extends ActionProcessor {

    public void save(SubtitlesFrame subtitlesFrame, final File file) {
        File toSave = file;

        if (toSave == null || !toSave.exists()) {
            JFileChooser fc = GUIUtils.createFileChooser(subtitlesFrame.getCurrentSubtitlesFile().getAbsolutePath(), new FileNameExtensionFilter("Subtitles files", "srt"), false, ".srt");
            fc.setSelectedFile(subtitlesFrame.getCurrentSubtitlesFile());
            fc.setDialogTitle("Save subtitles file...");
            int option = fc.showSaveDialog(getParentComponent());
            if (option == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
                toSave = fc.getSelectedFile();
            } else {
                // Cancelling the dialog ends the save before the gui is disabled.
                return;
            }
        }

        getGuiFrame().enableGui(false);
        SubtitlesWriteWorker worker = new SubtitlesWriteWorker(new GuiListener<File>(getGuiFrame()) {
            @Override
            public void done(File result) {
                LOG.info("Subtitles file saved: " + result.getAbsolutePath());
                super.done(result);
            }

            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }
        }, toSave, subtitlesFrame.getSubtitles());
        worker.execute();
    }
}
