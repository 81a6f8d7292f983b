/*
 * About dialog built on the shared quicktools AboutDialog. It shows the about.html resource from
 * this package in a 600 by 400 window and adds a link listener to the dialog's text pane. The
 * listener opens each clicked link through UpdateUtils.goToUrl.
 */
package pl.kl.tools.podcast.gui.about;

import java.awt.Component;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import pl.kl.tools.podcast.gui.utils.UpdateUtils;

public class AboutDialog extends pl.kl.tools.quicktools.gui.dialog.AboutDialog {

  private static final Logger LOG = Logger.getLogger(AboutDialog.class.getName());

  private static final String TITLE = "About application";

  /**
   * Resolved relative to this class's package; getResource returns null when the page is not on
   * the classpath.
   */
  private static final URL CONTENT = AboutDialog.class.getResource("about.html");

  public AboutDialog(Component parent) {
    super(parent, TITLE, CONTENT);
    getTextPane().addHyperlinkListener(createLinkListener());
  }

  /**
   * Reacts only to ACTIVATED events, so hovering over a link does nothing. A link that cannot
   * become a URI, or cannot be opened, is only logged as a warning and the dialog stays open.
   */
  private HyperlinkListener createLinkListener() {
    return new HyperlinkListener() {

      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          try {
            UpdateUtils.goToUrl(e.getURL().toURI());
          } catch (IOException ex) {
            LOG.log(Level.WARNING, "About hyperlink problem", ex);
          } catch (URISyntaxException ex) {
            LOG.log(Level.WARNING, "About hyperlink problem", ex);
          }
        }
      }
    };
  }

  @Override
  protected int getDialogHeight() {
    return 400;
  }

  @Override
  protected int getDialogWidth() {
    return 600;
  }
}
