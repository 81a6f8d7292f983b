// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): reads an image file in the background.
package pl.kl.tools.quicktools.gui.worker;

import java.io.File;

import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class LoadImageWorker extends AbstractWorker<ImageData> {

    private final File file;

    public LoadImageWorker(WorkerListener<ImageData> listener, File file) {
        super(listener);
        this.file = file;
    }

    @Override
    protected ImageData doInBackground() throws Exception {
        return FileUtilities.readImage(file.getAbsolutePath());
    }
}
