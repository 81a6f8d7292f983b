/*
 * Writes a list of subtitle entries to a file on a background thread through SubtitleUtils.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;
import pl.kl.tools.quicktools.utils.subtitle.SubtitleUtils;

public class SubtitlesWriteWorker extends AbstractWorker<File> {

    private File file;
    private List<SubtitleEntry> subtitleEntries;

    public SubtitlesWriteWorker(WorkerListener<File> listener, File file, List<SubtitleEntry> subtitles) {
        super(listener);
        this.file = file;
        this.subtitleEntries = subtitles;
    }

    @Override
    protected File doInBackground() throws Exception {
        SubtitleUtils.writeSubtitles(file, subtitleEntries);
        // The written file is returned as the result so the listener learns where the subtitles
        // were stored.
        return file;
    }
}
