/*
 * Converts between a parse result and a JSON chapter document in both directions.
 * convertChaptersToJSON builds a json-simple object tree from the chapters and the album, artist
 * and title properties, then hands it to prettyPrint, whose recursive process call writes
 * tab-indented text. convertJSONToChapters parses text back, insists on the exact version string
 * and a chapters array, and maps title, author and podcastName back to the title, artist and album
 * properties, so the two directions use the same key pairs.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.IChapterParseResult;
import pl.kl.tools.podcast.mp3chapters.parser.impl.SpotifyParser;
import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Version 1.2 of JSON chapters definition.
 *
 * <pre>
 *{
 *    "version":"1.2.0",
 *    "title":"The Title of the episode",
 *    "podcastName":"The name of the podcast",
 *    "author":"Name",
 *    "chapters":[
 *        {"startTime":264,"title":"Chapter one","toc":true},
 *        {"startTime":2898,"title":"Point of no return","toc":false},
 *        {"startTime":3834,"title":"Host intro"},
 *        {"startTime":5035,"title":"The story","endTime":7853}
 *        ]
 *}
 * </pre>
 */

public class JSONConverter {

    public static final String JSON_VERSION = "1.2.0";

    public static String convertChaptersToJSON(IChapterParseResult chapters) {
        JSONObject rootObject = new JSONObject();
        // An empty chapter list leaves the chapters key out altogether rather than writing an
        // empty array.
        if (chapters.getChapters().size() > 0) {
            JSONArray chp = new JSONArray();
            for (Chapter chapter : chapters.getChapters()) {
                JSONObject singleChapter = new JSONObject();
                putValue(singleChapter, "startTime", chapter.getStartTime());
                putValue(singleChapter, "endTime", chapter.getEndTime());
                putValue(singleChapter, "title", chapter.getTitle());
                putValue(singleChapter, "url", chapter.getUrl());
                // Only an image's url is exported; chapters without image data get no img key
                // because putValue drops nulls.
                putValue(singleChapter, "img", chapter.getImageData() != null ? chapter.getImageData().getUrl() : null);
                putValue(singleChapter, "toc", true);
                chp.add(singleChapter);
            }
            putValue(rootObject, "chapters",  chp);
        }

        if (chapters.getProperties().size() > 0) {
            // getProperty returns null for absent keys, so a result with only "artist" set writes
            // just author.
            putValue(rootObject, "podcastName",  chapters.getProperties().getProperty("album"));
            putValue(rootObject, "author",  chapters.getProperties().getProperty("artist"));
            putValue(rootObject, "title",  chapters.getProperties().getProperty("title"));
        }

        rootObject.put("version", JSON_VERSION);
        return prettyPrint(rootObject);
    }

    private static String prettyPrint(JSONObject rootObject) {
        StringBuilder sb = new StringBuilder();
        // Starting at indent 1 puts the root braces at column 0 and its keys one tab in.
        process(rootObject, 1, sb);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void process(Object object, int indent, StringBuilder builder) {
        if (object instanceof JSONObject) {
            JSONObject jObj = (JSONObject) object;
            builder
                    .append("\n")
                    .append(tabs(indent-1))
                    .append("{")
                    .append(tabs(indent));
            // Entries are collected separately so that sb.length() > 0 tells whether a comma is
            // needed before the next one.
            StringBuilder sb = new StringBuilder();
            for (Object key : jObj.keySet()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("\n");
                String stringKey = "" + key;
                Object value = jObj.get(key);
                sb.append(tabs(indent))
                        .append(JSONValue.toJSONString(stringKey)).append(": ");
                process(value, indent + 1, sb);
            }
            sb
                    .append("\n")
                    .append(tabs(indent -1) )
                    .append("}");
            builder.append(sb.toString());
        } else if (object instanceof JSONArray) {
            builder.append("[").append(tabs(indent));
            JSONArray array = (JSONArray) object;
            StringBuilder sb = new StringBuilder();
            for (Object arrObj : array) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                process(arrObj, indent + 1, sb);
            }
            sb.append("]");
            builder.append(sb.toString());
        } else {
            builder.append(JSONValue.toJSONString(object));
        }
    }

    private static String tabs(int indent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            sb.append("\t");
        }
        return sb.toString();
    }

    public static IChapterParseResult convertJSONToChapters(String json) throws ParseException {

        ChapterParseResult result = new ChapterParseResult();
        JSONParser parser = new JSONParser();
        Object object = parser.parse(json);

        // A top-level value that is not an object, such as an array, yields an empty result rather
        // than an error.
        if (object instanceof JSONObject) {
            JSONObject rootObject = (JSONObject) object;
            // Only the exact string "1.2.0" is accepted; a missing version also fails.
            if (!JSON_VERSION.equals(rootObject.get("version"))) {
                throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION, "This parser supports only 1.2.0 version.");
            }
            if (!(rootObject.get("chapters") instanceof JSONArray)) {
                throw new ParseException(ParseException.ERROR_UNEXPECTED_TOKEN, "There is no 'chapters' element!");
            }

            JSONArray chp = (JSONArray) rootObject.get("chapters");
            for (Object chpObject : chp) {
                // Array entries that are not objects are skipped without error.
                if (chpObject instanceof JSONObject) {
                    Chapter chapter = new Chapter();
                    JSONObject jsonChapter = (JSONObject) chpObject;
                    chapter.setTitle(parseString(jsonChapter.get("title")));
                    chapter.setUrl(parseString(jsonChapter.get("url")));
                    // startTime is required; endTime is optional and only read once a start is
                    // present.
                    Integer startTime = parseInt(jsonChapter.get("startTime"));
                    if (startTime != null) {
                        chapter.setStartTime(startTime);
                        Integer endTime = parseInt(jsonChapter.get("endTime"));
                        if (endTime != null) {
                            chapter.setEndTime(endTime);
                        }
                        result.getChapters().add(chapter);
                    } else {
                        throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION, "Element 'startTime' of the chapter should be not null!");
                    }
                }
            }

            // Reverses the export mapping: author goes to artist and podcastName to album.
            putProperty(rootObject, result.getProperties(), "title",        "title");
            putProperty(rootObject, result.getProperties(), "author",       "artist");
            putProperty(rootObject, result.getProperties(), "podcastName",  "album");

        }
        return result;
    }

    /**
     * A key present with a JSON null is stored as an empty string via parseString, whereas an
     * absent key leaves the property unset.
     */
    private static void putProperty(JSONObject jsonObject, Properties properties, String key, String propertyKey) {
        if (jsonObject.containsKey(key)) {
            properties.put(propertyKey, parseString(jsonObject.get(key)) );
        }
    }

    /**
     * Goes through the value's text, so a parsed Long 264 returns 264, while 12.5 or a number
     * beyond the int range raises ParseException; null returns null.
     */
    private static Integer parseInt(Object value) throws ParseException {
        if (value != null) {
            try {
                return Integer.parseInt("" + value);
            } catch (NumberFormatException e) {
                throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION, "Chapter times should be whole numbers, found: " + value);
            }
        }
        return null;
    }

    /**
     * Null becomes an empty string, so chapter titles and urls are never null after import.
     */
    private static String parseString(Object value) {
        if (value != null) {
            return "" + value;
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static void putValue(JSONObject object, String key, Object propertyValue) {
        if (propertyValue != null) {
            object.put(key, propertyValue);
        }
    }

    /**
     * Demonstrates both directions: a metadata text file is parsed and exported, then a JSON file
     * is read and imported, both from fixed paths.
     */
    public static void main(String[] args) throws IOException, ParseException {
        SpotifyParser parser = new SpotifyParser();
        IChapterParseResult result = parser.parse(FileUtilities.readTextFile(new File("f:\\podcast_085_maono_hd300t.txt")));
        String json = convertChaptersToJSON(result);
        System.out.println(json);

        json = FileUtilities.joinLines(FileUtilities.readTextFile(new File("f:\\chapters.json")));
        System.out.println(convertJSONToChapters(json));
    }

}
