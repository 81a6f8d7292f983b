package pl.kl.tools.podcast.gui.info;

public interface MeasureListener {

    void notify(String command, boolean cancelled);

    String getBackupInfo();
}
