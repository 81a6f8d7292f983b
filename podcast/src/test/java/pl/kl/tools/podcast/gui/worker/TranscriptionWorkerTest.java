/*
 * Runs the transcription worker with the whisper program and model named in a settings file
 * written to the temp folder, feeding it speech synthesised with espeak-ng and ffmpeg. The
 * settings are swapped in once before all tests and restored after them, so both tests read the
 * same path and model through TranscriptionUtils. One test checks the subtitles written for real
 * speech. The other checks which file counts as the result for an upper-case name, and that a
 * failing run raises an error.
 */
package pl.kl.tools.podcast.gui.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.kl.tools.podcast.TestSupport.run;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.FutureListener;
import pl.kl.tools.podcast.SettingsFile;
import pl.kl.tools.podcast.gui.utils.TranscriptionUtils;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleUtils;

/** Create subtitles file (G14) with the settings pointing at the Whisper stand-in. */
class TranscriptionWorkerTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void pointSettingsAtStandIn() throws Exception {
        // The program path is resolved against the working folder before it is stored.
        SettingsFile.use(dir.resolve("settings.properties"),
                "whisper.path=" + new File("../stubs/whisper/whisper").getAbsolutePath(),
                "whisper.model=/usr/share/pocketsphinx/model/en-us/en-us");
    }

    @AfterAll
    static void restoreSettings() throws Exception {
        // Puts back the settings in use before this class, so later test classes are unaffected.
        SettingsFile.restore();
    }

    /**
     * Waits up to 120 s for the worker's file. A worker failure comes out of get as an
     * ExecutionException.
     */
    private static File transcribe(File mp3, String model) throws Exception {
        FutureListener<File> listener = new FutureListener<>();
        new TranscriptionWorker(listener, mp3, new File(TranscriptionUtils.getWhisperPath()), model).execute();
        return listener.get(120, TimeUnit.SECONDS);
    }

    @Test
    void whisperWritesTimedSubtitlesBesideTheMp3() throws Exception {
        assertTrue(TranscriptionUtils.isWhisperAvailable());
        String wav = dir.resolve("episode.wav").toString();
        File mp3 = dir.resolve("episode.mp3").toFile();
        // espeak-ng writes the spoken sentence to a WAV file at 140 words a minute. ffmpeg then
        // encodes it, choosing MP3 from the .mp3 name.
        run("espeak-ng", "-s", "140", "-w", wav, "hello world, this is the first part. and now the second part of the show.");
        run("ffmpeg", "-v", "error", "-i", wav, mp3.getPath());

        File srt = transcribe(mp3, TranscriptionUtils.getWhisperModel());
        // The subtitles sit beside the MP3 with the same base name.
        assertEquals(dir.resolve("episode.srt").toFile(), srt);
        List<SubtitleEntry> entries = SubtitleUtils.readSubtitles(srt);
        assertFalse(entries.isEmpty());
        // Every cue must have a positive duration and some text.
        for (SubtitleEntry entry : entries) {
            assertTrue(entry.getStartTime() < entry.getEndTime());
            assertFalse(entry.getContent().isBlank());
        }
    }

    @Test
    void resultIsTheSubtitlesThisRunWrote() throws Exception {
        File upperCase = dir.resolve("SILENCE.MP3").toFile();
        // Makes one second of silence from ffmpeg's anullsrc source.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "anullsrc=d=1", upperCase.getPath());
        // The upper-case .MP3 ending is replaced with .srt, giving SILENCE.srt.
        assertEquals(dir.resolve("SILENCE.srt").toFile(), transcribe(upperCase, TranscriptionUtils.getWhisperModel()));

        // a failed run is an error, even beside subtitles of an earlier run
        File mp3 = Files.createFile(dir.resolve("empty.mp3")).toFile();
        // An older empty.srt already exists, so a worker that returned any .srt beside the MP3
        // would pass. The run must fail instead.
        Files.createFile(dir.resolve("empty.srt"));
        // The missing model makes the program exit with code 1, which the worker reports as an
        // IOException inside the ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class, () -> transcribe(mp3, "missing-model.bin"));
        assertInstanceOf(IOException.class, e.getCause());
        assertTrue(e.getCause().getMessage().contains("exit code 1"), e.getCause().getMessage());
    }
}
