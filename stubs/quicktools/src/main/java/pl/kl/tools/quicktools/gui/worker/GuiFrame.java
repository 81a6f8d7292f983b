// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): a window that background work reports to.
package pl.kl.tools.quicktools.gui.worker;

public interface GuiFrame {

    void enableGui(boolean enable);

    void showMessage(String title, String message, int type);
}
