package pl.kl.tools.podcast.gui.info;

/**
 * A key and its value, one line of the MP3 info list.
 */
public class InfoItem {

    private final String key;
    private String value;

    public InfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Builds the item from a "Key\tValue" line of InfoItemUtils.buildInfo.
     * @param line the line
     * @return the item, or null when the line has no tab
     */
    public static InfoItem build(String line) {
        // The limit of 2 keeps any further tabs in the value: "A\tB\tC" gives key "A" and value
        // "B\tC".
        String[] parts = line.split("\t", 2);
        if (parts.length == 2) {
            return new InfoItem(parts[0], parts[1]);
        }
        // A line without a tab yields null, so callers must skip such lines.
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
