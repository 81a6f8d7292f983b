package pl.kl.tools.podcast.gui.processor;

/**
 * Empty command for parent component operation
 *
 */
public interface Command {
    /**
     * Runs command
     */
    void execute();
}
