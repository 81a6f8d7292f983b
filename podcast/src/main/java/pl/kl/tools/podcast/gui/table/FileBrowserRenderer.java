package pl.kl.tools.podcast.gui.table;

import java.io.File;

import javax.swing.table.DefaultTableCellRenderer;

import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * Shows the name of a chapter's image file (the image of a chapter read from an MP3 has no file).
 */
public class FileBrowserRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        String text = "";
        String tooltip = null;
        // Null, another type, or image data with neither a file name nor data all give an empty
        // cell without a tooltip.
        if (value instanceof ImageData) {
            ImageData imageData = (ImageData) value;
            if (imageData.getFileName() != null) {
                text = new File(imageData.getFileName()).getName();
                tooltip = imageData.getFileName();
            } else if (imageData.getData() != null) {
                text = "(image from MP3)";
            }
        }
        setText(text);
        setToolTipText(tooltip);
    }
}
