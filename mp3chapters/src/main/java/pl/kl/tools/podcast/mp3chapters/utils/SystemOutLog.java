/*
 * Writes ILog output to the console: print goes to stdout, while warn and error go to stderr, and
 * error adds the stack trace.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

public class SystemOutLog implements ILog {
    @Override
    public void print(String content) {
        System.out.println(content);
    }

    @Override
    public void warn(String content) {
        System.err.println(content);
    }

    @Override
    public void error(String message, Exception e) {
        System.err.println(message);
        e.printStackTrace();
    }
}
