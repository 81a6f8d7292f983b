/*
 * Renders list entries that are Properties objects (tag presets) by their "preset" property; any
 * other value is rendered as the default renderer would.
 */
package pl.kl.tools.podcast.gui.table;

import java.awt.Component;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a tag preset by its "preset" name.
 */
public class PresetRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // When the Properties object has no "preset" key this passes null, which the default
        // renderer shows as empty text.
        Object text = value instanceof Properties ? ((Properties) value).getProperty("preset") : value;
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
