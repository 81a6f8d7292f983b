/*
 * Reads, lists and rewrites ID3v2 chapter data in MP3 files, either from the command line through
 * main or from callers using the public methods. Reading prefers CHAP frames and falls back to
 * AuditionAdapter; each frame's TIT2, APIC and WXXX subframes become a Chapter. Writing parses a
 * metadata file with the held parser, backs up any existing chapters to a text file, and copies
 * the old tag into a fresh ID3v2.3 tag. It then applies properties, chapters, a table of contents
 * and a cover, and saves a new file. The parser is per-instance state, while the logger is static
 * and shared by all instances and by main.
 */
package pl.kl.tools.podcast.mp3chapters;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.BaseException;
import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v23Tag;
import com.mpatric.mp3agic.ID3v2ChapterFrameData;
import com.mpatric.mp3agic.ID3v2ChapterTOCFrameData;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2PictureFrameData;
import com.mpatric.mp3agic.ID3v2TextFrameData;
import com.mpatric.mp3agic.ID3v2UrlFrameData;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import pl.kl.tools.podcast.mp3chapters.parser.AbstractParser;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParser;
import pl.kl.tools.podcast.mp3chapters.parser.impl.SpotifyParser;
import pl.kl.tools.podcast.mp3chapters.utils.AuditionAdapter;
import pl.kl.tools.podcast.mp3chapters.utils.AuditionAdapterException;
import pl.kl.tools.podcast.mp3chapters.utils.ILog;
import pl.kl.tools.podcast.mp3chapters.utils.JavaLogger;
import pl.kl.tools.podcast.mp3chapters.utils.SystemOutLog;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.FileUtilities;

public class Creator {
    /**
     * printHeader also uses this title's length to size its dashed underline.
     */
    public static final String TITLE = "Mp3Chapters Creator 3.0";

    /**
     * prepareLogger replaces this for all instances and ignores null; main switches it to
     * SystemOutLog before doing any work.
     */
    private static ILog log = new JavaLogger();

    private IChapterParser parser;
    private boolean extractImages = false;

    public Creator() {
        // Without an explicit parser, input is read by SpotifyParser.
        setParser(new SpotifyParser());
    }

    public Creator(IChapterParser parser) {
        setParser(parser);
    }

    public boolean isExtractImages() {
        return extractImages;
    }

    public void setExtractImages(boolean extractImages) {
        this.extractImages = extractImages;
    }

    public static void prepareLogger(ILog logger) {
        if (logger != null) {
            log = logger;
        }
    }

    /**
     * Converts a chapters text file to Spotify chapters format suitable for publishing.
     * @param file to process.
     * @return String representation of chapters in Spotify format.
     * @throws IOException if something bad happen with file processing.
     * @throws BaseException if encoding goes wrong.
     */
    public String convertToSpotifyFormat(File file) throws IOException, BaseException {
        // Each chapter becomes one line: its bracketed start time, then its title, then a newline.
        // A parse failure is logged and an empty string is returned instead of throwing.
        StringBuilder sb = new StringBuilder();
        try {
            List<String> content = FileUtilities.readTextFile(file);
            IChapterParseResult result = getParser().parse(content);
            if (!result.getChapters().isEmpty()) {
                for (Chapter chapter : result.getChapters()) {
                    sb.append(FileUtilities.timeFromTagInBrackets(chapter.getStartTime())).append(chapter.getTitle()).append("\n");
                }
            }
        } catch (ChapterParseException e) {
            log.error("Parsing exception", e);
        }
        return sb.toString();
    }

    /**
     * Read Id3 information from mp3 file.
     * @param mp3File file to process.
     * @return chapters summary as string.
     * @throws IOException file read error.
     * @throws BaseException file in Mp3 format cannot be read.
     */
    public String listChapters(File mp3File) throws IOException, BaseException {
        log.print(String.format("Getting tags information as text from file: %s",mp3File.getAbsolutePath()));
        StringBuilder sb = new StringBuilder();
        // Chapters come out in tag order with no sorting. An empty result means none were found,
        // which main and processCurrentChapters both rely on.
        List<Chapter> chapters = getAllChapters(mp3File);
        for (Chapter chapter : chapters) {
            sb.append(FileUtilities.timeFromTagInBrackets(chapter.getStartTime()));
            sb.append(chapter.getTitle()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Get all chapters from mp3 file.
     * @param mp3File file to process.
     * @return list of chapters.
     * @throws IOException file read error.
     * @throws BaseException file in Mp3 format cannot be read.
     */
    public List<Chapter> getAllChapters(File mp3File) throws IOException, BaseException {
        log.print(String.format("Getting tags information from file: %s",mp3File.getAbsolutePath()));
        List<Chapter> list =  new ArrayList<>();
        Mp3File file = new Mp3File(mp3File);
        // A file without an ID3v2 tag yields an empty list.
        if (file.hasId3v2Tag()) {
            ID3v2 id3v2Tag = file.getId3v2Tag();
            ArrayList<ID3v2ChapterFrameData> chapters = id3v2Tag.getChapters();
            // Only when getChapters returns null does the Audition fallback run. A non-null list
            // is decoded as is, without end-time correction.
            if (chapters != null) {
                for (ID3v2ChapterFrameData data : chapters) {
                    list.add(decodeFromTag(data));
                }
            } else {
                AuditionAdapter adapter = new AuditionAdapter();
                try {
                    list = adapter.extractChapters(id3v2Tag);
                    // The last Audition chapter gets the file length as its end when it has none.
                    correctChaptersTimestamps(list, file);
                } catch (AuditionAdapterException e) {
                    // On an adapter failure, list still holds the empty ArrayList created above,
                    // so the caller gets no chapters rather than an exception.
                    log.warn("Audition parser warning: " + e.getMessage());
                }
            }
        }
        return list;
    }

    /**
     * Process and compose new mp3 with chapters data written to ID3v2 tag.
     * @param mp3File original mp3 file to process.
     * @param metadataFile file with chapters data.
     * @throws IOException file read/write error or file in Mp3 format cannot be read.
     * @throws BaseException encoding problem.
     */
    public void createChapters(File mp3File, File metadataFile) throws IOException, BaseException {
        // The backup of existing chapters is written before any parsing, so it exists even if
        // parsing or writing fails afterwards.
        processCurrentChapters(mp3File);
        List<String> metadataContent = FileUtilities.readTextFile(metadataFile);
        IChapterParseResult parseResult = getParser().parse(metadataContent);
        // A null target makes writeMetadata save to a unique name derived from the source file.
        createChapters(mp3File, null, parseResult);
    }

    /**
     * Process and compose new mp3 with chapters data written to ID3v2 tag.
     * @param mp3File original mp3 file to process.
     * @param mp3FileToWrite existing file to write content to or <code>null</code> if new should be created.
     * @param parseResult chapter data.
     * @throws IOException file read/write error or file in Mp3 format cannot be read.
     * @throws BaseException encoding problem.
     */
    public void createChapters(File mp3File, File mp3FileToWrite, IChapterParseResult parseResult) throws IOException, BaseException {
        // Writing proceeds if any one of chapters, cover image data or properties is present.
        if (parseResult.getChapters().isEmpty() && parseResult.getImageData() == null && parseResult.getProperties().isEmpty()) {
            log.print("Nothing to write.");
        } else {
            writeMetadata(parseResult, mp3File, mp3FileToWrite);
        }
    }

    /**
     * The result is always an ID3v2.3 tag, because any existing tag is copied into a new ID3v23Tag
     * first. Properties then override copied fields. New chapters replace the copied ones only
     * when the parsed list is non-empty; otherwise the source's chapters and TOC survive. The
     * encoder field is always overwritten.
     */
    private void writeMetadata(IChapterParseResult result, File mp3File, File mp3FileToWrite) throws IOException, BaseException {
        log.print("Building...");
        Mp3File file = new Mp3File(mp3File);
        ID3v2 tag =  new ID3v23Tag();
        if (file.hasId3v2Tag()) {
            log.print(String.format("File %s contains IDv2 tag, creating the new one...", mp3File.getName()));
            tag = rewriteData(file.getId3v2Tag());
        }
        file.setId3v2Tag(tag);
        updateTagFields(tag, result.getProperties());
        if (!result.getChapters().isEmpty()) {
            // The order matters. The last chapter's end must be filled before frames are built,
            // and buildChapters assigns the CHAPnnnn IDs that buildChaptersTOC then reads from
            // each Chapter.
            correctChaptersTimestamps(result.getChapters(), file);
            tag.setChapters(buildChapters(result.getChapters()));
            tag.setChapterTOC(buildChaptersTOC(result.getChapters()));
        }
        tag.setEncoder("Mp3ChaptersCreator");
        updateCover(tag, result);
        log.print("Chapters prepared.\n");
        File newFile = FileUtilities.generateUniqueFileName(mp3File);
        // An explicit target takes precedence over the generated unique name.
        if (mp3FileToWrite != null) {
            newFile = mp3FileToWrite;
        }
        log.print("Writing new mp3 file: " + newFile.getAbsolutePath() + "...");
        file.save(newFile.getAbsolutePath());
        log.print("Done. Chapters successfully saved to file " + newFile.getAbsolutePath() + ".");
    }

    /**
     * Copies fields one by one, including chapters, TOC, padding and footer flag, so the rewritten
     * file keeps its old metadata.
     */
    private ID3v23Tag rewriteData(ID3v2 src){
        ID3v23Tag tag = new ID3v23Tag();
        tag.setAlbum(src.getAlbum());
        tag.setAlbumArtist(src.getAlbumArtist());
        tag.setAlbumImage(src.getAlbumImage(), src.getAlbumImageMimeType());
        tag.setArtist(src.getArtist());
        tag.setArtistUrl(src.getArtistUrl());
        tag.setAudiofileUrl(src.getAudiofileUrl());
        tag.setAudioSourceUrl(src.getAudioSourceUrl());
        tag.setBPM(src.getBPM());
        tag.setChapters(src.getChapters());
        tag.setChapterTOC(src.getChapterTOC());
        tag.setComment(src.getComment());
        tag.setCommercialUrl(src.getCommercialUrl());
        tag.setComposer(src.getComposer());
        tag.setCopyright(src.getCopyright());
        tag.setCopyrightUrl(src.getCopyrightUrl());
        tag.setDate(src.getDate());
        tag.setEncoder(src.getEncoder());
        tag.setFooter(src.hasFooter());
        tag.setGenre(src.getGenre());
        // A genre description the new tag rejects with IllegalArgumentException is logged and
        // skipped, so the remaining fields are still copied.
        if (src.getGenreDescription() != null) {
            try {
                tag.setGenreDescription(src.getGenreDescription());
            } catch (IllegalArgumentException e) {
                log.warn("Illegal genre description: " + src.getGenreDescription());
            }
        }
        tag.setGrouping(src.getGrouping());
        tag.setItunesComment(src.getItunesComment());
        tag.setKey(src.getKey());
        tag.setLyrics(src.getLyrics());
        tag.setOriginalArtist(src.getOriginalArtist());
        tag.setPadding(src.getPadding());
        tag.setPaymentUrl(src.getPaymentUrl());
        tag.setPublisher(src.getPublisher());
        tag.setPublisherUrl(src.getPublisherUrl());
        tag.setRadiostationUrl(src.getRadiostationUrl());
        tag.setTitle(src.getTitle());
        tag.setTrack(src.getTrack());
        tag.setUrl(src.getUrl());
        tag.setWmpRating(src.getWmpRating());
        tag.setYear(src.getYear());
        tag.setCompilation(src.isCompilation());
        tag.setPartOfSet(src.getPartOfSet());
        return tag;
    }

    /**
     * Parsed image data wins over the "cover" property. The property is used as a file path only
     * when the file exists and its MIME type can be probed. When neither applies, the cover copied
     * by rewriteData stays.
     */
    private void updateCover(ID3v2 tag, IChapterParseResult result) throws IOException {
        if (result.getImageData() != null) {
            tag.setAlbumImage(result.getImageData().getData(), result.getImageData().getMimeType());
        } else if (result.getProperties() != null) {
            String fileName = result.getProperties().getProperty("cover");
            if (fileName != null) {
                File coverFile = new File(fileName);
                if (coverFile.exists()) {
                    Path path = coverFile.toPath();
                    String mimeType = Files.probeContentType(path);
                    if (mimeType != null) {
                        tag.setAlbumImage(Files.readAllBytes(path), mimeType);
                    }
                }
            }
        }
    }

    /**
     * Keys match case-insensitively, so "Artist" and "ARTIST" both set the artist. Unknown keys,
     * including "cover", are ignored here. If two keys differ only in case, whichever comes last
     * in the table's unspecified iteration order wins.
     */
    private void updateTagFields(ID3v2 tag, Properties properties) {
        if (properties != null) {
            for (Object key : properties.keySet()) {
                // The original key is kept for getProperty, because the table lookup is
                // case-sensitive.
                String realKey = ("" + key).toLowerCase();
                String value = properties.getProperty("" + key);
                switch (realKey) {
                    case "artist":
                        tag.setArtist(value);
                        break;
                    case "album":
                        tag.setAlbum(value);
                        break;
                    case "track":
                        tag.setTrack(value);
                        break;
                    case "copyright":
                        tag.setCopyright(value);
                        break;
                    case "composer":
                        tag.setComposer(value);
                        break;
                    case "albumartist":
                        tag.setAlbumArtist(value);
                        break;
                    case "publisher":
                        tag.setPublisher(value);
                        break;
                    case "title":
                        tag.setTitle(value);
                        break;
                    case "date":
                        tag.setDate(value);
                        break;
                    case "year":
                        tag.setYear(value);
                        break;
                    case "url":
                        tag.setUrl(value);
                        break;
                }
            }
        }
    }

    private ArrayList<ID3v2ChapterTOCFrameData> buildChaptersTOC(List<Chapter> chapters) {
        List<String> content = new ArrayList<>();
        for (Chapter chapter : chapters) {
            content.add(chapter.getId());
        }
        ArrayList<ID3v2ChapterTOCFrameData> toc = new ArrayList<>();
        // One top-level element with ID "TOC" lists every chapter ID in list order. It relies on
        // buildChapters having already set those IDs.
        ID3v2ChapterTOCFrameData frame = new ID3v2ChapterTOCFrameData(false, true, true, "TOC", content.toArray(new String[content.size()]));
        toc.add(frame);
        return toc;
    }

    /**
     * Only the last chapter is corrected, and only when its end is below 1. For example, an end of
     * 0 in a 3,600,000 ms file becomes 3,600,000. Ends of earlier chapters are left as given.
     * Every chapter is then logged.
     */
    private void correctChaptersTimestamps(List<Chapter> newChapters, Mp3File file) {
        if (newChapters.size() > 0) {
            Chapter lastChapter = newChapters.get(newChapters.size() - 1);
            if (lastChapter.getEndTime() < 1) {
                lastChapter.setEndTime((int) file.getLengthInMilliseconds());
            }
            for (Chapter chapter : newChapters) {
                log.print(chapter.toString());
            }
        }
    }

    private ArrayList<ID3v2ChapterFrameData> buildChapters(List<Chapter> newChapters) throws IOException {
        ArrayList<ID3v2ChapterFrameData> chapters = new ArrayList<>();
        int counter = 0;
        for (Chapter newChapter : newChapters) {
            counter++;
            // IDs count from 1 in list order, so the first chapter gets "CHAP0001" and the twelfth
            // "CHAP0012". Any earlier ID on the Chapter is overwritten.
            String chapterId = "CHAP"+ String.format("%04d", counter);
            newChapter.setId(chapterId);
            // The ID3v2 chapter frame marks unused byte offsets as 0xFFFFFFFF, which is -1 as an
            // int, so only the millisecond times locate the chapter.
            ID3v2ChapterFrameData frameData = new ID3v2ChapterFrameData(false, chapterId, newChapter.getStartTime(), newChapter.getEndTime(), -1, -1);
            // A title subframe is always written, as UTF-8; a null title becomes an empty string.
            ID3v2TextFrameData titleFrame = new ID3v2TextFrameData(false, new EncodedText(EncodedText.TEXT_ENCODING_UTF_8, newChapter.getTitle() == null ? "" : newChapter.getTitle()));
            frameData.addSubframe("TIT2", titleFrame);
            // A link subframe is added only with a URL. A missing caption becomes an empty
            // description.
            if (newChapter.getUrl() != null) {
                ID3v2UrlFrameData urlFrame = new ID3v2UrlFrameData(false, new EncodedText(EncodedText.TEXT_ENCODING_UTF_8, newChapter.getUrlTitle() == null ? "" : newChapter.getUrlTitle()),  newChapter.getUrl());
                frameData.addSubframe("WXXX", urlFrame);
            }
            ImageData imageBlob = newChapter.getImageData();
            if (imageBlob != null) {
                byte[] imgData = imageBlob.getData();
                String mimeType = imageBlob.getMimeType();
                // If either the bytes or the MIME type are missing, both are reloaded from the
                // blob's file name. If that file is absent or its type can't be probed, no APIC
                // subframe is added.
                if (imgData == null || mimeType == null) {
                    File file = new File(imageBlob.getFileName());
                    if (file.exists()) {
                        imgData = FileUtilities.readImageData(new File(imageBlob.getFileName()));
                        Path imagePath = file.toPath();
                        mimeType = Files.probeContentType(imagePath);
                    }
                }
                if (imgData != null && mimeType != null) {
                    // Chapter pictures use picture type OTHER and the fixed description "Chapter
                    // Image".
                    ID3v2PictureFrameData imageFrame = new ID3v2PictureFrameData(false, mimeType, AbstractID3v2Tag.PICTURETYPE_OTHER, null, imgData);
                    imageFrame.setDescription(new EncodedText("Chapter Image"));
                    frameData.addSubframe("APIC", imageFrame);
                }
            }
            chapters.add(frameData);
        }
        return chapters;
    }

    /**
     * Leaves the MP3 itself untouched. When the file already has chapters, their text listing is
     * saved to a unique file named after the MP3 plus ".txt".
     */
    private void processCurrentChapters(File mp3File) throws BaseException, IOException {
        String currentChapters = listChapters(mp3File);
        if (currentChapters.length() > 0) {
            log.print(String.format("File %s contains chapters: \n%s", mp3File.getName(), currentChapters));
            File backupFile = FileUtilities.generateUniqueFileName(new File(mp3File.getAbsolutePath()+".txt"));
            FileUtilities.writeTextFile(backupFile, currentChapters);
            log.print(String.format("Current chapters will be replaced by new ones. Backup of current chapters is saved in file %s", backupFile.getAbsolutePath()));
        } else {
            log.print(String.format("Chapters not found in file %s...", mp3File.getAbsolutePath()));
        }
    }

    /**
     * Times are copied as stored. Of the subframes, only TIT2, APIC and WXXX are read and others
     * are ignored. A repeated subframe ID overwrites the earlier value, and text goes through
     * Chapter's setters, so "|" becomes "_".
     */
    private Chapter decodeFromTag(ID3v2ChapterFrameData data) throws BaseException {
        Chapter chapter = new Chapter();
        chapter.setStartTime(data.getStartTime());
        chapter.setEndTime(data.getEndTime());
        ArrayList<ID3v2Frame> subframes = data.getSubframes();
        if (subframes != null) {
            for (ID3v2Frame frame : subframes) {
                if ("TIT2".equals(frame.getId())) {
                    ID3v2TextFrameData frameData = new ID3v2TextFrameData(false, frame.getData());
                    chapter.setTitle(frameData.getText().toString());
                } else if ("APIC".equals(frame.getId())) {
                    chapter.setImageData(getBlobFromFrame(frame));
                } else if ("WXXX".equals(frame.getId())) {
                    ID3v2UrlFrameData urlData = new ID3v2UrlFrameData(false, frame.getData());
                    chapter.setUrl(urlData.getUrl());
                    chapter.setUrlTitle(urlData.getDescription().toString());
                }
            }
        }
        return chapter;
    }

    /**
     * Produces image bytes, MIME type and a matching extension, with no file name. Null is
     * returned if the bytes can't be read.
     */
    private ImageData getBlobFromFrame(ID3v2Frame frame) throws InvalidDataException {
        ID3v2PictureFrameData frameData = new ID3v2PictureFrameData(false, frame.getData());
        InputStream inputStream = new ByteArrayInputStream(frameData.getImageData());
        String extension = FileUtilities.getExtensionForMime(frameData.getMimeType());
        ImageData blob = new ImageData();
        blob.setExtension(extension);
        blob.setMimeType(frameData.getMimeType());
        try {
            blob.setData(inputStream.readAllBytes());
        } catch (IOException e) {
            log.error(String.format("Cannot get graphic data because of %s", e.getMessage()), e);
            blob = null;
        }
        return blob;
    }

    /**
     * Returns null when imageFolder is null, missing or not a directory. Otherwise the image is
     * decoded with ImageIO and written using the MIME-derived extension as the format name. The
     * path is assigned before the write, so it is returned even when no writer exists or writing
     * throws.
     */
    private String writeImageData(ID3v2Frame frame, File imageFolder) throws InvalidDataException {
        String path = null;
        if (imageFolder != null && imageFolder.exists() && imageFolder.isDirectory()) {
            ID3v2PictureFrameData frameData = new ID3v2PictureFrameData(false, frame.getData());
            InputStream inputStream = new ByteArrayInputStream(frameData.getImageData());
            String extension = FileUtilities.getExtensionForMime(frameData.getMimeType());
            try {
                BufferedImage bufferImage = ImageIO.read(inputStream);
                File imgFile =FileUtilities.generateUniqueFileName(new File(imageFolder.getAbsolutePath() + "\\img." + extension), 9);
                path = imgFile.getAbsolutePath();
                boolean written = ImageIO.write(bufferImage, extension, imgFile);
                if (!written) {
                    log.warn(String.format("Cannot find writer for extension %s and mime type %s", extension, frameData.getMimeType()));
                } else {
                    log.print(String.format("File %s written.", imgFile.getAbsolutePath()));
                }
            } catch (IOException e) {
                log.error(String.format("Cannot write graphic file %s because of %s", path, e.getMessage()), e);
            }
        }
        return path;
    }

    public IChapterParser getParser() {
        return parser;
    }

    public void setParser(IChapterParser parser) {
        this.parser = parser;
    }

    public static void main(String[] args) {
        prepareLogger(new SystemOutLog());
        // Any argument count other than one or two prints the bundled readme instead of
        // processing.
        if (args.length != 1 && args.length != 2) {
            printDocumentation();
        } else {
            printHeader();
            Creator creator = new Creator();
            File mp3File = new File(args[0]);
            if (mp3File.exists()) {
                try {
                    if (args.length == 1) {
                        // With a single argument, a name ending in ".mp3" (in any case) is listed.
                        // Any other file is treated as chapter text and printed in bracketed-time
                        // format.
                        String name = mp3File.getName().toLowerCase();
                        if (name.endsWith(".mp3")) {
                            String toWrite = creator.listChapters(mp3File);
                            // An empty listing means no chapters, so a readable message replaces
                            // it.
                            if ("".equals(toWrite)) {
                                toWrite = String.format("File %s does not contain any chapters information.", mp3File.getAbsolutePath());
                            }
                            log.print(toWrite);
                        } else {
                            creator.setParser(AbstractParser.findBestParser(mp3File));
                            log.print(creator.convertToSpotifyFormat(mp3File));
                        }
                    } else {
                        File metadataFile = new File(args[1]);
                        if (!metadataFile.exists()) {
                            log.warn("File " + metadataFile.getAbsolutePath() + " does not exist.");
                        } else {
                            // The parser is chosen for the metadata file before createChapters
                            // reads it, replacing the default SpotifyParser.
                            creator.setParser(AbstractParser.findBestParser(metadataFile));
                            creator.createChapters(mp3File, metadataFile);
                        }
                    }
                } catch (IOException | BaseException e) {
                    log.error("Processing error", e);
                }
            } else {
                log.warn("File " + mp3File.getAbsolutePath() + " does not exist.");
            }
        }
    }

    private static void printDocumentation() {
        try {
            // The resource path is relative to Creator's package. A read failure is rethrown
            // unchecked, which ends main.
            InputStream stream = Creator.class.getResourceAsStream("res/readme.txt");
            List<String> content = FileUtilities.readTextFile(stream);
            log.print(FileUtilities.joinLines(content));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void printHeader() {
        // The underline gets one dash per character of TITLE.
        char[] line = new char[TITLE.length()];
        Arrays.fill(line, '-');
        log.print(TITLE);
        log.print(new String(line));
    }

}
