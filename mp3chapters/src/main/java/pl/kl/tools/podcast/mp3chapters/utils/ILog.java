package pl.kl.tools.podcast.mp3chapters.utils;

public interface ILog {

    void print(String values);

    void warn(String values);

    void error(String message, Exception e);
}
