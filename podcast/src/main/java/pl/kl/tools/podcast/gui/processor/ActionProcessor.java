package pl.kl.tools.podcast.gui.processor;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import pl.kl.tools.quicktools.gui.worker.GuiFrame;

/**
 * An abstract class with modals to parent component and gui frame
 *
 */
public abstract class ActionProcessor {

    /**
     * The parent component
     */
    private Component parentComponent;

    /**
     * The gui frame
     */
    private GuiFrame guiFrame;

    /**
     * Last commans to be run after save operation
     */
    private Command afterCommand;

    /**
     * Logger is named after the runtime subclass, so each saver logs under its own class name.
     */
    protected Logger LOG = Logger.getLogger(getClass().getName());

    /**
     * Default constructor
     */
    public ActionProcessor() {
    }

    /**
     * Constructor with a gui frame
     *
     * @param frame the gui frame instance
     */
    public ActionProcessor(final GuiFrame frame) {
        setGuiFrame(frame);
    }

    /**
     * Constructor with a parent component
     *
     * @param parentComponent the parent component instance
     */
    public ActionProcessor(final Component parentComponent) {
        setParentComponent(parentComponent);
    }

    /**
     * Constructor with a gui frame and a parent component
     *
     * @param frame           the gui frame instance
     * @param parentComponent the parent component instance
     */
    public ActionProcessor(final GuiFrame frame, final Component parentComponent) {
        // Order matters: setGuiFrame may already set the parent from the frame, so the explicit
        // parent set afterwards wins.
        setGuiFrame(frame);
        setParentComponent(parentComponent);
    }

    /**
     * Gets the parent component
     *
     * @return the parent component instance
     */
    public Component getParentComponent() {
        return parentComponent;
    }

    /**
     * Sets the parent component
     *
     * @param parentComponent the parent component instance
     */
    public void setParentComponent(final Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Gets the command after last operation
     *
     * @return the command object
     */
    public Command getAfterCommand() {
        return afterCommand;
    }

    /**
     * Sets the command after last operation
     *
     * @param afterCommand the command object
     */
    public void setAfterCommand(final Command afterCommand) {
        this.afterCommand = afterCommand;
    }

    /**
     * Gets gui frame instance
     *
     * @return an instance of gui frame
     */
    public GuiFrame getGuiFrame() {
        // return plain gui frame if is not specified
        if (guiFrame == null) {
            // Created on first use only when no frame was set, then cached. enableGui does
            // nothing, and messages become dialogs only while a parent component exists.
            guiFrame = new GuiFrame() {
                @Override
                public void enableGui(boolean enabled) {
                }

                @Override
                public void showMessage(String title, String message, int type) {
                    // Without a parent component the message is dropped, not shown.
                    if (getParentComponent() != null) {
                        JOptionPane.showMessageDialog(getParentComponent(), message, title, type);
                    }
                }
            };
        }
        return guiFrame;
    }

    public void setGuiFrame(GuiFrame guiFrame) {
        this.guiFrame = guiFrame;
        // A frame that is also a Component becomes the dialog parent, so a frame-only constructor
        // still gives dialogs an owner. A null or non-Component frame leaves the parent unchanged.
        if (guiFrame instanceof Component) {
            setParentComponent((Component) guiFrame);
        }
    }
}
