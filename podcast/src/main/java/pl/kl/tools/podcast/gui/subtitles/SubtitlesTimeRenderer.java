/*
 * Table renderer that centres its cell and shows Long millisecond values as timestamps.
 */
package pl.kl.tools.podcast.gui.subtitles;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import pl.kl.tools.quicktools.utils.subtitle.SubtitleUtils;

/**
 * Shows a subtitle time (milliseconds) as "HH:MM:SS,mmm".
 */
public class SubtitlesTimeRenderer extends DefaultTableCellRenderer {

    public SubtitlesTimeRenderer() {
        // Set once here, so every cell this renderer draws is centred.
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        // Only Long values are shown. An Integer or a null cell renders as empty text.
        setText(value instanceof Long ? SubtitleUtils.millisToTimestamp((Long) value) : "");
    }
}
