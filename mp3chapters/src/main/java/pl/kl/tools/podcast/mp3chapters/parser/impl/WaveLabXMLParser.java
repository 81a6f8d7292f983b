/*
 * Builds chapters from a MarkerList XML document: each direct Marker child yields a title and a
 * raw sample position, and a SampleRate child, anywhere among those children, lets the positions
 * be turned into milliseconds and chains each chapter's end to the next one's start. Without
 * SampleRate, start times stay in samples and no end times are set.
 */
package pl.kl.tools.podcast.mp3chapters.parser.impl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.AbstractXMLParser;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;

public class WaveLabXMLParser extends AbstractXMLParser {

    private static final String ROOT_NAME = "MarkerList";
    private static final String MARKER = "Marker";
    private static final String SAMPLE_RATE = "SampleRate";
    private static final String MARKER_NAME = "Name";
    private static final String SAMPLE_POSITION = "SamplePos";

    @Override
    protected String getRootElementName() {
        return ROOT_NAME;
    }

    @Override
    protected List<Chapter> parseXML(Element root) throws ChapterParseException {
        List<Chapter> chapters = new ArrayList<>();
        // -1 marks that no SampleRate element was seen; a later SampleRate replaces an earlier
        // one.
        int sampleRate = -1;
        NodeList childNodes = root.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeName().equals(MARKER)) {
                chapters.add( convertMarkerToChapter(node) );
            } else if (node.getNodeName().equals(SAMPLE_RATE)) {
                sampleRate = Integer.parseInt(node.getTextContent());
            }
        }

        if (sampleRate > -1) {
            // Convert sample positions to milliseconds
            for (int i = 0; i < chapters.size(); i++) {
                Chapter chapter = chapters.get(i);
                // The long cast avoids int overflow: 2,646,000 samples times 1000 exceeds the int
                // range, and divided by 44100 gives 60000 ms.
                chapter.setStartTime((int) ((long) chapter.getStartTime() * 1000 / sampleRate));
                if (i > 0) {
                    Chapter previous = chapters.get(i-1);
                    previous.setEndTime(chapter.getStartTime());
                }
            }
        }

        return chapters;
    }

    private Chapter convertMarkerToChapter(Node markerNode) throws NumberFormatException {
        Chapter chapter = new Chapter();
        NodeList childNodes = markerNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node.getNodeName().equals(MARKER_NAME)) {
                chapter.setTitle(node.getTextContent());
            } else if (node.getNodeName().equals(SAMPLE_POSITION)) {
                // A non-numeric or out-of-range SamplePos propagates NumberFormatException; a
                // marker without SamplePos keeps whatever start time a new Chapter has.
                chapter.setStartTime(Integer.parseInt(node.getTextContent()));
            }
        }
        return chapter;
    }


}
