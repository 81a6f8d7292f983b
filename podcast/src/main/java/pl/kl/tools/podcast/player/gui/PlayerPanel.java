/*
 * Plays an MP3 file inside a Swing panel, with a slider and a label showing the position. Five
 * lazily built actions seek by chapter, skip 5 s, or toggle play and pause. Each play starts a new
 * Playback thread from position and halt discards it, so at most one thread is current and the
 * playback field doubles as the playing flag. A 200 ms Swing timer calls refresh while playing,
 * and the thread reports its end to finished on the event thread, which ignores threads already
 * halted.
 */
package pl.kl.tools.podcast.player.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.mpatric.mp3agic.Mp3File;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.utils.FileUtilities;

/** MP3 player: plays the file from a position, shows the position on a slider and as text. */
public class PlayerPanel extends JPanel {

  private static final Logger LOG = Logger.getLogger(PlayerPanel.class.getName());

  public static final Icon MARKER_ICON = createIcon("marker");
  private static final Icon PLAY_ICON = createIcon("play");
  private static final Icon PAUSE_ICON = createIcon("pause");

  private static final int SKIP_MILLIS = 5000;
  /** "Previous" within this time after a chapter's start goes to the chapter before. */
  private static final int PREVIOUS_MILLIS = 1000;

  private final JPanel controls;
  private final JSlider slider;
  private final JLabel timeLabel;
  private final Timer timer;
  /**
   * Set while code moves the slider, so the change listener does not take a programmatic change as
   * a user seek and restart playback.
   */
  private boolean refreshing;

  private File file;
  /**
   * Stays -1 with no file or an unreadable length; every control is then disabled.
   */
  private long length = -1;
  /**
   * Chapter start times in ms, kept sorted so findChapter can return the first later start.
   */
  private List<Integer> chapterStarts = Collections.emptyList();
  /**
   * Resume position in ms while stopped; while playing, the Playback's own clock gives the
   * position instead.
   */
  private volatile int position;
  private volatile Playback playback;

  private Action previousAction;
  private Action skipBackwardAction;
  private Action playPauseAction;
  private Action skipForwardAction;
  private Action nextAction;

  public PlayerPanel() {
    super(new BorderLayout(8, 4));

    slider = new JSlider(0, 0, 0);
    slider.addChangeListener(
        e -> {
          if (!refreshing) {
            // While the knob is dragged only the label follows; the seek happens once on release
            // instead of restarting playback for every value.
            if (slider.getValueIsAdjusting()) {
              showTime(slider.getValue());
            } else {
              setCurrentPosition(slider.getValue());
            }
          }
        });
    timeLabel = new JLabel();
    JPanel positionPanel = new JPanel(new BorderLayout(8, 0));
    positionPanel.add(slider);
    positionPanel.add(timeLabel, BorderLayout.EAST);
    add(positionPanel, BorderLayout.NORTH);

    controls = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    addControl(createButton(getPreviousAction()));
    addControl(createButton(getSkipBackwardAction()));
    addControl(createButton(getPlayPauseAction()));
    addControl(createButton(getSkipForwardAction()));
    addControl(createButton(getNextAction()));
    add(controls);

    timer = new Timer(200, e -> refresh());
    // Puts the panel into the no-file state, with the slider range at 0 and all controls disabled.
    updateFile(null);
  }

  private static Icon createIcon(String name) {
    return new ImageIcon(PlayerPanel.class.getResource("res/" + name + ".png"));
  }

  public void addControl(JComponent component) {
    controls.add(component);
  }

  public JButton createButton(Action action) {
    return new JButton(action);
  }

  public int getCurrentPosition() {
    // Reads the field once, so the null check and the call see the same thread.
    Playback current = playback;
    return current != null ? current.getPosition() : position;
  }

  public void setCurrentPosition(int millis) {
    boolean playing = playback != null;
    // The old position is not saved, since it is replaced; playback restarts from the new one if
    // it was running.
    halt();
    // With length 120000, 125000 becomes 120000 and -3000 becomes 0; with length -1 every value
    // becomes 0.
    position = (int) Math.max(0, Math.min(millis, length));
    if (playing) {
      play();
    }
    refresh();
  }

  public long getMp3LengthInMillis() {
    return length;
  }

  public void updateFile(File file) {
    // Stops any playback of the previous file before the file is replaced.
    stop();
    this.file = file;
    length = -1;
    if (file != null) {
      try {
        length = new Mp3File(file).getLengthInMilliseconds();
      } catch (Exception e) {
        LOG.log(Level.WARNING, "Cannot read the length of " + file, e);
      }
    }
    position = 0;
    for (Action action : List.of(getPreviousAction(), getSkipBackwardAction(), getPlayPauseAction(), getSkipForwardAction(), getNextAction())) {
      action.setEnabled(length > 0);
    }
    slider.setEnabled(length > 0);
    // setMaximum can clamp the value and fire a change event, and the flag keeps that event from
    // seeking.
    refreshing = true;
    slider.setMaximum((int) Math.max(0, length));
    refreshing = false;
    refresh();
  }

  public void updateChapters(List<Chapter> chapters) {
    chapterStarts = chapters.stream().map(Chapter::getStartTime).sorted().collect(Collectors.toList());
  }

  public void stop() {
    if (playback != null) {
      // Keeps the stopped-at position so the next play resumes from there.
      position = playback.getPosition();
      halt();
    }
    refresh();
  }

  private void play() {
    // A new thread is needed each time, because a Thread cannot be started twice.
    playback = new Playback(file, position);
    playback.start();
    getPlayPauseAction().putValue(Action.SMALL_ICON, PAUSE_ICON);
    timer.start();
  }

  private void halt() {
    if (playback != null) {
      // Clearing playback before the thread ends makes finished ignore that thread's report.
      playback.halt();
      playback = null;
      getPlayPauseAction().putValue(Action.SMALL_ICON, PLAY_ICON);
      timer.stop();
    }
  }

  private void finished(Playback finished) {
    // Ignores reports from threads already halted or replaced by a seek.
    if (playback == finished) {
      // The frame-counted position can pass the length read by mp3agic, so it is capped.
      position = (int) Math.min(finished.getPosition(), length);
      halt();
      refresh();
    }
  }

  private void refresh() {
    int current = getCurrentPosition();
    // Skips updates while the user drags, so the timer does not pull the knob away from the mouse.
    if (!slider.getValueIsAdjusting()) {
      refreshing = true;
      slider.setValue(current);
      refreshing = false;
      showTime(current);
    }
  }

  private void showTime(int millis) {
    timeLabel.setText(FileUtilities.timeFromTag(millis) + " / " + FileUtilities.timeFromTag((int) Math.max(0, length)));
  }

  /** The start of the next chapter after the position, -1 when none, or of the previous one, 0 when none. */
  private int findChapter(int from, boolean next) {
    // Example with starts 0, 60000 and 120000: from 60500, next gives 120000. Previous gives 0,
    // because 60000 is not below 59500. From 62000, previous gives 60000.
    int found = next ? -1 : 0;
    for (int start : chapterStarts) {
      if (next && start > from) {
        return start;
      }
      if (!next && start < from - PREVIOUS_MILLIS) {
        found = start;
      }
    }
    return found;
  }

  private Action createAction(String icon, String description, Runnable task) {
    Action action =
        new AbstractAction("", createIcon(icon)) {

          @Override
          public void actionPerformed(ActionEvent e) {
            task.run();
          }
        };
    action.putValue(Action.SHORT_DESCRIPTION, description);
    return action;
  }

  public Action getPreviousAction() {
    if (previousAction == null) {
      // Pressed just after a chapter start, this goes to the chapter before; later in a chapter,
      // it goes back to that chapter's start.
      previousAction = createAction("previous", "Previous chapter", () -> setCurrentPosition(findChapter(getCurrentPosition(), false)));
    }
    return previousAction;
  }

  public Action getSkipBackwardAction() {
    if (skipBackwardAction == null) {
      // Skipping below 0 or past the length is clamped by setCurrentPosition.
      skipBackwardAction = createAction("backward", "Skip backward", () -> setCurrentPosition(getCurrentPosition() - SKIP_MILLIS));
    }
    return skipBackwardAction;
  }

  public Action getPlayPauseAction() {
    if (playPauseAction == null) {
      playPauseAction =
          createAction(
              "play",
              "Play / pause",
              () -> {
                // Pausing goes through stop, so the position is kept for the next play.
                if (playback != null) {
                  stop();
                } else {
                  play();
                }
              });
    }
    return playPauseAction;
  }

  public Action getSkipForwardAction() {
    if (skipForwardAction == null) {
      skipForwardAction = createAction("forward", "Skip forward", () -> setCurrentPosition(getCurrentPosition() + SKIP_MILLIS));
    }
    return skipForwardAction;
  }

  public Action getNextAction() {
    if (nextAction == null) {
      nextAction =
          createAction(
              "next",
              "Next chapter",
              () -> {
                int start = findChapter(getCurrentPosition(), true);
                // -1 means no later chapter, so the button does nothing.
                if (start >= 0) {
                  setCurrentPosition(start);
                }
              });
    }
    return nextAction;
  }

  /** Decodes the MP3 from a position and writes its samples to the sound device. */
  private class Playback extends Thread {

    /** How far the written audio may run ahead of the clock (ALSA's null device takes it at once). */
    private static final int LEAD_MILLIS = 200;

    private final File file;
    private final int from;
    private volatile boolean running = true;
    private volatile SourceDataLine line;
    /**
     * Time of the first decoded frame, at or before from; the line clock counts from here.
     */
    private volatile int start;
    /**
     * Set once in finally, so getPosition stays valid after the line closes.
     */
    private volatile int end = -1;

    Playback(File file, int from) {
      super("MP3 player");
      setDaemon(true);
      this.file = file;
      this.from = from;
      this.start = from;
    }

    int getPosition() {
      if (end >= 0) {
        return end;
      }
      SourceDataLine current = line;
      // Before the line opens this reports the seek start; afterwards it adds the frames the
      // device has played.
      return current == null ? start : start + (int) (current.getMicrosecondPosition() / 1000);
    }

    void halt() {
      // The flag ends both loops, the interrupt breaks a pending sleep, and stopping and flushing
      // the line discards buffered audio so a blocked write returns.
      running = false;
      interrupt();
      SourceDataLine current = line;
      if (current != null) {
        current.stop();
        current.flush();
      }
    }

    @Override
    public void run() {
      try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        // seek: skip the frames before the position
        float millis = 0;
        Header header = bitstream.readFrame();
        // Skips whole frames only. With 26 ms frames and from = 5000, 192 frames (4992 ms) are
        // skipped, since one more would reach 5018, so start becomes 4992.
        while (running && header != null && millis + header.ms_per_frame() <= from) {
          millis += header.ms_per_frame();
          bitstream.closeFrame();
          header = bitstream.readFrame();
        }
        start = (int) millis;
        float written = 0;
        long begin = System.nanoTime();
        while (running && header != null) {
          SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
          if (line == null) {
            // Signed 16-bit little-endian PCM, matching the byte packing below; the rate and
            // channel count come from the first decoded frame.
            AudioFormat format = new AudioFormat(output.getSampleFrequency(), 16, output.getChannelCount(), true, false);
            SourceDataLine opened = AudioSystem.getSourceDataLine(format);
            opened.open(format);
            opened.start();
            line = opened;
          }
          short[] samples = output.getBuffer();
          byte[] bytes = new byte[output.getBufferLength() * 2];
          for (int i = 0; i < output.getBufferLength(); i++) {
            // Low byte first, then the high byte, for little-endian order.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
          }
          line.write(bytes, 0, bytes.length);
          written += header.ms_per_frame();
          bitstream.closeFrame();
          // Example: after 1000 ms of audio written and 700 ms elapsed, ahead is 1000 - 700 - 200
          // = 100, so the thread sleeps 100 ms.
          long ahead = (long) written - (System.nanoTime() - begin) / 1000000 - LEAD_MILLIS;
          if (ahead > 0) {
            Thread.sleep(ahead);
          }
          header = bitstream.readFrame();
        }
        // Only a natural end drains, so the last buffered audio plays out; after halt the data is
        // discarded instead.
        if (running && line != null) {
          line.drain();
        }
      } catch (InterruptedException e) {
        // halted
      } catch (Exception e) {
        LOG.log(Level.WARNING, "Cannot play " + file, e);
      } finally {
        // Taken before close, while the line's clock still counts the played audio.
        end = getPosition();
        if (line != null) {
          line.close();
        }
        // Hands the result back to the event thread, where the panel's state is changed.
        SwingUtilities.invokeLater(() -> finished(this));
      }
    }
  }
}
