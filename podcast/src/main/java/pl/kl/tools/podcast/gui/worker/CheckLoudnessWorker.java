/*
 * Reports MP3 details in two stages on a background thread: first the basic file information with
 * loudness left unmeasured, then the same information again with loudness measured by a normalizer
 * that uses the FFmpeg executable.
 */
package pl.kl.tools.podcast.gui.worker;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;

import pl.kl.tools.podcast.gui.info.InfoItemUtils;
import pl.kl.tools.podcast.mp3chapters.utils.LUFSNormalizer;
import pl.kl.tools.podcast.mp3chapters.utils.NormalizationOptions;
import pl.kl.tools.podcast.video.VideoUtils;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

public class CheckLoudnessWorker extends AbstractWorker<String> {

    private File mp3File;

    public CheckLoudnessWorker(WorkerListener<String> listener, File mp3File) {
        super(listener);
        this.mp3File = mp3File;
    }

    @Override
    protected String doInBackground() throws Exception {
        Mp3File file = new Mp3File(mp3File);
        NormalizationOptions options = new NormalizationOptions("", false);
        // Published early so the listener can show the file details while the slower loudness
        // measurement runs.
        publish(InfoItemUtils.buildInfo(file, options));

        try {
            LUFSNormalizer normalizer = new LUFSNormalizer(VideoUtils.checkFFMPEGFile());
            NormalizationOptions loudnessInfo = normalizer.getLoudnessInfo(mp3File);
            return InfoItemUtils.buildInfo(file, loudnessInfo);
        } catch (IOException e) {
            return InfoItemUtils.buildInfo(file, null);
        }
    }

}
