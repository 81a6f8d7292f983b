/*
 * Table model over a list of SubtitleEntry objects, with start and end times as Long columns and
 * the text as a String column. It keeps its own lazily created list, but the entry objects in it
 * are shared with callers, so content edits and time shifts change those entries directly and then
 * fire table update events.
 */
package pl.kl.tools.podcast.gui.subtitles;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.kl.tools.quicktools.utils.subtitle.SubtitleEntry;

public class SubtitlesTableModel extends AbstractTableModel {

    private List<SubtitleEntry> data;

    public List<SubtitleEntry> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Copies the given references into the model's own list; null just empties the table.
     */
    public void setData(List<SubtitleEntry> data) {
        getData().clear();
        if (data != null) {
            getData().addAll(data);
        }
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return getData().size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Start time";
            case 1:
                return "End time";
            case 2:
                return "Subtitle";
            default:
                return super.getColumnName(column);
        }

    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
            case 1:
                return Long.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        SubtitleEntry entity = getData().get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entity.getStartTime();
            case 1:
                return entity.getEndTime();
            case 2:
                return entity.getContent();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        SubtitleEntry entity = getData().get(rowIndex);

        switch (columnIndex) {
            case 2:
                entity.setContent((String) aValue);
                break;
            default:
            // nothing
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * shift is in seconds and becomes milliseconds: shift 2 adds 2000 to the start and end of each
     * row from beginIndex to endIndex, both included.
     */
    public void shiftTimes(int shift, int beginIndex, int endIndex) {
        shift *= 1000;
        for (int i = beginIndex; i <= endIndex; i++) {
            SubtitleEntry entity = getData().get(i);

            entity.setStartTime(entity.getStartTime() + shift);
            entity.setEndTime(entity.getEndTime() + shift);
        }
        fireTableRowsUpdated(beginIndex, endIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only column 2, the text, is editable; the two time columns are not.
        return columnIndex>1;
    }

    /**
     * Stores the entry at that model row and fires an update so the row is redrawn.
     */
    public void updateRow(SubtitleEntry entry, int row) {
        getData().set(row, entry);
        fireTableRowsUpdated(row, row);
    }
}
