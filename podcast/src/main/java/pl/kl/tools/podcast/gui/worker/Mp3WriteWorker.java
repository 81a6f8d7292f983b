/*
 * Writes chapters into an MP3 file, optionally normalizing loudness first. When normalization is
 * on, a normalized copy is written to a temporary file, that copy becomes the chapter source, and
 * the temporary file is removed once the target is written or the run fails. Progress and
 * cancellation go through a NormalizationProcessListener wrapping the worker listener.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import pl.kl.tools.podcast.gui.lufs.NormalizationProcessListener;
import pl.kl.tools.podcast.mp3chapters.Creator;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.utils.LUFSNormalizer;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

/**
 * Worker uzywany przy zapisie dodawania rozdzialow do pliku Mp3
 */
public class Mp3WriteWorker extends AbstractWorker<File> {

    private IChapterParseResult data;
    private File sourceMp3File;
    private File targetMp3File;
    /**
     * Never null after construction: a null argument becomes options with an empty string and
     * normalization off, so doInBackground can query it without a check.
     */
    private NormalizationOptions options;
    private NormalizationProcessListener processListener;

    public Mp3WriteWorker(WorkerListener<File> listener, File sourceMp3File, File targetMp3File, IChapterParseResult data, NormalizationOptions options) {
        super(listener);
        this.processListener = new NormalizationProcessListener<>(listener);
        this.data = data;
        this.sourceMp3File = sourceMp3File;
        this.targetMp3File = targetMp3File;
        if(options != null) {
            this.options = options;
        } else {
            this.options = new NormalizationOptions("", false);
        }
    }

    @Override
    protected File doInBackground() throws Exception {
        File tempMp3 = null;
        try {
            if(options.isNormalize()) {
                try {
                    tempMp3 = File.createTempFile("chapterscreator_", ".mp3");
                    LUFSNormalizer normalizer = new LUFSNormalizer(VideoUtils.checkFFMPEGFile());
                    normalizer.setListener(processListener);
                    normalizer.normalize(sourceMp3File, tempMp3, options);
                    // The field is repointed at the normalized copy, so the chapter step below
                    // reads from it instead of the original.
                    sourceMp3File = tempMp3;
                } catch(IOException e) {
                    // An IOException after the user cancelled is replaced by one carrying a
                    // cancellation message; otherwise the original is rethrown.
                    if(processListener.isCancelled()) {
                        throw new IOException("Process cancelled by user");
                    } else {
                        throw e;
                    }
                }
            }
            Creator creator = new Creator();
            creator.createChapters(sourceMp3File, targetMp3File, data);
            return targetMp3File;
        } finally {
            // the normalized copy is only needed to write the target
            if (tempMp3 != null) {
                Files.deleteIfExists(tempMp3.toPath());
            }
        }
    }

    /**
     * Exposes the listener handed to the normalizer, whose cancellation state decides which error
     * is raised above.
     */
    public NormalizationProcessListener getProcessListener() {
        return processListener;
    }
}
