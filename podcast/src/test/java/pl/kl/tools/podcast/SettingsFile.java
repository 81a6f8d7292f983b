/*
 * Lets a test run against its own settings file: use writes the given lines to the file, points
 * the quicktools.settings system property at it and nulls RecentFileManager's static instance
 * field through reflection, while restore puts the property back as it stood when this class was
 * loaded and nulls the field again.
 */
package pl.kl.tools.podcast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Points the settings store at a test's own file. RecentFileManager reads its file once, so its instance is dropped.
 */
public final class SettingsFile {

    private static final String PROPERTY = "quicktools.settings";
    /**
     * Captured once at class initialisation, so repeated calls to use never change the value that
     * restore returns to.
     */
    private static final String PREVIOUS = System.getProperty(PROPERTY);

    private SettingsFile() {
    }

    public static void use(Path file, String... lines) throws IOException, ReflectiveOperationException {
        Files.write(file, List.of(lines));
        System.setProperty(PROPERTY, file.toString());
        reload();
    }

    public static void restore() throws ReflectiveOperationException {
        if (PREVIOUS == null) {
            System.clearProperty(PROPERTY);
        } else {
            System.setProperty(PROPERTY, PREVIOUS);
        }
        reload();
    }

    private static void reload() throws ReflectiveOperationException {
        Field instance = RecentFileManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Passing null as the target object works only because the field is static.
        instance.set(null, null);
    }
}
