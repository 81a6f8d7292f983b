// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): user settings and recent files.
package pl.kl.tools.quicktools.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the settings, the last used file and the recent files list in one user-editable properties file:
 * ~/.chapterscreator/settings.properties, or the file named by the system property "quicktools.settings".
 * Keys: last.file, recent.0 .. recent.9 (newest first) and any setting read with getValue.
 */
public class RecentFileManager {

    private static final Logger LOG = Logger.getLogger(RecentFileManager.class.getName());
    private static final String LAST_FILE = "last.file";
    private static final String RECENT = "recent.";
    private static final int RECENT_SIZE = 10;

    private static RecentFileManager instance;

    private final File storeFile;
    private final Properties properties = new Properties();
    private final List<RecentFileListener> listeners = new ArrayList<>();

    private RecentFileManager(File storeFile) {
        this.storeFile = storeFile;
        if (storeFile.isFile()) {
            try {
                properties.putAll(FileUtilities.readProperties(storeFile));
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Cannot read settings file " + storeFile.getAbsolutePath(), e);
            }
        }
    }

    public static synchronized RecentFileManager getInstance() {
        if (instance == null) {
            String defaultPath = System.getProperty("user.home") + "/.chapterscreator/settings.properties";
            instance = new RecentFileManager(new File(System.getProperty("quicktools.settings", defaultPath)));
        }
        return instance;
    }

    public synchronized String getLastFile() {
        return properties.getProperty(LAST_FILE);
    }

    public void setLastFile(String path) {
        setLastFile(path, false);
    }

    /** Stores the last used file; with addToRecent it also goes to the top of the recent list. */
    public void setLastFile(String path, boolean addToRecent) {
        List<File> recent;
        synchronized (this) {
            properties.setProperty(LAST_FILE, path);
            recent = getLastFiles();
            if (addToRecent) {
                File file = new File(path);
                recent.remove(file);
                recent.add(0, file);
                for (int i = 0; i < RECENT_SIZE; i++) {
                    if (i < recent.size()) {
                        properties.setProperty(RECENT + i, recent.get(i).getPath());
                    } else {
                        properties.remove(RECENT + i);
                    }
                }
                recent = getLastFiles();
            }
            save();
        }
        if (addToRecent) {
            for (RecentFileListener listener : new ArrayList<>(listeners)) {
                listener.recentChanged(recent);
            }
        }
    }

    /** The recent files, newest first. */
    public synchronized List<File> getLastFiles() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < RECENT_SIZE; i++) {
            String path = properties.getProperty(RECENT + i);
            if (path != null) {
                files.add(new File(path));
            }
        }
        return files;
    }

    public void addListener(RecentFileListener listener) {
        listeners.add(listener);
    }

    /** True when the settings file can be written. */
    public boolean storeSupported() {
        File file = storeFile.getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null && file.canWrite() && (file.isDirectory() || file.equals(storeFile.getAbsoluteFile()));
    }

    public synchronized String getValue(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    private void save() {
        if (!storeSupported()) {
            return;
        }
        try {
            FileUtilities.writeProperties(storeFile, properties);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot write settings file " + storeFile.getAbsolutePath(), e);
        }
    }
}
