/*
 * Renders a video for an MP3 file and its chapter entity through a VideoProcessor. The processor
 * is set up with the video size, the FFmpeg executable, a config file path and a fresh temporary
 * working directory, then given normalization options derived from the worker's parameters and the
 * MP3's channel layout.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoParameters;
import pl.kl.tools.podcast.video.VideoProcessor;
import pl.kl.tools.podcast.video.VideoProcessorListener;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

public class VideoCreatorWorker extends AbstractWorker<File> {
    private File mp3File;
    private ChapterEntity entity;
    private File outputFile;
    private VideoProcessorListener videoListener;
    private VideoParameters videoParameters;

    public VideoCreatorWorker(WorkerListener<File> listener, File mp3File, ChapterEntity entity, File outputFile, VideoParameters parameters) {
        super(listener);
        this.videoParameters = parameters;
        this.mp3File = mp3File;
        this.entity = entity;
        this.outputFile = outputFile;
        // Passes processor messages on to the worker listener; errors are dropped and cancelled
        // always returns false.
        this.videoListener = new VideoProcessorListener() {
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
        VideoProcessor processor = new VideoProcessor();
        File configFile = new File(VideoUtils.CONFIG_FILE_PATH);
        File ffmpegFile = VideoUtils.checkFFMPEGFile();
        // A new temporary directory on each run, used as the processor's output directory.
        File outputDir = Files.createTempDirectory("ccvideo").toFile();
        processor.addListener(videoListener);
        processor.setVideoHeight(videoParameters.getHeight());
        processor.setVideoWidth(videoParameters.getWidth());
        processor.setFfmpegFile(ffmpegFile);
        processor.setConfigFile(configFile);
        processor.setOutputDir(outputDir);
        processor.process(mp3File, entity, createNormalizationFromMp3(), outputFile);
        // The caller's output path is returned as the result once processing completes.
        return outputFile;
    }

    /**
     * Normalization is switched on or off by the video parameters; stereo files also get a target
     * of -16 LUFS, others keep the default from NormalizationOptions.
     */
    private NormalizationOptions createNormalizationFromMp3() throws IOException {
        NormalizationOptions options = new NormalizationOptions("", videoParameters.isUseNormalization());
        if(VideoUtils.isStereoFile(mp3File)) {
            options.setLufs(-16d);
        }
        return options;
    }
}
