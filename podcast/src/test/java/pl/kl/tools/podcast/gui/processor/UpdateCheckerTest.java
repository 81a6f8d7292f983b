/*
 * Tests the update check against a page served from an in-process HttpServer on loopback: the
 * settings file's update.url points the checker at it, and each check call swaps the page text
 * before running UpdateChecker and waiting for its listener. VersionClass is also checked: it must
 * report the zip name, build and version that match ChapterCreator.TITLE and BUILD, and rewrite a
 * copy of the stored download page to them.
 */
package pl.kl.tools.podcast.gui.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.kl.tools.podcast.ChapterCreator;
import pl.kl.tools.podcast.FutureListener;
import pl.kl.tools.podcast.SettingsFile;
import pl.kl.tools.podcast.VersionClass;
import pl.kl.tools.podcast.gui.utils.BuildInfo;
import pl.kl.tools.podcast.gui.utils.UpdateUtils;

/** Help > Check for an update against a download page served on loopback, and VersionClass (V1) on that page. */
class UpdateCheckerTest {

    /** The stand-in download page (build 1690), as VersionClass rewrites it. */
    private static final Path STAND_IN_PAGE = Path.of("../stubs/update/download.html");

    @TempDir
    static Path dir;
    private static HttpServer server;
    /**
     * volatile because the server's handler thread reads what the test thread last set.
     */
    private static volatile String page;

    @BeforeAll
    static void serveDownloadPage() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/download.html", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SettingsFile.use(dir.resolve("settings.properties"),
                "update.url=http://127.0.0.1:" + server.getAddress().getPort() + "/download.html");
    }

    @AfterAll
    static void stopServer() throws Exception {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
        SettingsFile.restore();
    }

    private static BuildInfo check(String content) throws Exception {
        page = content;
        FutureListener<BuildInfo> listener = new FutureListener<>();
        new UpdateChecker(listener).execute();
        return listener.get(20, TimeUnit.SECONDS);
    }

    @Test
    void versionClassRewritesTheDownloadPageToTheCurrentBuild() throws Exception {
        // Group 3 of APP_BUILD on the window title holds the build number, which must equal
        // ChapterCreator.BUILD.
        Matcher title = UpdateUtils.APP_BUILD.matcher(ChapterCreator.TITLE);
        assertTrue(title.find());
        assertEquals(ChapterCreator.BUILD, title.group(3));
        assertEquals("ChaptersCreator34.zip", VersionClass.generateOutput(new String[0]));
        assertEquals("1696", VersionClass.generateOutput(new String[] {"build"}));
        assertEquals("3.4", VersionClass.generateOutput(new String[] {"version"}));

        // The copy has its p lines indented by four spaces, so the assertion below checks that the
        // rewrite keeps the indentation.
        Path copy = Files.writeString(dir.resolve("download.html"), Files.readString(STAND_IN_PAGE).replace("<p class", "    <p class"));
        VersionClass.generateOutput(new String[] {"update", copy.toString()});
        String updated = Files.readString(copy);
        assertTrue(updated.contains(
                "\n    <p class=\"downloadlink\"><a href=\"ChaptersCreator34.zip\">ChaptersCreator 3.4, build 1696</a></p>"), updated);
        BuildInfo info = check(updated);
        // After the rewrite the page offers exactly the running build.
        assertEquals(1696, info.getCurrent());
        assertEquals(1696, info.getOnline());
    }

    @Test
    void checkerReadsTheBuildOfferedOnline() throws Exception {
        String standIn = Files.readString(STAND_IN_PAGE);
        assertEquals(1690, check(standIn).getOnline());
        // Changing only the build text in the page changes what the checker reports.
        assertEquals(1700, check(standIn.replace("build 1690", "build 1700")).getOnline());
        // CompletableFuture.get wraps the failure, so the IOException raised for a page with no
        // build is its cause.
        ExecutionException noBuild = assertThrows(ExecutionException.class, () -> check("<html></html>"));
        assertInstanceOf(IOException.class, noBuild.getCause());
    }
}
