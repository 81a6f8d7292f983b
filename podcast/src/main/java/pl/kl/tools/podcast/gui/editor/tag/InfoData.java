/*
 * Holds one tag row's key and value plus a lock flag, which stays false until setLock changes it.
 */
package pl.kl.tools.podcast.gui.editor.tag;

import pl.kl.tools.podcast.gui.info.InfoItem;

public class InfoData extends InfoItem {

    private boolean lock=false;

    public InfoData(String key, String value) {
        super(key, value);
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
