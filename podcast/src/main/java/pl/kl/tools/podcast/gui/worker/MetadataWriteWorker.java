/*
 * Writes the given metadata text to a file on a background thread and hands that same file back to
 * the listener as the result.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;

import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class MetadataWriteWorker extends AbstractWorker<File> {
    private File metadataFile;
    private String content;

    public MetadataWriteWorker(WorkerListener<File> listener, File metadataFile, String content) {
        super(listener);
        this.metadataFile = metadataFile;
        this.content = content;
    }

    @Override
    protected File doInBackground() throws Exception {
        FileUtilities.writeTextFile(metadataFile, content);
        // Returning the target tells the listener which file was written.
        return metadataFile;
    }
}
