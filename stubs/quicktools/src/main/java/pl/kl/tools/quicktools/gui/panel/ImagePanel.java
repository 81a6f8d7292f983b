// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): a panel showing one image.
package pl.kl.tools.quicktools.gui.panel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import pl.kl.tools.quicktools.gui.GUIUtils;

/**
 * Paints the image (scaled to fit and centred when auto-resizeable), or the empty text when there is none.
 * Fields stay private: subclasses are anonymous classes using names of their enclosing classes.
 */
public class ImagePanel extends JPanel {

    private static final Logger LOG = Logger.getLogger(ImagePanel.class.getName());

    private final String textWhenEmpty;
    private BufferedImage image;
    private boolean autoResizeable = true;

    public ImagePanel() {
        this("");
    }

    public ImagePanel(String textWhenEmpty) {
        this.textWhenEmpty = textWhenEmpty;
    }

    /** Shows the decoded bytes of the data, or its file when there are none; null clears the panel. */
    public void loadImage(ImageData data) {
        BufferedImage loaded = null;
        if (data != null && data.getData() != null) {
            loaded = GUIUtils.createImageFromBytes(data.getData());
        } else if (data != null && data.getFileName() != null) {
            try {
                loaded = ImageIO.read(new File(data.getFileName()));
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Cannot read image " + data.getFileName(), e);
            }
        }
        setImage(loaded);
    }

    public void clear() {
        setImage(null);
    }

    public BufferedImage getImage() {
        return image;
    }

    public void setImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    public void setAutoResizeable(boolean autoResizeable) {
        this.autoResizeable = autoResizeable;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            int textWidth = g.getFontMetrics().stringWidth(textWhenEmpty);
            g.drawString(textWhenEmpty, (getWidth() - textWidth) / 2, getHeight() / 2);
            return;
        }
        double scale = autoResizeable
                ? Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight()) : 1;
        int width = (int) (image.getWidth() * scale);
        int height = (int) (image.getHeight() * scale);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
    }
}
