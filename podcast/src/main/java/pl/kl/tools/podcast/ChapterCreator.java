/*
 * Starts the desktop chapter editor. main sets the file.encoding property, loads the logging
 * configuration, installs the FlatLaf Darcula look and feel, then builds and shows the main frame
 * on the Swing event thread. Exactly one command-line argument is treated as a file to open at
 * startup; zero or several arguments open the frame empty. Logging is configured before the frame
 * is built, so the startup message already follows the loaded configuration.
 */
package pl.kl.tools.podcast;

import com.formdev.flatlaf.FlatDarculaLaf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import pl.kl.tools.podcast.gui.ChapterCreatorFrame;

public class ChapterCreator {

  public static final String BUILD = "1696";
  public static final String TITLE = "ChaptersCreator 3.4 (build " + BUILD + ")";

  public static void main(String[] args) throws UnsupportedLookAndFeelException, IOException {
    System.setProperty("file.encoding", "UTF-8");
    initializeLogging();
    UIManager.setLookAndFeel(new FlatDarculaLaf());
    SwingUtilities.invokeLater(
        () -> {
          File fileToOpen = null;
          if (args != null && args.length == 1) {
            fileToOpen = new File(args[0]);
          }

          Logger log = Logger.getGlobal();
          log.info("ChaptersCreator is starting...");

          ChapterCreatorFrame frame = new ChapterCreatorFrame(fileToOpen);
          frame.setVisible(true);
        });
  }

  private static void initializeLogging() throws SecurityException, IOException {
    // The logs directory is resolved against the current working directory, not the installation
    // folder, and is created if absent before the configuration is read.
    File logDir = new File("./logs");
    if (!logDir.exists()) {
      logDir.mkdirs();
    }
    // The properties resource is looked up relative to this class's package; try-with-resources
    // closes the stream once LogManager has read it.
    try (InputStream config = ChapterCreator.class.getResourceAsStream("logging.properties")) {
      LogManager.getLogManager().readConfiguration(config);
    }
  }
}
