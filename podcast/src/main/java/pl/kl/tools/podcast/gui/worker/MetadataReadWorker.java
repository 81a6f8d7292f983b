/*
 * Loads a chapter metadata text file into a ChapterEntity on a background thread: the lines are
 * read, a parser is picked from their content and the file extension, and the creator uses it to
 * build both the chapter text and the parsed chapters and properties.
 */
package pl.kl.tools.podcast.gui.worker;

import java.io.File;
import java.util.List;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.mp3chapters.Creator;
import pl.kl.tools.podcast.mp3chapters.parser.AbstractParser;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParser;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class MetadataReadWorker extends AbstractWorker<ChapterEntity> {

    private File metadataFile;

    public MetadataReadWorker(WorkerListener<ChapterEntity> listener, File metadataFile) {
        super(listener);
        this.metadataFile = metadataFile;
    }

    @Override
    protected ChapterEntity doInBackground() throws Exception {
        List<String> content = FileUtilities.readTextFile(metadataFile);
        Creator creator = new Creator();
        // With no extension the empty string is passed; a null result leaves the creator with the
        // parser it already has.
        IChapterParser bestParser = AbstractParser.findBestParser(content, FileUtilities.extension(metadataFile.getName(), ""));
        if(bestParser != null) {
            creator.setParser(bestParser);
        }
        // The chapter text comes from the file, the chapters and properties from the lines already
        // read; both use the creator's current parser.
        String spotifyFormat = creator.convertToSpotifyFormat(metadataFile);
        IChapterParseResult result = creator.getParser().parse(content);
        ChapterEntity entity = new ChapterEntity();
        entity.setProperties(result.getProperties());
        entity.setSourceMetadataFile(metadataFile);
        entity.setChapterText(spotifyFormat);
        entity.setChapters(result.getChapters());
        return entity;
    }

    private String buildContent(List<String> content) {
        StringBuilder sb = new StringBuilder();
        for(String line: content) {
            sb.append(line).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
