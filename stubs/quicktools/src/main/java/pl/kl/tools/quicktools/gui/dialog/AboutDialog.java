// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): About box showing an HTML page.
package pl.kl.tools.quicktools.gui.dialog;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class AboutDialog extends EscDialog {

    private static final Logger LOG = Logger.getLogger(AboutDialog.class.getName());

    private final JEditorPane textPane = new JEditorPane();

    public AboutDialog(Component parent, String title, URL html) {
        super(parent, title, true);
        textPane.setEditable(false);
        textPane.setContentType("text/html");
        try {
            textPane.setPage(html);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot read " + html, e);
        }
    }

    public JEditorPane getTextPane() {
        return textPane;
    }

    @Override
    protected Component createContent() {
        return new JScrollPane(textPane);
    }

    @Override
    protected Collection<Component> createDefaultButtonComponents() {
        return List.of(createButton(getOkAction()));
    }

    @Override
    protected int getDialogWidth() {
        return 500;
    }

    @Override
    protected int getDialogHeight() {
        return 400;
    }
}
