/*
 * Table model for a tag editor over a list of InfoData. Column 0 is the tag key, 1 the value and 2
 * a lock flag. Edits made in the table and through setItemValue change the shared InfoData objects
 * and fire the matching update events. When editable is off, no cell can be edited.
 */
package pl.kl.tools.podcast.gui.editor.tag;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The tag editor's table: tag name, value and lock of each tag.
 */
public class TagTableModel extends AbstractTableModel {

    /**
     * Order fixes the column indexes used in getValueAt, setValueAt and getColumnClass.
     */
    private static final String[] COLUMNS = {"Tag", "Value", "Lock"};

    private final List<InfoData> data = new ArrayList<>();
    /**
     * Only read by isCellEditable; no event is fired on change, so a redraw is left to the caller.
     */
    private boolean editable = true;

    /**
     * Holds the given InfoData objects, not copies, in its own list.
     */
    public void setData(List<InfoData> items) {
        data.clear();
        data.addAll(items);
        fireTableDataChanged();
    }

    /**
     * Returns the item of the tag.
     * @param key the tag name
     * @return the item or null when the tag is unknown
     */
    public InfoData getItemValue(String key) {
        // Linear search returning the first item with an equal key.
        for (InfoData item : data) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The key must belong to a row: for an unknown key getItemValue gives null and setValue on it
     * throws.
     */
    public void setItemValue(String key, String value) {
        InfoData item = getItemValue(key);
        item.setValue(value);
        // indexOf uses equals, so the row found is the first item equal to the one updated.
        int row = data.indexOf(item);
        fireTableRowsUpdated(row, row);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Boolean lets JTable draw and edit the lock column as a check box.
        return columnIndex == 2 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 0 never becomes editable; values and locks become editable only while editable is
        // true.
        return editable && columnIndex > 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        InfoData item = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return item.getKey();
            case 1:
                return item.getValue();
            default:
                // The default branch serves column 2, the lock.
                return item.isLock();
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        InfoData item = data.get(rowIndex);
        if (columnIndex == 1) {
            // A null edit is stored as an empty value.
            item.setValue(aValue == null ? "" : aValue.toString());
        } else if (columnIndex == 2) {
            // Anything but Boolean.TRUE, including null, unlocks.
            item.setLock(Boolean.TRUE.equals(aValue));
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
