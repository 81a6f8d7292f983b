/*
 * Passes only DropType.SUBTITLE (.srt) files on; a drop without one fails.
 */
package pl.kl.tools.podcast.gui.utils.drop;

/**
 * Accepts dropped subtitles files only.
 */
public class SubtitleTransferHandler extends CCTransferHandler {

    public SubtitleTransferHandler(DropFileListener listener) {
        super(listener);
    }

    @Override
    protected boolean accepts(DropType type) {
        return type == DropType.SUBTITLE;
    }
}
