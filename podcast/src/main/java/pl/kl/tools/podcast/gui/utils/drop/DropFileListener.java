/*
 * Callback that receives dropped files, one per kind.
 */
package pl.kl.tools.podcast.gui.utils.drop;

import java.io.File;
import java.util.Map;

public interface DropFileListener {

    void dropFiles(Map<DropType, File> files);
}
