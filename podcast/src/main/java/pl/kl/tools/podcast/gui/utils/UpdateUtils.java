package pl.kl.tools.podcast.gui.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.ChapterCreator;
import pl.kl.tools.quicktools.utils.FileUtilities;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Application version and build, the build offered on the download page, and opening web pages.
 */
public final class UpdateUtils {

    private static final Logger LOG = Logger.getLogger(UpdateUtils.class.getName());

    /** Application title: group 1 the name, group 2 the version, group 3 the build. */
    public static final Pattern APP_BUILD = Pattern.compile("(\\S+) (\\d+(?:\\.\\d+)*) \\(build (\\d+)\\)");

    /** The download page's line that VersionClass rewrites: "... 3.4, build 1696". */
    private static final Pattern DOWNLOAD_BUILD = Pattern.compile("<p class=\"downloadlink\">.+, build (\\d+)");

    private static final String UPDATE_URL_KEY = "update.url";
    private static final String UPDATE_URL = "https://chapters.example/pl/index.php?p=dl";

    private UpdateUtils() {
    }

    public static int getCurrentAppVersion() {
        // Throws NumberFormatException when BUILD is not a plain integer.
        return Integer.parseInt(ChapterCreator.BUILD);
    }

    /** Reads the download page (setting "update.url") and returns the build it offers. */
    public static int getUpdateBuild() throws IOException {
        String address = RecentFileManager.getInstance().getValue(UPDATE_URL_KEY, UPDATE_URL);
        LOG.info("Reading download page " + address);
        // The stream is closed before the no-build exception below is thrown.
        try (InputStream in = URI.create(address).toURL().openStream()) {
            for (String line : FileUtilities.readTextFile(in)) {
                Matcher matcher = DOWNLOAD_BUILD.matcher(line);
                // Uses find, not matches, so text after the build number is allowed; the first
                // matching line wins.
                if (matcher.find()) {
                    // Group 1 is digits only, but a build above Integer.MAX_VALUE throws
                    // NumberFormatException.
                    return Integer.parseInt(matcher.group(1));
                }
            }
        }
        throw new IOException("No build number on the download page " + address);
    }

    public static void goToUrl(String url) throws IOException {
        goToUrl(URI.create(url));
    }

    /** Opens the address in the desktop browser. */
    public static void goToUrl(URI uri) throws IOException {
        // Without a browser, or when headless, the caller gets an IOException rather than an
        // exception from browse.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No desktop browser to open " + uri);
        }
        Desktop.getDesktop().browse(uri);
    }
}
