/*
 * Checks parser selection and parsing for each supported chapters format, with inputs given inline
 * as parameterized cases. The same content goes to findBestParser and then to parse. It checks
 * rejected input and contents no parser fits. A hand-built WAV with cue and label chunks tests the
 * wave marker reader.
 */
package pl.kl.tools.podcast.mp3chapters.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.utils.WaveAdapter;

class ParserTest {

    /** Lines of a test's content, separated by the two characters \n. */
    private static List<String> lines(String content) {
        // CsvSource cannot hold real line breaks, so the cases write a backslash and 'n', and the
        // regex splits on that pair.
        return List.of(content.split("\\\\n"));
    }

    /** Each format is detected, its times read (with and without fractions) and end times filled from the next chapter. */
    @ParameterizedTest
    @CsvSource(delimiter = '~', value = {
            ".txt ~ title=Ep\\n(00:01:02.250) Second\\n\\n(00:00:00) First",
            ".txt ~ #    Name                 Start\\n---- -------------------- ------------\\nM1   CHAP=First           0:00.000\\nM2   CHAP=Second          1:02.250",
            ".csv ~ #,Name,Start,End,Length,Color\\nM1,CHAP=First,0:00,,,\\nM2,Second,1:02.250,,,",
            ".csv ~ Name;Position;Region Length;Type;Comment\\nSecond;00:01:02,250;;Generic;\\nFirst;00:00:00,000;;Generic;",
            ".xml ~ <MarkerList><SampleRate>8000</SampleRate><Marker><Name>First</Name><SamplePos>0</SamplePos></Marker>"
                    + "<Marker><Name>Second</Name><SamplePos>498000</SamplePos></Marker></MarkerList>",
            ".json ~ {\"version\":\"1.2.0\",\"chapters\":[{\"startTime\":62250,\"title\":\"Second\"},{\"startTime\":0,\"title\":\"First\"}]}"})
    void formatDetectedAndParsed(String extension, String content) throws Exception {
        // Each case's content passes its format test. The XML case gives 498000 samples / 8000 Hz
        // = 62.25 s, so 62250 ms. The WaveLab case uses a decimal comma.
        IChapterParser parser = AbstractParser.findBestParser(lines(content), extension);
        List<Chapter> chapters = parser.parse(lines(content)).getChapters();
        assertEquals(List.of("First", "Second"), chapters.stream().map(Chapter::getTitle).toList());
        assertEquals(List.of(0, 62250), chapters.stream().map(Chapter::getStartTime).toList());
        // Only the first chapter is checked, because the last has no successor to take an end
        // from.
        assertEquals(62250, chapters.get(0).getEndTime());
    }

    @Test
    void noParserForUnknownContent() {
        // A CSV without a "#," header, XML with another root and an unknown extension all give
        // null here.
        assertNull(AbstractParser.findBestParser(lines("a,b,c"), ".csv"));
        assertNull(AbstractParser.findBestParser(lines("<Other/>"), ".xml"));
        assertNull(AbstractParser.findBestParser(lines("(00:00) Intro"), ".doc"));
    }

    /**
     * Every case passes its format test but holds bad data: a broken time, a missing image file, a
     * misplaced rule line, a start that is not a time, a sample rate that is no number, or a
     * rejected JSON chapter list.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '~', value = {
            ".txt ~ (00:00:00) Intro\\n(1.2.3) Broken",
            ".txt ~ (00:00:00) Intro|Site=x|image=/missing/image.png",
            ".txt ~ #    Name   Start\\nM1   CHAP=Intro 0:00.000\\n---- ------ -----",
            ".csv ~ #,Name,Start\\nM1,Intro,later",
            ".xml ~ <MarkerList><SampleRate>fast</SampleRate></MarkerList>",
            ".json ~ {\"version\":\"1.0\",\"chapters\":[]}"})
    void malformedContentRejected(String extension, String content) {
        // The parser must not be null here, or the assertion below would fail with another
        // exception.
        IChapterParser parser = AbstractParser.findBestParser(lines(content), extension);
        assertThrows(ChapterParseException.class, () -> parser.parse(lines(content)));
    }

    @Test
    void waveCueMarkers(@TempDir File dir) throws Exception {
        // Labels end in a zero byte. "Talk" gets a second zero as a RIFF pad, so its chunk data
        // reaches an even length.
        byte[] first = "Intro\0".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "Talk\0\0".getBytes(StandardCharsets.US_ASCII);
        // 12 RIFF header + 24 fmt + 12 data + 60 cue + 48 LIST = 156 bytes. The RIFF size field
        // counts 156 - 8 = 148.
        ByteBuffer wav = ByteBuffer.allocate(156).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(148).put("WAVE".getBytes());
        // PCM format 1, mono, 8000 Hz, 16000 bytes per second, block align 2, 16 bits.
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(4).putInt(0);
        // 52 = 4-byte point count + 2 points × 24 bytes.
        wav.put("cue ".getBytes()).putInt(52).putInt(2);
        wav.putInt(1).putInt(0).put("data".getBytes()).putInt(0).putInt(0).putInt(0);
        // Cue point 2 has sample offset 12000: 12000 / 8000 Hz = 1.5 s, the 1500 ms expected
        // below.
        wav.putInt(2).putInt(0).put("data".getBytes()).putInt(0).putInt(0).putInt(12000);
        // 40 = "adtl" (4) + two labl chunks of 8-byte header + 10 bytes each (the second is 9 plus
        // a pad byte).
        wav.put("LIST".getBytes()).putInt(40).put("adtl".getBytes());
        // Size 10 = 4-byte cue point id + 6 bytes of "Intro\0"; the id links the label to cue
        // point 1.
        wav.put("labl".getBytes()).putInt(10).putInt(1).put(first);
        wav.put("labl".getBytes()).putInt(9).putInt(2).put(second);
        File file = new File(dir, "markers.wav");
        Files.write(file.toPath(), wav.array());

        List<Chapter> chapters = new WaveAdapter().extractChapters(file);
        assertEquals(List.of("Intro", "Talk"), chapters.stream().map(Chapter::getTitle).toList());
        assertEquals(List.of(0, 1500), chapters.stream().map(Chapter::getStartTime).toList());
    }
}
