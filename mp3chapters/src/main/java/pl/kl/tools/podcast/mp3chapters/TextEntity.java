/*
 * Holds one key/value pair of strings, given directly or split from a line at the first separator.
 */
package pl.kl.tools.podcast.mp3chapters;

public class TextEntity {
    private String key;
    private String value;

    public TextEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Splits at most once, so "a=b=c" with '=' gives key "a" and value "b=c", and "a=" gives value
     * "". A line without the separator throws IllegalArgumentException. String.split reads the
     * separator as a regular expression.
     */
    public TextEntity(String line, char separator) {
        String[] parts = line.split(""+ separator, 2);
        if (parts.length == 2) {
            this.key = parts[0];
            this.value = parts[1];
        } else {
            throw new IllegalArgumentException("Cannot create entity from value " + line + " and separator " + separator );
        }
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
