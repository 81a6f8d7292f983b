/*
 * Checks playback, seeking, skips and chapter jumps of the player panel against a six second sine
 * MP3 that ffmpeg makes once for the class. The timing checks sleep in real time and allow a
 * margin, so they depend on audio actually playing. All calls that change the panel go through
 * onEdt, while positions are read from the test thread.
 */
package pl.kl.tools.podcast.player.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.kl.tools.podcast.TestSupport.chapter;
import static pl.kl.tools.podcast.TestSupport.onEdt;
import static pl.kl.tools.podcast.TestSupport.run;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
    // -y overwrites an existing file. lavfi's sine source gives 6 s of tone, encoded with LAME.
    run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=d=6", "-c:a", "libmp3lame", file.getPath());
    return file;
  }

  /**
   * Each test gets a fresh panel with the shared MP3 loaded.
   */
  static PlayerPanel createPlayer() throws Exception {
    return onEdt(
        () -> {
          PlayerPanel player = new PlayerPanel();
          player.updateFile(mp3);
          return player;
        });
  }

  @Test
  void playsInRealTimeFromThePositionAndSeeks() throws Exception {
    PlayerPanel player = createPlayer();
    // MP3 framing makes the length only close to 6000 ms, hence the 100 ms margin.
    assertEquals(6000, player.getMp3LengthInMillis(), 100);

    onEdt(() -> player.setCurrentPosition(2000));
    onEdt(() -> player.getPlayPauseAction().actionPerformed(null));
    Thread.sleep(1000);
    // Playing for 1 s from 2000 should reach about 3000. The 400 ms margin covers start-up and
    // line latency.
    assertEquals(3000, player.getCurrentPosition(), 400);

    // seeking while playing continues from the new position
    onEdt(() -> player.setCurrentPosition(500));
    Thread.sleep(1000);
    assertEquals(1500, player.getCurrentPosition(), 400);

    // pause keeps the position
    onEdt(() -> player.getPlayPauseAction().actionPerformed(null));
    int paused = player.getCurrentPosition();
    Thread.sleep(300);
    // While paused, the position must not move at all.
    assertEquals(paused, player.getCurrentPosition());

    // the skips stay within the file
    onEdt(() -> player.setCurrentPosition(500));
    onEdt(() -> player.getSkipForwardAction().actionPerformed(null));
    // One skip forward from 500 gives 5500, a 5000 ms step. The next step would pass 6000, so it
    // stops at the length.
    assertEquals(5500, player.getCurrentPosition());
    onEdt(() -> player.getSkipForwardAction().actionPerformed(null));
    assertEquals(player.getMp3LengthInMillis(), player.getCurrentPosition());
    onEdt(() -> player.setCurrentPosition(3000));
    onEdt(() -> player.getSkipBackwardAction().actionPerformed(null));
    // From 3000, a backward step would go below 0, so it stops at 0.
    assertEquals(0, player.getCurrentPosition());

    // playing to the end stops there
    onEdt(() -> player.setCurrentPosition(5500));
    onEdt(() -> player.getPlayPauseAction().actionPerformed(null));
    Thread.sleep(1500);
    // From 5500 the file ends after about 500 ms. 1500 ms later the position sits at the length
    // and stays there.
    assertEquals(player.getMp3LengthInMillis(), player.getCurrentPosition(), 200);
    int end = player.getCurrentPosition();
    Thread.sleep(300);
    assertEquals(end, player.getCurrentPosition());

    onEdt(() -> player.updateFile(null));
    // With no file, the length is negative and the position resets to 0.
    assertTrue(player.getMp3LengthInMillis() < 0);
    assertEquals(0, player.getCurrentPosition());
  }

  @Test
  void jumpsToTheNextAndPreviousChapter() throws Exception {
    PlayerPanel player = createPlayer();
    List<Chapter> chapters = new ArrayList<>();
    for (int start : new int[] {1000, 3000, 4500}) {
      // Only the start times matter here, so the titles are null.
      chapters.add(chapter(start, null));
    }
    onEdt(() -> player.updateChapters(chapters));

    // Each row is from, next, previous. Next goes to the first start after the position, or stays
    // put past the last start. Previous from 3500, which is 500 ms into the chapter at 3000, goes
    // back to 1000. From 4200, 1200 ms into that chapter, it returns to 3000, and from 0 it stays
    // at 0.
    int[][] fromNextPrevious = {{0, 1000, 0}, {2500, 3000, 1000}, {3500, 4500, 1000}, {4200, 4500, 3000}, {5800, 5800, 4500}};
    for (int[] expected : fromNextPrevious) {
      onEdt(() -> player.setCurrentPosition(expected[0]));
      onEdt(() -> player.getNextAction().actionPerformed(null));
      assertEquals(expected[1], player.getCurrentPosition(), "next from " + expected[0]);
      // The position is set again before previous, so next's move does not affect it.
      onEdt(() -> player.setCurrentPosition(expected[0]));
      onEdt(() -> player.getPreviousAction().actionPerformed(null));
      assertEquals(expected[2], player.getCurrentPosition(), "previous from " + expected[0]);
    }
  }
}
