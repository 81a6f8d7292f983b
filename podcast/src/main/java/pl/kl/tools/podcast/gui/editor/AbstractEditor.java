/*
 * Base panel for editors that implements GuiFrame: enableGui does nothing, and showMessage shows a
 * modal JOptionPane owned by this panel, passing the title, message and message type through
 * unchanged.
 */
package pl.kl.tools.podcast.gui.editor;

import java.awt.LayoutManager;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pl.kl.tools.quicktools.gui.worker.GuiFrame;

public class AbstractEditor extends JPanel implements GuiFrame {

  /**
   * The logger is named after AbstractEditor even in subclasses, so their messages share this
   * category.
   */
  protected Logger LOG = Logger.getLogger(AbstractEditor.class.getName());

  public AbstractEditor(LayoutManager layout) {
    super(layout);
  }

  @Override
  public void enableGui(boolean enable) {
    // Does nothing by default; subclasses override it when needed.
  }

  @Override
  public void showMessage(String title, String message, int type) {
    JOptionPane.showMessageDialog(this, message, title, type);
  }
}
