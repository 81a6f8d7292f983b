/*
 * Pulls chapter markers out of XMP text stored in an MP3's ID3v2 PRIV frames. Each frame's bytes
 * are decoded as UTF-8, identical payloads are skipped, and only a payload holding a markers block
 * is parsed: a global frameRate is required, then each rdf:li element in the block yields a
 * chapter whose start time, in milliseconds, comes from its startTime and whose title comes from
 * its name. Missing or malformed values abort the whole extraction with AuditionAdapterException,
 * and chapters from several frames are appended in frame order.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.kl.tools.podcast.mp3chapters.Chapter;

/**
 * This class extracts Audition markers from PRIV fields of MP3 file.
 *
 */
public class AuditionAdapter {

    private static final Logger LOG = Logger.getLogger(AuditionAdapter.class.getName());

    private static final String BEGIN_MARKER = "<xmpDM:markers>";
    private static final String END_MARKER = "</xmpDM:markers>";
    public static final String PRIV = "PRIV";

    /**
     * Lazily matches each self-closing rdf:li element; group 2 holds its attributes.
     */
    private static final Pattern MARKER = Pattern.compile("(<rdf:li)(.*?)(/>)", Pattern.DOTALL);
    /**
     * Used with find on one marker's attribute text; group 2 is the quoted value, for example
     * "441000" from xmpDM:startTime="441000".
     */
    private static final Pattern XMP_START = Pattern.compile("(.*)xmpDM:startTime=\"(.*?)\".*");
    private static final Pattern XMP_NAME = Pattern.compile("(.*)xmpDM:name=\"(.*?)\".*");
    private static final Pattern XMP_FRAMERATE = Pattern.compile("(.*)xmpDM:frameRate=\"(.*?)\"");

    /**
     * Extracts chapters as a list of chapters
     *
     * @param  mp3Tag mp3agic ID3v2 tag object
     * @return chapters list
     * @throws AuditionAdapterException if something goes wrong during parsing metadata
     */
    public List<Chapter> extractChapters(ID3v2 mp3Tag) throws AuditionAdapterException {
        List<Chapter> chapters = new ArrayList<>();
        // Keyed by decoded text, so a second frame with the same payload is skipped instead of
        // doubling every chapter.
        Set<String> ids = new HashSet<>();
        ID3v2FrameSet set = mp3Tag.getFrameSets().get(PRIV);
        if (set != null) {
            for (ID3v2Frame frame : set.getFrames()) {
                String xml = new String(frame.getData(), StandardCharsets.UTF_8);
                if (ids.contains(xml)) {
                    LOG.info(String.format("Found duplicate ID3 frame: %s, skipping...", frame.getId()));
                    continue;
                }
                ids.add(xml);
                LOG.info(frame.getId() + "\n" + xml);
                int beginMarker = xml.indexOf(BEGIN_MARKER);
                int endMarker = xml.indexOf(END_MARKER);
                // A payload whose markers block starts at index 0, or lacks a closing tag after
                // it, is passed over without error.
                if (beginMarker > 0 && endMarker > beginMarker) {
                    LOG.info("Audition metadata detected...");
                    Matcher framerateMatcher =  XMP_FRAMERATE.matcher(xml);
                    double framerate = 44100;
                    if (framerateMatcher.find()) {
                        try {
                            // A frame rate written as "f44100" becomes "0f44100f0", giving value 0
                            // and framerate 44100.
                            DoubleEntity entity = new DoubleEntity(framerateMatcher.group(2));
                            framerate = entity.getFramerate();
                        } catch (NumberFormatException e) {
                            throw new AuditionAdapterException("Element xmpDM:frameRate has incorrect format");
                        }
                        LOG.info(String.format("Global framerate for file: %.2fHz", framerate));
                    } else {
                        throw new AuditionAdapterException("Cannot find xmpDM:frameRate element");
                    }

                    xml = xml.substring(beginMarker + BEGIN_MARKER.length(), endMarker);
                    // The attribute patterns lack DOTALL, so newlines are removed to let them
                    // match attributes spread over several lines.
                    xml = xml.replaceAll("\n", "");
                    Matcher matcher = MARKER.matcher(xml);
                    while (matcher.find()) {
                        LOG.info("Found new marker: " + matcher.group(0));
                        Chapter chapter = new Chapter();
                        String inner = matcher.group(2);
                        Matcher innerMatcher = XMP_START.matcher(inner);
                        if (innerMatcher.find()) {
                            double frameRateVal = 1.0;
                            try {
                                DoubleEntity entity = new DoubleEntity(innerMatcher.group(2));
                                // A startTime of "441000" has no own rate (parsed as 0), so the
                                // global 44100 is used: 441000 / 44100 * 1000 = 10000 ms; a higher
                                // per-marker rate such as "f48000" wins instead.
                                frameRateVal = Math.max(framerate, entity.getFramerate());
                                chapter.setStartTime((int) (entity.getValue() / frameRateVal * 1000));
                            } catch (NumberFormatException e) {
                                throw new AuditionAdapterException("Attribute xmpDM:startTime has incorrect format");
                            }
                        } else {
                            throw new AuditionAdapterException("Cannot find xmpDM:startTime attribute");
                        }
                        innerMatcher = XMP_NAME.matcher(inner);
                        if (innerMatcher.find()) {
                            chapter.setTitle(innerMatcher.group(2));
                        } else {
                            throw new AuditionAdapterException("Cannot find xmlDM:name attribute");
                        }
                        chapters.add(chapter);
                    }
                }
            }
        }
        return chapters;
    }

    /**
     * Value with framerate in Audition
     */
    private class DoubleEntity {
        double value = 0;
        double framerate = 0;

        /**
         * Audition values look like a number optionally followed by 'f' and a rate. Padding with a
         * leading "0" makes a value-less "f48000" parse as 0, and the trailing "f0" supplies rate
         * 0 when none is given; a malformed part throws NumberFormatException, which callers turn
         * into AuditionAdapterException.
         */
        public DoubleEntity(String text) {

            text = "0" + text + "f0";

            String[] data = text.split("f");
            value = Double.parseDouble(data[0]);
            framerate = Double.parseDouble(data[1]);
        }

        public double getValue() {
            return value;
        }

        public double getFramerate() {
            return framerate;
        }
    }
}
