/*
 * Modal progress window for a normalization run: it shows a growing text log and an indeterminate
 * progress bar while an Mp3WriteWorker runs. setWorker must be called before the dialog is shown,
 * because showing it marks processing and starts the worker. While processing, the window close
 * button does nothing, and the Close button raises the cancel flag on the worker's process
 * listener. stopProcessing fills the bar, re-enables Close and lets the window be disposed.
 */
package pl.kl.tools.podcast.gui.lufs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Logger;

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

import pl.kl.tools.podcast.gui.worker.Mp3WriteWorker;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;

public class NormalizationDialog extends JDialog implements GuiFrame {
    private static final Logger LOG = Logger.getLogger(NormalizationDialog.class.getName());
    private Action closeAction;
    private JLabel messageLabel;
    private JTextArea logArea;
    private JProgressBar progressBar;
    private File outputFile;
    private Mp3WriteWorker worker;
    /**
     * True from the moment the dialog is shown until stopProcessing. It decides whether Close also
     * cancels the worker.
     */
    private boolean processing = false;

    public NormalizationDialog(Frame owner) {
        super(owner);
        setModal(true);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle("Normalizing...");
        setBounds(0, 0, 700, 540);
        setLocationRelativeTo(owner);
        this.messageLabel = new JLabel("Process log:");
        this.logArea = new JTextArea();
        this.logArea.setFont(GUIUtils.createMonoFont());
        this.logArea.setEditable(false);
        this.progressBar = new JProgressBar();
        this.progressBar.setIndeterminate(true);

        JPanel centerPanel = new JPanel(new BorderLayout(20, 20));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centerPanel.add(this.messageLabel, BorderLayout.NORTH);
        centerPanel.add(new JScrollPane(this.logArea));
        centerPanel.add(this.progressBar, BorderLayout.SOUTH);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        buttonsPanel.add(new JButton(getCloseAction()));

        add(centerPanel);
        add(buttonsPanel, BorderLayout.SOUTH);
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    @Override
    public void setVisible(boolean b) {
        if( b) {
            setProcessing(true);
            // The worker must start before super.setVisible, because a modal dialog blocks that
            // call until it is hidden.
            this.worker.execute();
        }
        super.setVisible(b);
    }

    public Mp3WriteWorker getWorker() {
        return worker;
    }

    public void setWorker(Mp3WriteWorker worker) {
        this.worker = worker;
    }

    public void stopProcessing() {
        setProcessing(false);
        // From here on, the window close button disposes the dialog instead of being ignored.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.progressBar.setIndeterminate(false);
        this.progressBar.setValue(progressBar.getMaximum());
        getCloseAction().setEnabled(true);
        LOG.info("Normalization for file is done.");
    }

    public void updateMessage(String message) {
        logArea.append(message);
        logArea.append("\n");
        // Moving the caret to the end keeps the scroll pane following the newest line.
        logArea.setCaretPosition(logArea.getText().length());
        LOG.info(message);
    }

    private Action getCloseAction() {
        // Created lazily once, so the button, stopProcessing and enableGui all act on the same
        // Action instance.
        if( this.closeAction == null ) {
            this.closeAction = new AbstractAction("Close") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(isProcessing()) {
                        getWorker().getProcessListener().setCancelled(true);
                    }
                    // Hiding does not wait for the worker to react to the cancel flag.
                    setVisible(false);
                }
            };
        }
        return this.closeAction;
    }

    @Override
    public void showMessage(String title, String message, int type) {

    }

    @Override
    public void enableGui(boolean enable) {
        getCloseAction().setEnabled(enable);
    }
}
