// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): modal dialog closed with Esc.
package pl.kl.tools.quicktools.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import pl.kl.tools.quicktools.gui.GUIUtils;

/**
 * Modal dialog with the content of createContent() above a row of buttons. OK sets the result to 1, calls done()
 * and closes; Cancel, Esc and the window's close button leave the result at 0. The content is built when the
 * dialog is first shown, so subclasses can prepare their fields in their constructors.
 */
public abstract class EscDialog extends JDialog {

    private final Component parent;
    private int result;
    private boolean built;
    private Action okAction;
    private Action cancelAction;

    public EscDialog(Component parent, String title, boolean resizable) {
        super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent),
                title, ModalityType.APPLICATION_MODAL);
        this.parent = parent;
        setResizable(resizable);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC_CLOSE");
        getRootPane().getActionMap().put("ESC_CLOSE", getCancelAction());
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !built) {
            built = true;
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (Component button : createDefaultButtonComponents()) {
                buttons.add(button);
            }
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(GUIUtils.createEmptyBorder());
            panel.add(createContent(), BorderLayout.CENTER);
            panel.add(buttons, BorderLayout.SOUTH);
            setContentPane(panel);
            setSize(getDialogWidth(), getDialogHeight());
            setLocationRelativeTo(parent);
        }
        super.setVisible(visible);
    }

    /** 1 after OK, else 0. */
    public int getResult() {
        return result;
    }

    protected abstract Component createContent();

    /** Called by OK before the dialog closes. */
    protected void done() {
    }

    protected int getDialogWidth() {
        return 400;
    }

    protected int getDialogHeight() {
        return 300;
    }

    protected int getDefaultButtonWidth() {
        return 100;
    }

    protected Collection<Component> createDefaultButtonComponents() {
        List<Component> list = new ArrayList<>();
        list.add(createButton(getOkAction()));
        list.add(createButton(getCancelAction()));
        return list;
    }

    protected JButton createButton(Action action) {
        JButton button = new JButton(action);
        button.setPreferredSize(new Dimension(getDefaultButtonWidth(), button.getPreferredSize().height));
        return button;
    }

    protected Action getOkAction() {
        if (okAction == null) {
            okAction = new AbstractAction("OK") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    result = 1;
                    done();
                    dispose();
                }
            };
        }
        return okAction;
    }

    protected Action getCancelAction() {
        if (cancelAction == null) {
            cancelAction = new AbstractAction("Cancel") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    result = 0;
                    dispose();
                }
            };
        }
        return cancelAction;
    }
}
