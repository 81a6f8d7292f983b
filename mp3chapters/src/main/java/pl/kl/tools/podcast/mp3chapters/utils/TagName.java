package pl.kl.tools.podcast.mp3chapters.utils;

/**
 * Tag keys of a chapters file's key=value lines, written by Creator to the ID3v2 tag.
 */
public final class TagName {

    /**
     * Keys are lowercase. CreatorTest expects an "Album=" line to fill the album as well.
     */
    public static final String[] TAGS = {"artist", "album", "track", "copyright", "composer", "albumartist", "publisher", "title", "date", "year", "url"};

    private TagName() {
    }
}
