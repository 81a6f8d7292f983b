// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): saves an image as JPEG in the background.
package pl.kl.tools.quicktools.gui.worker;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SaveImageWorker extends AbstractWorker<File> {

    private final File file;
    private final BufferedImage image;

    public SaveImageWorker(WorkerListener<File> listener, File file, BufferedImage image) {
        super(listener);
        this.file = file;
        this.image = image;
    }

    @Override
    protected File doInBackground() throws Exception {
        // JPEG has no alpha channel
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        if (!ImageIO.write(rgb, "jpg", file)) {
            throw new IOException("No JPEG writer for " + file.getAbsolutePath());
        }
        return file;
    }
}
