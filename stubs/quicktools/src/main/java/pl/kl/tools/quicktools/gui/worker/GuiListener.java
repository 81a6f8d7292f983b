// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): worker listener that re-enables a GuiFrame.
package pl.kl.tools.quicktools.gui.worker;

import javax.swing.JOptionPane;

/**
 * Re-enables the frame when the work ends and shows errors. Every field stays private: anonymous subclasses use
 * names of their enclosing classes.
 */
public class GuiListener<T> implements WorkerListener<T> {

    private final GuiFrame frame;

    public GuiListener(GuiFrame frame) {
        this.frame = frame;
    }

    @Override
    public void done(T result) {
        frame.enableGui(true);
    }

    @Override
    public void error(Exception e, String message) {
        frame.enableGui(true);
        frame.showMessage("Error", message, JOptionPane.ERROR_MESSAGE);
    }

    @Override
    public void message(String text) {
    }
}
