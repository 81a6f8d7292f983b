// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): main window base showing messages.
package pl.kl.tools.quicktools.gui.worker;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public abstract class AbstractGuiFrame extends JFrame implements GuiFrame {

    public AbstractGuiFrame(String title) {
        super(title);
    }

    @Override
    public void showMessage(String title, String message, int type) {
        JOptionPane.showMessageDialog(this, message, title, type);
    }
}
