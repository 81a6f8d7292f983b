/*
 * Reads an MP3 file into a ChapterEntity holding its existing chapters, length, file information,
 * selected ID3v2 text fields and the embedded cover image. buildEntity does all the work and is
 * public, so it can also be called directly outside the background thread; doInBackground only
 * delegates to it.
 */
package pl.kl.tools.podcast.gui.worker;

import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import pl.kl.tools.podcast.data.ChapterEntity;
import pl.kl.tools.podcast.gui.info.InfoItemUtils;
import pl.kl.tools.podcast.mp3chapters.Creator;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.gui.worker.AbstractWorker;
import pl.kl.tools.quicktools.gui.worker.WorkerListener;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class Mp3ReadWorker extends AbstractWorker<ChapterEntity> {

    private File mp3File;


    public Mp3ReadWorker(WorkerListener<ChapterEntity> listener, File mp3File) {
        super(listener);
        this.mp3File = mp3File;
    }

    @Override
    protected ChapterEntity doInBackground() throws Exception {
        return buildEntity();
    }

    /**
     * Skips null values, because Properties, being a Hashtable, rejects a null value with a
     * NullPointerException.
     */
    private void put(Properties properties, String key, String value) {
        if(value != null) {
            properties.setProperty(key, value);
        }
    }

    public ChapterEntity buildEntity() throws BaseException, IOException {
        try {
            Creator creator = new Creator();
            Mp3File file = new Mp3File(mp3File);

            ChapterEntity entity = new ChapterEntity();
            entity.setSourceMp3File(mp3File);
            entity.setChapterText(creator.listChapters(mp3File));
            entity.setLength(file.getLength());
            entity.setMp3Info(InfoItemUtils.buildInfo(file, null));
            // Cleared so the properties hold only the tag fields copied below; when the file has
            // no ID3v2 tag they stay empty.
            entity.getProperties().clear();
            entity.setChapters(creator.getAllChapters(mp3File));
            // Only these eight fields are copied, under fixed lowercase keys; any the tag lacks
            // are simply absent from the properties.
            if (file.hasId3v2Tag()) {
                ID3v2 tag = file.getId3v2Tag();
                put(entity.getProperties(), "artist", tag.getArtist());
                put(entity.getProperties(), "album", tag.getAlbum());
                put(entity.getProperties(), "copyright", tag.getCopyright());
                put(entity.getProperties(), "date", tag.getDate());
                put(entity.getProperties(), "year", tag.getYear());
                put(entity.getProperties(), "title", tag.getTitle());
                put(entity.getProperties(), "publisher", tag.getPublisher());
                put(entity.getProperties(), "url", tag.getUrl());
                // The file extension is derived from the image MIME type; without an image the
                // entity's cover data is left unset.
                if(tag.getAlbumImage() != null) {
                    ImageData blob = new ImageData();
                    blob.setMimeType(tag.getAlbumImageMimeType());
                    blob.setExtension(FileUtilities.getExtensionForMime(blob.getMimeType()));
                    blob.setData(tag.getAlbumImage());
                    entity.setCoverImageData(blob);
                }
            }
            return entity;
        } catch(InvalidDataException ex) {
            throw new InvalidDataException("Unsupported MP3 Tags in file!", ex);
        }
    }
}
