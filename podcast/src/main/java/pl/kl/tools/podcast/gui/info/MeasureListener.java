/*
 * Callback that receives MP3 info text with a finish flag, and supplies backup info.
 */
package pl.kl.tools.podcast.gui.info;

public interface MeasureListener {

    void notify(String mp3Info, boolean finish);

    String getBackupInfo();
}
