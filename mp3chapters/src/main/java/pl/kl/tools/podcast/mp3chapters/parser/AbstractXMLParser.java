/*
 * Base for chapter formats held in one XML document. parse joins all lines, builds a DOM without
 * external DTD or schema access, checks the root element name and hands the root to the subclass's
 * parseXML. It then fills end times as the line-based parsers do. The line hooks are stubs,
 * because the inherited line loop is replaced.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Parses the whole content as an XML document with the expected root element.
 */
public abstract class AbstractXMLParser extends AbstractParser {

    protected abstract String getRootElementName();

    protected abstract List<Chapter> parseXML(Element root) throws ChapterParseException;

    @Override
    protected boolean isChapter(String line) {
        // Stays false because parse below is overridden, so the line loop never asks for it.
        return false;
    }

    @Override
    protected Chapter parseChapter(String line, int lineNumber) throws ChapterParseException {
        // Only reached if a subclass calls it directly; it reports the line as not being XML.
        throw new ChapterParseException(String.format("Line %d is no XML document: %s", lineNumber, line));
    }

    @Override
    public IChapterParseResult parse(List<String> lines) throws ChapterParseException {
        Element root;
        try {
            // A fresh factory on each call, so this setup applies to this parse only.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // no external DTDs or entities: a chapters file reads nothing beside itself
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            // The empty protocol list allows no access to external schemas either, next to the
            // external DTD limit above.
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            // Lines are joined back into one text, so the document may span any number of lines.
            root = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(FileUtilities.joinLines(lines)))).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new ChapterParseException(e);
        }
        // An exact, case-sensitive node name match. A prefixed root such as "x:MarkerList" would
        // not equal "MarkerList".
        if (!getRootElementName().equals(root.getNodeName())) {
            throw new ChapterParseException(String.format("Root element %s expected, found %s", getRootElementName(), root.getNodeName()));
        }
        ChapterParseResult result = new ChapterParseResult();
        // Unchecked errors from the subclass, such as a number that cannot be parsed, leave as
        // ChapterParseException.
        try {
            result.setChaptersList(parseXML(root));
        } catch (RuntimeException e) {
            throw new ChapterParseException(e);
        }
        // End times are filled here, because parseXML returns chapters only in document order.
        completeChapters(result.getChapters());
        return result;
    }
}
