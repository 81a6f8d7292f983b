/*
 * Implements ILog on java.util.logging: print logs at INFO, warn at WARNING and error at SEVERE
 * with the exception attached, all through one logger named after Creator's class.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import pl.kl.tools.podcast.mp3chapters.Creator;

/**
 * Java logging mechanism wrapper
 *
 */
public class JavaLogger implements ILog {

    private static final Logger LOG = Logger.getLogger(Creator.class.getName());

    @Override
    public void print(String content) {
        LOG.info(content);
    }

    @Override
    public void warn(String content) {
        LOG.warning(content);
    }

    @Override
    public void error(String message, Exception exception) {
        LOG.log(Level.SEVERE, message, exception);
    }
}
