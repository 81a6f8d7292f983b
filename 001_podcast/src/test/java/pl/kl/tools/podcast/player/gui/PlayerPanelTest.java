package pl.kl.tools.podcast.player.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.mp3chapters.Chapter;

/** Needs ffmpeg and an audio line (ALSA_CONFIG_PATH with stubs/alsa/asound.conf on a machine without a sound card). */
class PlayerPanelTest {

  @TempDir static Path dir;
  static File mp3;

  @BeforeAll
  static void createMp3() throws Exception {
    mp3 = createMp3(dir);
  }

  /** A 6 s sine MP3 made with ffmpeg. */
  static File createMp3(Path dir) throws Exception {
    File file = dir.resolve("sine.mp3").toFile();
    Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=d=6", "-c:a", "libmp3lame", file.getPath()).inheritIO().start();
    assertEquals(0, ffmpeg.waitFor());
    return file;
  }

  static <T> T onEdt(Callable<T> task) throws Exception {
    AtomicReference<T> result = new AtomicReference<>();
    SwingUtilities.invokeAndWait(
        () -> {
          try {
            result.set(task.call());
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
        });
    return result.get();
  }

  static PlayerPanel createPlayer() throws Exception {
    return onEdt(
        () -> {
          PlayerPanel player = new PlayerPanel();
          player.updateFile(mp3);
          return player;
        });
  }

  static void run(Runnable task) throws Exception {
    onEdt(() -> { task.run(); return null; });
  }

  @Test
  void playsInRealTimeFromThePositionAndSeeks() throws Exception {
    PlayerPanel player = createPlayer();
    assertEquals(6000, player.getMp3LengthInMillis(), 100);

    run(() -> player.setCurrentPosition(2000));
    run(() -> player.getPlayPauseAction().actionPerformed(null));
    Thread.sleep(1000);
    assertEquals(3000, player.getCurrentPosition(), 400);

    // seeking while playing continues from the new position
    run(() -> player.setCurrentPosition(500));
    Thread.sleep(1000);
    assertEquals(1500, player.getCurrentPosition(), 400);

    // pause keeps the position
    run(() -> player.getPlayPauseAction().actionPerformed(null));
    int paused = player.getCurrentPosition();
    Thread.sleep(300);
    assertEquals(paused, player.getCurrentPosition());

    // the skips stay within the file
    run(() -> player.setCurrentPosition(500));
    run(() -> player.getSkipForwardAction().actionPerformed(null));
    assertEquals(5500, player.getCurrentPosition());
    run(() -> player.getSkipForwardAction().actionPerformed(null));
    assertEquals(player.getMp3LengthInMillis(), player.getCurrentPosition());
    run(() -> player.setCurrentPosition(3000));
    run(() -> player.getSkipBackwardAction().actionPerformed(null));
    assertEquals(0, player.getCurrentPosition());

    // playing to the end stops there
    run(() -> player.setCurrentPosition(5500));
    run(() -> player.getPlayPauseAction().actionPerformed(null));
    Thread.sleep(1500);
    assertEquals(player.getMp3LengthInMillis(), player.getCurrentPosition(), 200);
    int end = player.getCurrentPosition();
    Thread.sleep(300);
    assertEquals(end, player.getCurrentPosition());

    run(() -> player.updateFile(null));
    assertTrue(player.getMp3LengthInMillis() < 0);
    assertEquals(0, player.getCurrentPosition());
  }

  @Test
  void jumpsToTheNextAndPreviousChapter() throws Exception {
    PlayerPanel player = createPlayer();
    List<Chapter> chapters = new ArrayList<>();
    for (int start : new int[] {1000, 3000, 4500}) {
      Chapter chapter = new Chapter();
      chapter.setStartTime(start);
      chapters.add(chapter);
    }
    run(() -> player.updateChapters(chapters));

    int[][] fromNextPrevious = {{0, 1000, 0}, {2500, 3000, 1000}, {3500, 4500, 1000}, {4200, 4500, 3000}, {5800, 5800, 4500}};
    for (int[] expected : fromNextPrevious) {
      run(() -> player.setCurrentPosition(expected[0]));
      run(() -> player.getNextAction().actionPerformed(null));
      assertEquals(expected[1], player.getCurrentPosition(), "next from " + expected[0]);
      run(() -> player.setCurrentPosition(expected[0]));
      run(() -> player.getPreviousAction().actionPerformed(null));
      assertEquals(expected[2], player.getCurrentPosition(), "previous from " + expected[0]);
    }
  }
}
