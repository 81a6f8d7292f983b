/*
 * Shows a modal dialog that runs a VideoCreatorWorker for one chapter and mirrors the worker's
 * output into a read-only log while a progress bar spins. Showing the dialog starts the worker,
 * and the worker's listener sends messages to the log, completion to the progress bar and Close
 * action, and errors to the logger. Progress lines replace the previous progress line instead of
 * piling up. The window can't be closed until the worker reports completion.
 */
package pl.kl.tools.podcast.video;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.worker.VideoCreatorWorker;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;
import pl.kl.tools.quicktools.utils.RecentFileManager;

public class VideoDialog extends JDialog implements GuiFrame {

    private static final Logger LOG = Logger.getLogger(VideoDialog.class.getName());

    private Action closeAction;

    private JLabel messageLabel;
    private JTextArea logArea;
    private JProgressBar progressBar;
    private ChapterEntity entity;
    private File outputFile;
    private VideoParameters videoParameters;

    /**
     * Group 1 runs from "frame=" through the speed field to the end of that line, so it captures
     * only the progress text even when a prefix comes before it; find() on the whole log uses it
     * to locate the earlier progress text.
     */
    private final static Pattern PROGRESS_LINE = Pattern.compile(".*(frame=(.*)fps=(.*)q=(.*)size=(.*)time=(.*)bitrate=(.*)speed=(.*))");

    public VideoDialog(Frame parent, ChapterEntity entity, File outputFile, VideoParameters parameters) {
        super(parent);
        videoParameters = parameters;
        this.entity = entity;
        this.outputFile = outputFile;
        setModal(true);
        // Closing from the title bar does nothing while the video is built; done() switches this
        // to DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Creating video...");
        setBounds(0, 0, 700, 540);
        setLocationRelativeTo(parent);

        messageLabel = new JLabel("Process log:");
        logArea = new JTextArea();
        logArea.setFont(GUIUtils.createMonoFont());
        logArea.setEditable(false);
        progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);

        JPanel centerPanel = new JPanel(new BorderLayout(20,20));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centerPanel.add(messageLabel, BorderLayout.NORTH);
        centerPanel.add(new JScrollPane(logArea));
        centerPanel.add(progressBar, BorderLayout.SOUTH);

        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.add(new JButton(getCloseAction()));

        add(centerPanel);
        add(buttonsPanel, BorderLayout.SOUTH);

        // Close stays disabled until done() or enableGui(true) turns it on.
        getCloseAction().setEnabled(false);
    }

    @Override
    public void setVisible(boolean visible) {
        // The worker must start before super.setVisible, because for a modal dialog
        // super.setVisible(true) blocks until the dialog is hidden; swapped, processing would
        // begin only after Close. Each call with true starts a new worker.
        if (visible) {
            runProcessing();
        }
        super.setVisible(visible);
    }

    private void runProcessing() {
        // The worker receives the chapter's source MP3, the chapter itself, the target file and
        // the video parameters.
        VideoCreatorWorker worker = new VideoCreatorWorker(new GuiListener<File>(this) {
            @Override
            public void done (File result) {
                super.done(result);
                RecentFileManager.getInstance().setLastFile(result.getAbsolutePath());
                VideoDialog.this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                progressBar.setIndeterminate(false);
                // With indeterminate mode off, filling the bar to its maximum shows completion.
                progressBar.setValue(progressBar.getMaximum());
                VideoDialog.this.getCloseAction().setEnabled(true);
                LOG.info("Video processing for file " + result.getAbsolutePath() + " is done.");
            }

            @Override
            public void message(String message) {
                Matcher matcher = PROGRESS_LINE.matcher(message);
                // The first progress message finds no earlier progress text in the log, so it is
                // appended; later ones replace it. String.replace substitutes every occurrence of
                // the earlier text.
                Matcher logMatcher = PROGRESS_LINE.matcher(logArea.getText());

                // A progress line replaces the previous progress line instead of being appended
                if (matcher.matches() && logMatcher.find()) {
                    logArea.setText(logArea.getText().replace(logMatcher.group(1), message));
                }
                else {
                    logArea.append(message);
                    logArea.append("\n");
                }
                // Moving the caret to the end keeps the scroll pane showing the newest output.
                logArea.setCaretPosition(logArea.getText().length());
                LOG.info(message);
            }
            @Override
            public void error(Exception e, String message) {
                LOG.log(Level.SEVERE, message, e);
                super.error(e, message);
            }

        }, entity.getSourceMp3File(), entity, outputFile, videoParameters);
        worker.execute();
    }

    /**
     * One lazily built action is shared by the button and enableGui, so enabling the action also
     * enables the button.
     */
    private Action getCloseAction() {
        if (closeAction == null) {
            closeAction = new AbstractAction("Close") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hiding the modal dialog lets the blocked setVisible(true) call in the caller
                    // return.
                    VideoDialog.this.setVisible(false);
                }
            };
        }
        return closeAction;
    }

    /**
     * Enables or disables the close button.
     * @param enabled True if the gui is enabled, false otherwise
     */
    @Override
    public void enableGui(boolean enabled) {
        getCloseAction().setEnabled(enabled);
    }

    /**
     * Not used by this dialog.
     * @param title Message title to set
     * @param message Message content to set
     * @param messageType  The type of the message from JOptionPane
     */
    @Override
    public void showMessage(String title, String message, int messageType) {}
}
