package pl.kl.tools.podcast.gui.processor;

import java.io.File;

import pl.kl.tools.podcast.gui.info.MeasureListener;
import pl.kl.tools.podcast.gui.worker.CheckLoudnessWorker;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;

/**
 * Runs embedded worker which checks the loudness with ffmpeg program
 *
 */
public class LoudnessChecker implements GuiFrame {

    /**
     * Checks the loudness of a file
     *
     * @param mp3File  the mp3 file to check
     * @param listener the measure listener instance
     */
    public void checkLoudness(File mp3File, MeasureListener listener) {

        // When the ffmpeg file is missing, nothing runs and the listener is never notified.
        if (VideoUtils.checkFFMPEGFile().exists()) {
            // Read before the worker starts, so on failure the listener gets the value it had at
            // call time instead of the error.
            String backup = listener.getBackupInfo();

            // This checker is its own GuiFrame with empty methods, so no GUI is disabled and no
            // dialog appears.
            CheckLoudnessWorker worker = new CheckLoudnessWorker(new GuiListener<String>(LoudnessChecker.this) {
                @Override
                public void done(String result) {
                    super.done(result);
                    listener.notify(result, true);
                }

                @Override
                public void message(String message) {
                    // Progress messages pass false as not final; done and error pass true.
                    listener.notify(message, false);
                }

                @Override
                public void error(Exception e, String message) {
                    listener.notify(backup, true);
                }
            }, mp3File);

            worker.execute();
        }

    }

    /**
     * We do not need real disabling of gui in case of FFMPEG calculations
     *
     * @param enabled ignored value
     */
    @Override
    public void enableGui(boolean enabled) {
    }

    /**
     * We do not need show messages in case of FFMPEG calculations (no parent
     * component)
     *
     * @param title   ignored value
     * @param message ignored value
     * @param type    ignored value
     */
    @Override
    public void showMessage(String title, String message, int type) {
    }
}
