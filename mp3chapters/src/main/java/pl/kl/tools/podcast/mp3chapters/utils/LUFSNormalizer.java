/*
 * Measures and then normalizes the loudness of an MP3 with ffmpeg's loudnorm filter, run in two
 * passes. getLoudnessInfo runs a measuring pass that discards the audio, collects ffmpeg's
 * combined output and reads the measured input values from the last JSON block into a
 * NormalizationOptions. normalize first reads the MP3 channel mode with mp3agic to decide on
 * dual_mono, then takes that measurement and runs a second ffmpeg command that feeds the target
 * and measured values back to loudnorm and writes a new file. Both passes go through
 * runAndGetOutput, which passes each output line to the optional listener and lets it cancel the
 * process.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class LUFSNormalizer {
    private Logger log = Logger.getLogger(LUFSNormalizer.class.getName());

    /**
     * Path of the ffmpeg executable, placed as the first argument of both command lines.
     */
    private File ffmpeg;
    private ExternalProcessListener listener;

    /**
     * Rejects a null or missing executable; setFfmpeg called later does no such check.
     */
    public LUFSNormalizer(File ffmpeg) {
        if(ffmpeg!=null && ffmpeg.exists()) {
            setFfmpeg(ffmpeg);
        } else {
            throw new IllegalArgumentException("There is no valid (existing) ffmpeg application!");
        }
    }

    public File getFfmpeg() {
        return ffmpeg;
    }

    public void setFfmpeg(File ffmpeg) {
        this.ffmpeg = ffmpeg;
    }

    public ExternalProcessListener getListener() {
        return listener;
    }

    public void setListener(ExternalProcessListener listener) {
        this.listener = listener;
    }

    /**
     * The returned object holds the file's measured values (input_i, input_lra, input_thresh,
     * input_tp), not targets. JSON parse errors are wrapped in an IOException, and output with no
     * JSON block fails in extractJSON.
     */
    public NormalizationOptions getLoudnessInfo(File mp3File) throws IOException {
        log.info(String.format("Checking loudness information of %s",mp3File.getAbsolutePath()));
        String[] firstPassParams = createFirstPassParameters(mp3File);
        String output = runAndGetOutput(firstPassParams);
        try {
            return parseJSON(output);
        } catch (ParseException e) {
            throw new IOException(String.format("Cannot normalize file %s\n%s",mp3File.getAbsolutePath(),e.getMessage()));
        }
    }

    /**
     * Steps run in order: read the channel mode, measure the source, build the second-pass
     * arguments from the targets and measurements, then run ffmpeg. Because of -y, an existing
     * target file is overwritten.
     */
    public void normalize(File mp3SourceFile, File mp3targetFile, NormalizationOptions options) throws IOException {
        long start = System.currentTimeMillis();
        log.info(String.format("Normalize file %s with parameters: %s",mp3SourceFile.getAbsolutePath(),options));
        boolean mono = false;
        try {
            Mp3File mp3 = new Mp3File(mp3SourceFile);
            String channelMode = mp3.getChannelMode();
            // Only these two mp3agic mode strings add dual_mono to the filter; stereo and joint
            // stereo leave it off.
            mono = "Mono".equals(channelMode) || "Dual mono".equals(channelMode);
        } catch (UnsupportedTagException| InvalidDataException e) {
            throw new IOException(String.format("Cannot read data from %s file",mp3SourceFile.getAbsolutePath()),e);
        }
        NormalizationOptions fromFile = getLoudnessInfo(mp3SourceFile);
        // lower the target true peak by 0.2 dB for this run only
        Double targetTp = options.getTp();
        options.setTp(targetTp - 0.2);
        String[] secondPassParams = createSecondPassParams(mp3SourceFile, mp3targetFile, options, fromFile, mono);
        options.setTp(targetTp);
        runAndGetOutput(secondPassParams);
        long end = System.currentTimeMillis();
        log.info(String.format("Normalization of file %s finished in %d seconds", mp3SourceFile, (end-start)/1000));
    }

    /**
     * loudnorm prints its numbers as JSON strings, hence the String casts and parseDouble. A
     * missing key gives null, and parseDouble(null) throws a NullPointerException.
     */
    private NormalizationOptions parseJSON(String output) throws ParseException, IOException {
        String jsonData = extractJSON(output);
        JSONParser parser = new JSONParser();
        JSONObject object = (JSONObject) parser.parse(jsonData);
        NormalizationOptions profile = new NormalizationOptions("");
        profile.setLufs(Double.parseDouble((String) object.get("input_i")));
        profile.setLra(Double.parseDouble((String) object.get("input_lra")));
        profile.setThreshold(Double.parseDouble((String) object.get("input_thresh")));
        profile.setTp(Double.parseDouble((String) object.get("input_tp")));
        log.info(String.format("Loudness information parsed: %s",profile.toString()));
        return profile;
    }

    /**
     * Uses the last opening and closing braces because the loudnorm block is printed at the end,
     * after ffmpeg's other log lines. If either brace is missing, or the last closing brace comes
     * before the last opening one, an IOException is thrown.
     */
    private String extractJSON(String output) throws IOException {
        int beginBracket = output.lastIndexOf("{");
        int endBracket = output.lastIndexOf("}");
        if(endBracket>beginBracket && beginBracket>-1) {
            return output.substring(beginBracket,endBracket+1);
        } else {
            throw new IOException("There is no JSON data.");
        }
    }

    /**
     * Measuring pass: print_format=json makes loudnorm report its measurements, and the null muxer
     * with output "-" discards the audio so no file is written.
     */
    private String[] createFirstPassParameters(File mp3SourceFile) {
        List<String> args = new ArrayList<>();
        args.add(getFfmpeg().getAbsolutePath());
        args.add("-y");
        args.add("-i");
        args.add(mp3SourceFile.getAbsolutePath());
        args.add("-af");
        args.add("loudnorm=print_format=json");
        args.add("-f");
        args.add("null");
        args.add("-");
        return args.toArray(new String[args.size()]);
    }

    /**
     * Builds the applying pass from the targets in options and the measured values in fromFile,
     * with offset=0 and linear=true. Locale.ENGLISH keeps a decimal point, as in I=-16.00, because
     * a locale comma would be read as ffmpeg's filter separator. The result is encoded at 320k.
     */
    private String[] createSecondPassParams(File mp3SourceFile, File mp3targetFile, NormalizationOptions options, NormalizationOptions fromFile, boolean mono) {
        List<String> args = new ArrayList<>();
        args.add(getFfmpeg().getAbsolutePath());
        args.add("-y");
        args.add("-i");
        args.add(mp3SourceFile.getAbsolutePath());
        args.add("-af");
        String filter = String.format(Locale.ENGLISH,"loudnorm=I=%.2f:LRA=%.2f:tp=%.2f:measured_I=%.2f:measured_LRA=%.2f:measured_TP=%.2f:measured_thresh=%.2f:offset=0:linear=true",options.getLufs(),options.getLra(),options.getTp(),fromFile.getLufs(),fromFile.getLra(),fromFile.getTp(),fromFile.getThreshold());
        if(mono) {
            filter+=":dual_mono=true";
        }
        args.add(filter);
        args.add("-b:a");
        args.add("320k");
        args.add(mp3targetFile.getAbsolutePath());
        return args.toArray(new String[args.size()]);
    }

    /**
     * stderr is merged into stdout because ffmpeg writes its log there. Lines are read until end
     * of stream and joined without separators, so the returned text is a single line. A nonzero
     * exit code becomes an IOException.
     */
    private String runAndGetOutput(String[] args) throws IOException {
        log.info("Normalization arguments: "+ Arrays.toString(args));
        StringBuilder buffer = new StringBuilder();
        ProcessBuilder pb = new ProcessBuilder(args);
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        InputStream is = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line;
        // Stays -1 until the process reports a code.
        int exit = -1;
        try (br) {
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                if (getListener() != null) {
                    getListener().message(line);
                }
                try {
                    // exitValue throws while the process is still running, so the catch branch is
                    // where a cancel request from the listener is checked, once per output line.
                    exit = proc.exitValue();
                    if (exit == 0) {
                        log.info("Process finished.");
                    }
                } catch (IllegalThreadStateException t) {
                    if ( getListener()!= null && getListener().cancelled() ) {
                        log.warning("Normalization process terminated.");
                        getListener().message("Process terminated.");
                        proc.destroy();
                    }
                }
            }
            // After the stream ends, waitFor supplies the final exit code.
            exit = proc.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the interruption in an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Normalization process interrupted", e);
        } finally {
            // Runs on every path, so an exception while reading still ends the process.
            proc.destroy();
        }
        if (exit != 0) {
            throw new IOException(String.format("Normalization process failed with exit code %d", exit));
        }
        return buffer.toString();
    }

    /**
     * Manual run that normalizes one file to -16 LUFS with a -1.0 dB true peak and prints ffmpeg
     * output to the console.
     */
    public static void main(String[] args) throws IOException {
        LUFSNormalizer normalizer = new LUFSNormalizer(new File("f:\\games\\sound\\ffmpeg.exe"));
        normalizer.setListener(createSystemOutListener());
        NormalizationOptions options = new NormalizationOptions("",true);
        options.setTp(-1.0);
        options.setLufs(-16.0);
        File mp3File = new File("f:\\games\\ffmpeg\\podcast_010049.mp3");
        File normalized = new File("f:\\games\\ffmpeg\\podcast_010049_norm.mp3");
        normalizer.normalize(mp3File,normalized,options);
    }

    /**
     * Listener that prints messages to stdout and errors to stderr, and never asks for
     * cancellation.
     */
    private static ExternalProcessListener createSystemOutListener() {
        return new ExternalProcessListener() {
            @Override
            public void message(String message) {
                System.out.println(message);
            }

            @Override
            public void error(String message, Exception e) {
                System.err.println(message);
            }

            @Override
            public boolean cancelled() {
                return false;
            }
        };
    }
}
