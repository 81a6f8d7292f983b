/*
 * Reads a subtitle file into a list of entries on a background thread; SubtitleUtils does the
 * parsing and the resulting list is the worker's result for the listener.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleUtils;

public class SubtitlesReadWorker extends AbstractWorker<List<SubtitleEntry>> {

    private File file;

    public SubtitlesReadWorker(WorkerListener<List<SubtitleEntry>> listener, File file) {
        super(listener);
        this.file = file;
    }

    @Override
    protected List<SubtitleEntry> doInBackground() throws Exception {
        return SubtitleUtils.readSubtitles(file);
    }

}
