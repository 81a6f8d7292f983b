/*
 * Table cell editor for chapter start times. stopCellEditing parses the text with
 * FileUtilities.decodeTimestamp and refuses to commit while that throws. getCellEditorValue then
 * hands the table the re-formatted time rather than the raw text.
 */
package pl.kl.tools.podcast.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Edits a chapter's start time; keeps the editor open (red frame) until the text is a time like "1:02:03" or "12:30".
 */
public class TimestampEditor extends DefaultCellEditor {

    private final JTextField field;

    public TimestampEditor() {
        super(new JTextField());
        field = (JTextField) getComponent();
        field.setHorizontalAlignment(JTextField.CENTER);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Resets the border to black on every new edit, so a red frame left by an earlier failed
        // commit does not carry over.
        field.setBorder(new LineBorder(Color.BLACK));
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public boolean stopCellEditing() {
        // The decoded value is discarded here; the call only validates. Returning false keeps the
        // table in editing mode.
        try {
            FileUtilities.decodeTimestamp(field.getText());
        } catch (NumberFormatException e) {
            field.setBorder(new LineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        // Decodes and re-formats, so the table stores the text normalized by timeFromTag. This
        // relies on stopCellEditing having already checked the text.
        return FileUtilities.timeFromTag(FileUtilities.decodeTimestamp(field.getText()));
    }
}
