package pl.kl.tools.podcast.gui.editor.tag;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the tag name, the whole name also as the tooltip (the column is narrow).
 */
public class TagNameRenderer extends DefaultTableCellRenderer {

    /**
     * The same renderer instance draws every cell, so the tooltip is reset for each value, and
     * cleared for null, so no other row's text is left behind.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // DefaultTableCellRenderer returns itself, a JLabel, so the cast to JComponent holds.
        JComponent component = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        component.setToolTipText(value == null ? null : value.toString());
        return component;
    }
}
