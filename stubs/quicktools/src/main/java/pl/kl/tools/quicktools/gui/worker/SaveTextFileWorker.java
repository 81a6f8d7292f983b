// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): writes a text file in the background.
package pl.kl.tools.quicktools.gui.worker;

import java.io.File;

import pl.kl.tools.quicktools.utils.FileUtilities;

public class SaveTextFileWorker extends AbstractWorker<File> {

    private final File file;
    private final String content;

    public SaveTextFileWorker(WorkerListener<File> listener, File file, String content) {
        super(listener);
        this.file = file;
        this.content = content;
    }

    @Override
    protected File doInBackground() throws Exception {
        FileUtilities.writeTextFile(file, content);
        return file;
    }
}
