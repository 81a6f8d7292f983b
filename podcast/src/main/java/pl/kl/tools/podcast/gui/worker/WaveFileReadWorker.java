/*
 * Extracts chapters from a WAV file on a background thread with a WaveAdapter and hands the
 * chapter list to the worker listener as the result.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.WaveAdapter;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;

public class WaveFileReadWorker extends AbstractWorker<List<Chapter>> {

    private File wavFile;

    public WaveFileReadWorker(WorkerListener<List<Chapter>> listener, File file) {
        super(listener);
        this.wavFile = file;
    }

    @Override
    protected List<Chapter> doInBackground() throws Exception {
        // A fresh adapter is created for each run.
        WaveAdapter adapter = new WaveAdapter();
        return adapter.extractChapters(wavFile);
    }
}
