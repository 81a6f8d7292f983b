// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): writes image data to their files in the background.
package pl.kl.tools.quicktools.gui.worker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.kl.tools.quicktools.gui.panel.ImageData;

public class SaveImagesWorker extends AbstractWorker<List<File>> {

    private final List<ImageData> images;

    public SaveImagesWorker(WorkerListener<List<File>> listener, List<ImageData> images) {
        super(listener);
        this.images = images;
    }

    @Override
    protected List<File> doInBackground() throws Exception {
        List<File> files = new ArrayList<>();
        for (ImageData image : images) {
            File file = new File(image.getFileName());
            Files.write(file.toPath(), image.getData());
            files.add(file);
        }
        return files;
    }
}
