/*
 * Runs an external speech-to-text executable on an MP3 file and returns the SRT subtitle file it
 * writes next to the input. The command is the executable path, the model, comma-separated extra
 * parameters from saved settings and the input path; each output line is streamed to the listener
 * as it arrives, and the run fails if the exit code is non-zero or the expected file is missing.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.kl.tools.podcast.mp3chapters.utils.ExternalProcessListener;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.RecentFileManager;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleUtils;

public class TranscriptionWorker extends AbstractWorker<File> {

    private File mp3File;
    private String whisperModel;
    private File whisperFile;
    private ExternalProcessListener transcriptionListener;


    public TranscriptionWorker(WorkerListener<File> listener, File mp3File, File whisperFile, String whisperModel) {
        super(listener);
        this.mp3File = mp3File;
        this.whisperFile = whisperFile;
        this.whisperModel = whisperModel;
        // Forwards process messages to the worker listener; errors are dropped and it never
        // reports cancellation.
        this.transcriptionListener = new ExternalProcessListener() {
            @Override
            public void message(String message) {
                listener.message(message);
            }

            public void error(String message, Exception e) {

            }

            public boolean cancelled() {
                return false;
            }
        };
    }

    @Override
    protected File doInBackground() throws Exception {
        long startTime = System.currentTimeMillis();
        // Stored as one comma-separated string; the default "-l,pl" becomes the two arguments -l
        // and pl.
        String parameters = RecentFileManager.getInstance().getValue("whisper.main.params", "-l,pl");
        List<String> params = new ArrayList<>();
        params.add(whisperFile.getAbsolutePath());
        params.add("-m");
        params.add(whisperModel);
        params.addAll(Arrays.asList(parameters.split(",")));
        params.add("-osrt");
        params.add(mp3File.getAbsolutePath());
        getListener().message("Used parameters: " + params);
        StringBuilder buffer = new StringBuilder();
        ProcessBuilder pb = new ProcessBuilder(params.toArray(new String[params.size()]));
        // Merging stderr into stdout lets one reader drain all output, so the process cannot stall
        // on a full error pipe.
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        InputStream is = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        String line;
        int exit = -1;
        try (br) {
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                getListener().message(line);
                try {
                    exit = proc.exitValue();
                } catch(IllegalThreadStateException ex) {
                    //ok
                }
            }
            // waitFor gives the final exit code after the output ends, replacing any value read
            // inside the loop.
            exit = proc.waitFor();
        } finally {
            // Runs even when reading fails, so the child process does not outlive the worker.
            proc.destroy();
        }
        // Expected output is the input path with a trailing .mp3 swapped for .srt, ignoring case;
        // e.g. /rec/Talk.MP3 gives /rec/Talk.srt.
        File outFile = new File(mp3File.getAbsolutePath().replaceFirst("(?i)\\.mp3$", ".srt"));
        long endTime = System.currentTimeMillis();
        String length = SubtitleUtils.millisToTimestamp(endTime - startTime);
        getListener().message("\nDone in " + length);
        if (exit != 0) {
            throw new IOException(String.format("Whisper failed with exit code %d", exit));
        }
        if(outFile.exists()) {
            return outFile;
        } else {
            throw new IOException(String.format("Output file %s does not exist!", outFile.getAbsolutePath()));
        }
    }
}
