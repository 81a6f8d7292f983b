package pl.kl.tools.podcast.gui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.kl.tools.podcast.gui.editor.metadata.OutputType;
import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * The chapters table: start time, title, URL, URL title and image of each chapter.
 * The chapters are kept in start-time order; each one ends where the next one starts
 * (the last one has no end, the MP3 writer ends it with the file).
 */
public class MetadataTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"Start time", "Title", "URL", "URL title", "Image"};

    private final List<Chapter> data = new ArrayList<>();

    /**
     * Returns the live list of chapters.
     * @return the chapters of the table
     */
    public List<Chapter> getData() {
        // Direct changes to this list fire no table events and leave the ends unaligned.
        return data;
    }

    public void setData(List<Chapter> chapters) {
        // Ends are not recomputed here, so the given chapters keep their own until the next
        // insert, remove or realign.
        data.clear();
        data.addAll(chapters);
        fireTableDataChanged();
    }

    /**
     * Adds an empty chapter after the selected one (starting at its time), or at the end.
     * @param selectedModelIndex the selected row or -1
     * @return index of the new chapter
     */
    public int addRow(int selectedModelIndex) {
        // For -1 or an out-of-range row, the chapter is appended. Selected row 2 of 5 gives index
        // 3.
        int index = selectedModelIndex > -1 && selectedModelIndex < data.size() ? selectedModelIndex + 1 : data.size();
        Chapter chapter = new Chapter();
        chapter.setTitle("");
        // Copying the previous start keeps start-time order; a chapter at index 0 keeps the
        // Chapter default.
        if (index > 0) {
            chapter.setStartTime(data.get(index - 1).getStartTime());
        }
        return insert(index, chapter);
    }

    /**
     * Removes the chapter.
     * @param index the row to remove
     * @return the row to select next, -1 when the table is empty
     */
    public int removeRow(int index) {
        if (index > -1 && index < data.size()) {
            data.remove(index);
            alignEnds();
            fireTableRowsDeleted(index, index);
        }
        // Removing index 2 of 3 rows selects 1, and an empty table gives -1. With nothing removed,
        // the index is clamped the same way.
        return Math.min(index, data.size() - 1);
    }

    /**
     * Inserts the chapter in start-time order (after the chapters starting at the same time).
     * @param chapter the new chapter
     * @return index of the chapter
     */
    public int addChapter(Chapter chapter) {
        int index = 0;
        // The <= places a new chapter after those with the same start, so equal starts keep their
        // insertion order.
        while (index < data.size() && data.get(index).getStartTime() <= chapter.getStartTime()) {
            index++;
        }
        return insert(index, chapter);
    }

    private int insert(int index, Chapter chapter) {
        data.add(index, chapter);
        // Ends are recomputed before the event, so listeners see the neighbour's new end.
        alignEnds();
        fireTableRowsInserted(index, index);
        return index;
    }

    /**
     * Checks whether a chapter starts at this time (to the second shown in the table).
     * @param millis the time in milliseconds
     * @return true when a chapter starts there
     */
    public boolean checkTimestampExists(int millis) {
        for (Chapter chapter : data) {
            // Integer division compares whole seconds: 61500 and 61999 match a chapter at 61000,
            // but 62000 does not.
            if (chapter.getStartTime() / 1000 == millis / 1000) {
                return true;
            }
        }
        return false;
    }

    public void updateImage(int row, ImageData imageData) {
        data.get(row).setImageData(imageData);
        fireTableRowsUpdated(row, row);
    }

    /**
     * Keeps the starts within 0..maxMillis, sorts the chapters by start and makes each end the next start.
     * @param maxMillis the length of the MP3
     * @return true when the order of the chapters changed
     */
    public boolean realignTimes(long maxMillis) {
        List<Chapter> before = new ArrayList<>(data);
        for (Chapter chapter : data) {
            // Clamping comes before the sort so out-of-range starts are ordered by their clamped
            // value. The int cast cannot overflow: the result lies between 0 and the old int
            // start.
            chapter.setStartTime((int) Math.max(0, Math.min(maxMillis, chapter.getStartTime())));
        }
        // A null comparator means the natural ordering, so Chapter must be Comparable.
        data.sort(null);
        alignEnds();
        // before holds the same Chapter objects, so clamped times alone do not make the lists
        // differ; only a change of order does.
        boolean changed = !before.equals(data);
        if (changed) {
            fireTableDataChanged();
        } else if (!data.isEmpty()) {
            // Without a reorder, every row is still repainted, since starts and ends may have
            // changed.
            fireTableRowsUpdated(0, data.size() - 1);
        }
        return changed;
    }

    private void alignEnds() {
        for (int i = 0; i < data.size(); i++) {
            // A 0 end marks the last chapter. For example, starts 0, 60000, 90000 give ends 60000,
            // 90000, 0.
            data.get(i).setEndTime(i + 1 < data.size() ? data.get(i + 1).getStartTime() : 0);
        }
    }

    /**
     * Builds the chapters as text.
     * @param chaptersFile true for the lines of a chapters file (SpotifyParser reads them back with URLs and images)
     * @param type the podcast description kind (JSON is built by the editor)
     * @return the text
     */
    public String getDataAsString(boolean chaptersFile, OutputType type) {
        StringBuilder sb = new StringBuilder();
        // The paragraph wraps only a non-empty Spotify description, never a chapters file.
        boolean paragraph = type == OutputType.SPOTIFY_HTML && !chaptersFile && !data.isEmpty();
        if (paragraph) {
            sb.append("<p>\n");
        }
        for (int i = 0; i < data.size(); i++) {
            Chapter chapter = data.get(i);
            String title = text(chapter.getTitle());
            String url = text(chapter.getUrl());
            String urlTitle = text(chapter.getUrlTitle());
            if (chaptersFile) {
                sb.append(FileUtilities.timeFromTagInBrackets(chapter.getStartTime())).append(title);
                // Only images with a file name are written; an image read from an MP3 has only
                // data and is dropped from the file.
                boolean hasImage = chapter.getImageData() != null && chapter.getImageData().getFileName() != null;
                // With a URL or file image, "|" and urlTitle=url follow, so an image without a URL
                // gives "title||image=path".
                if (!url.isEmpty() || hasImage) {
                    sb.append('|').append(url.isEmpty() ? "" : urlTitle + "=" + url);
                }
                if (hasImage) {
                    sb.append("|image=").append(chapter.getImageData().getFileName());
                }
            } else if (type == OutputType.SPOTIFY_HTML) {
                sb.append(FileUtilities.timeFromTagInBrackets(chapter.getStartTime())).append(html(title));
                if (!url.isEmpty()) {
                    // The link text falls back to the URL when there is no URL title.
                    sb.append(" <a href=\"").append(html(url)).append("\">").append(html(urlTitle.isEmpty() ? url : urlTitle)).append("</a>");
                }
                sb.append("<br>");
            } else if (type == OutputType.YOUTUBE || type == OutputType.YOUTUBE_LINKS) {
                // YouTube takes the chapters only when the first one starts at 00:00
                sb.append(youTubeTime(i == 0 ? 0 : chapter.getStartTime())).append(' ').append(title);
                // This gives " (url)" without a URL title, or " (title: url)" with one.
                if (type == OutputType.YOUTUBE_LINKS && !url.isEmpty()) {
                    sb.append(" (").append(urlTitle.isEmpty() ? "" : urlTitle + ": ").append(url).append(')');
                }
            } else {
                sb.append(FileUtilities.timeFromTagInBrackets(chapter.getStartTime())).append(title);
            }
            sb.append('\n');
        }
        if (paragraph) {
            sb.append("</p>\n");
        }
        return sb.toString();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String html(String value) {
        // The & is replaced first so the entities added after it are not escaped twice. Callers
        // pass values from text(), never null.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String youTubeTime(int millis) {
        // Hours appear only from one hour on: 3725000 ms gives 1:02:05, and 125000 ms gives 02:05.
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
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
        // Column 4 reports ImageData, so a renderer or editor set for that class applies to it.
        return columnIndex == 4 ? ImageData.class : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Chapter chapter = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return chapter.getStartTimeAsText();
            case 1:
                return chapter.getTitle();
            case 2:
                return chapter.getUrl();
            case 3:
                return chapter.getUrlTitle();
            default:
                return chapter.getImageData();
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Chapter chapter = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                chapter.setStartTime(FileUtilities.decodeTimestamp((String) aValue));
                // Long.MAX_VALUE clamps only negative starts. The edit may move the row, and
                // realignTimes already fired the events, so the row event below is skipped.
                realignTimes(Long.MAX_VALUE);
                return;
            case 1:
                chapter.setTitle((String) aValue);
                break;
            case 2:
                chapter.setUrl((String) aValue);
                break;
            case 3:
                chapter.setUrlTitle((String) aValue);
                break;
            default:
                chapter.setImageData((ImageData) aValue);
        }
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
