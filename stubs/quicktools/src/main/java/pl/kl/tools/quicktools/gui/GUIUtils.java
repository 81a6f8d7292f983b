// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): small Swing helpers.
package pl.kl.tools.quicktools.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

public final class GUIUtils {

    private static final int DEFAULT_GAP = 8;

    private GUIUtils() {
    }

    /** A panel with the label above (or left of) the component, which fills the centre. */
    public static JComponent createLabeledComponent(String label, JComponent component, boolean labelOnTop) {
        return createLabeledComponent(label, component, labelOnTop, -1);
    }

    /** As above; a labelWidth above 0 fixes the width of the label. */
    public static JComponent createLabeledComponent(String label, JComponent component, boolean labelOnTop, int labelWidth) {
        JPanel panel = new JPanel(new BorderLayout(4, 2));
        JLabel jLabel = new JLabel(label);
        if (labelWidth > 0) {
            jLabel.setPreferredSize(new Dimension(labelWidth, jLabel.getPreferredSize().height));
        }
        panel.add(jLabel, labelOnTop ? BorderLayout.NORTH : BorderLayout.WEST);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    public static Border createEmptyBorder() {
        return createEmptyBorder(DEFAULT_GAP);
    }

    public static Border createEmptyBorder(int gap) {
        return BorderFactory.createEmptyBorder(gap, gap, gap, gap);
    }

    public static Font createMonoFont() {
        return new Font(Font.MONOSPACED, Font.PLAIN, 13);
    }

    /**
     * A chooser starting in the folder of lastPath; in a save dialog a selected name that the filter does not
     * accept gets the default extension (with its dot, e.g. ".mp3").
     */
    public static JFileChooser createFileChooser(String lastPath, FileFilter filter, boolean acceptAll, String defaultExtension) {
        JFileChooser chooser = new JFileChooser(lastPath) {
            @Override
            public void approveSelection() {
                File file = getSelectedFile();
                if (getDialogType() == SAVE_DIALOG && file != null && !filter.accept(file)) {
                    setSelectedFile(new File(file.getPath() + defaultExtension));
                }
                super.approveSelection();
            }
        };
        chooser.setFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(acceptAll);
        return chooser;
    }

    /** Binds the key to the action while the component's window has the focus. */
    public static KeyStroke installAction(JComponent component, Action action, int keyCode, int modifiers, String key) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
        component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
        component.getActionMap().put(key, action);
        return keyStroke;
    }

    public static JMenuItem buildMenu(Action action, KeyStroke keyStroke) {
        JMenuItem item = new JMenuItem(action);
        item.setAccelerator(keyStroke);
        return item;
    }

    /** Text of the key stroke, e.g. "Ctrl+Shift+S" or "F5". */
    public static String getAccelerator(KeyStroke keyStroke) {
        String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
        String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    /** The decoded image, null when the bytes are no readable image. */
    public static BufferedImage createImageFromBytes(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    /** The image scaled so that its longer side is longestSide, shrinking by halves for quality. */
    public static BufferedImage progressiveScaling(BufferedImage image, int longestSide) {
        double scale = (double) Math.max(1, longestSide) / Math.max(image.getWidth(), image.getHeight());
        int targetWidth = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int targetHeight = Math.max(1, (int) Math.round(image.getHeight() * scale));
        int type = image.getTransparency() == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage result = image;
        int width = image.getWidth();
        int height = image.getHeight();
        do {
            width = width / 2 > targetWidth ? width / 2 : targetWidth;
            height = height / 2 > targetHeight ? height / 2 : targetHeight;
            BufferedImage step = new BufferedImage(width, height, type);
            Graphics2D g = step.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(result, 0, 0, width, height, null);
            g.dispose();
            result = step;
        } while (width != targetWidth || height != targetHeight);
        return result;
    }
}
