/*
 * Static test helpers: run starts an external program and fails the test on a nonzero exit, the
 * two onEdt methods run work on the Swing event thread and wait for it, find and waitForDialog
 * search live component trees and windows, and chapter, image and png build test data.
 * waitForDialog calls find on each shown dialog, and png encodes what image draws.
 */
package pl.kl.tools.podcast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.gui.panel.ImageData;

/**
 * Helpers the tests share: external programs, the Swing thread and its windows, chapters and images.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs a program (ffmpeg, espeak-ng...) and returns its output; it must exit with 0. */
    public static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout lets one read drain everything, so the program cannot stall
        // on a full error pipe, and its error text lands in the assertion message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The stream was read to its end first, so waitFor only collects the exit code; the output
        // becomes the failure message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    public static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // A checked exception is wrapped because the Runnable given to invokeAndWait
                // cannot throw it; invokeAndWait then rethrows it to the caller inside an
                // InvocationTargetException.
                result.set(task.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The value was set before invokeAndWait returned, so it is visible here.
        return result.get();
    }

    public static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** The first component of the type in the container's tree that passes the test. */
    public static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        // Depth-first in child order: a component is tested before its own children, so of two
        // nested matches the outer one wins.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T find(Container container, Class<T> type) {
        return find(container, type, c -> true);
    }

    /** Waits up to 10 s for a shown dialog holding a component of the type. */
    public static JDialog waitForDialog(Class<?> content) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Window.getWindows also lists hidden windows, so only showing dialogs count.
                if (window instanceof JDialog && window.isShowing() && find((JDialog) window, content) != null) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + content.getSimpleName());
    }

    public static Chapter chapter(int start, String title) {
        Chapter chapter = new Chapter();
        chapter.setStartTime(start);
        chapter.setTitle(title);
        return chapter;
    }

    public static BufferedImage image(Color color, int width, int height) {
        // TYPE_INT_RGB has no alpha channel, so the fill gives a fully opaque image.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }

    /** A PNG of one color. */
    public static ImageData png(Color color, int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image(color, width, height), "png", out);
        ImageData data = new ImageData();
        data.setData(out.toByteArray());
        data.setMimeType("image/png");
        return data;
    }
}
