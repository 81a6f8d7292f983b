/*
 * Shows a modal progress dialog while a transcription worker processes an MP3 file with the given
 * whisper file and model. Showing the dialog starts the worker. Its listener appends each message
 * to the log area and the logger, logs errors, and on completion stops the progress bar, allows
 * closing and passes a non-null result file to the TranscriptionListener. Until then the window
 * close button does nothing, and the Close button stays disabled unless enableGui turns it on.
 */
package pl.kl.tools.podcast.gui.subtitles;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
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

import pl.kl.tools.podcast.gui.worker.TranscriptionWorker;
import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.worker.GuiFrame;
import pl.kl.tools.quicktools.gui.worker.GuiListener;

@SuppressWarnings("serial")
public class SubtitlesDialog extends JDialog implements GuiFrame {

	private static final Logger LOG = Logger.getLogger(SubtitlesDialog.class.getName());

	private Action closeAction;

	private JLabel messageLabel;
	private JTextArea logArea;
	private JProgressBar progressBar;

	private File mp3File;
	private File whisperFile;
	private String whisperModel;

	private TranscriptionListener transcriptionListener;

	public SubtitlesDialog(Frame owner, TranscriptionListener transcriptionListener, File whisperFile,
			String whisperModel, File mp3File) {
		super(owner);

		this.mp3File = mp3File;
		this.whisperFile = whisperFile;
		this.whisperModel = whisperModel;
		this.transcriptionListener = transcriptionListener;

		setModal(true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle("Creating transcription...");

		setBounds(0, 0, 700, 540);
		setLocationRelativeTo(owner);

		messageLabel = new JLabel("Process log:");

		logArea = new JTextArea();
		logArea.setFont(GUIUtils.createMonoFont());
		logArea.setEditable(false);

		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		JPanel centerPanel = new JPanel(new BorderLayout(20, 20));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		centerPanel.add(messageLabel, BorderLayout.NORTH);
		// Added without a constraint, so BorderLayout places the scroll pane in CENTER, where it
		// takes all space left between the label and the progress bar.
		centerPanel.add(new JScrollPane(logArea));
		centerPanel.add(progressBar, BorderLayout.SOUTH);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonsPanel.add(new JButton(getCloseAction()));

		add(centerPanel);
		add(buttonsPanel, BorderLayout.SOUTH);

		// Close stays disabled while the worker runs; done or enableGui turns it back on.
		getCloseAction().setEnabled(false);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// The worker must start before super.setVisible(true), because a modal dialog blocks
			// this thread until it is hidden. Each call with true starts a new run.
			runProcessing();
		}
		super.setVisible(b);
	}

	private void runProcessing() {
		TranscriptionWorker worker = new TranscriptionWorker(new GuiListener<File>(this) {

			@Override
			public void error(Exception e, String msg) {
				LOG.log(Level.SEVERE, msg, e);
				super.error(e, msg);
			}

			@Override
			public void done(File result) {
				super.done(result);

				// Only after completion does the window close button dispose the dialog instead of
				// being ignored.
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				progressBar.setIndeterminate(false);
				progressBar.setValue(progressBar.getMaximum());
				getCloseAction().setEnabled(true);

				// A null result is not reported to the listener, but closing is still enabled.
				if (result != null) {
					LOG.info("Transcription for file " + mp3File.getAbsolutePath() + " is ready.");

					if (transcriptionListener != null) {
						transcriptionListener.transcriptionCompleted(result);
					}
				}
			}

			@Override
			public void message(String message) {
				logArea.append(message);
				logArea.append("\n");
				// Moving the caret to the end of the text makes the scroll pane follow the newest
				// line.
				logArea.setCaretPosition(logArea.getText().length());

				LOG.info(message);
			}
		}, mp3File, whisperFile, whisperModel);
		worker.execute();
	}

	private Action getCloseAction() {
		// Created once and shared, so enabling it here also updates the button built from it in
		// the constructor.
		if (closeAction == null) {
			closeAction = new AbstractAction("Close") {

				@Override
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			};
		}
		return closeAction;
	}

	@Override
	public void enableGui(boolean enable) {
		getCloseAction().setEnabled(enable);
	}

	@Override
	public void showMessage(String title, String message, int type) {
	}

}
