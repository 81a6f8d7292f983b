// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): reads the metadata chunks of a WAV file.
package pl.kl.tools.quicktools.utils.wave;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class WaveParser {

    /**
     * Walks the RIFF chunks without loading the samples. Keys: "fmt ", "cue " and "LIST/adtl" (the labels).
     */
    public Map<String, WaveChunk> readWaveForMetadata(File file) throws IOException {
        Map<String, WaveChunk> chunks = new LinkedHashMap<>();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            ByteBuffer header = read(in, 12);
            if (!"RIFF".equals(id(header, 0)) || !"WAVE".equals(id(header, 8))) {
                throw new IOException("Not a WAV file: " + file.getAbsolutePath());
            }
            while (in.getFilePointer() + 8 <= in.length()) {
                ByteBuffer chunkHeader = read(in, 8);
                String id = id(chunkHeader, 0);
                long size = chunkHeader.getInt(4) & 0xFFFFFFFFL;
                long next = in.getFilePointer() + size + (size & 1);
                if ("fmt ".equals(id)) {
                    chunks.put(id, new WaveChunk(new FormatInfo(read(in, 16).getInt(4)), null, null));
                } else if ("cue ".equals(id)) {
                    chunks.put(id, new WaveChunk(null, readCues(read(in, (int) size)), null));
                } else if ("LIST".equals(id) && "adtl".equals(id(read(in, 4), 0))) {
                    chunks.put("LIST/adtl", new WaveChunk(null, null, readLabels(read(in, (int) size - 4))));
                }
                in.seek(next);
            }
        }
        return chunks;
    }

    private Map<Integer, CueInfo> readCues(ByteBuffer data) {
        Map<Integer, CueInfo> cues = new LinkedHashMap<>();
        int count = data.getInt(0);
        for (int i = 0; i < count; i++) {
            int offset = 4 + i * 24;
            // cue point: id, position, fccChunk, chunkStart, blockStart, sampleOffset
            cues.put(data.getInt(offset), new CueInfo(data.getInt(offset + 20) & 0xFFFFFFFFL));
        }
        return cues;
    }

    private Map<Integer, LabelInfo> readLabels(ByteBuffer data) {
        Map<Integer, LabelInfo> labels = new LinkedHashMap<>();
        int offset = 0;
        while (offset + 8 <= data.limit()) {
            String id = id(data, offset);
            int size = data.getInt(offset + 4);
            if ("labl".equals(id)) {
                byte[] text = new byte[size - 4];
                data.get(offset + 12, text);
                int end = 0;
                while (end < text.length && text[end] != 0) {
                    end++;
                }
                labels.put(data.getInt(offset + 8), new LabelInfo(new String(text, 0, end, StandardCharsets.UTF_8)));
            }
            offset += 8 + size + (size & 1);
        }
        return labels;
    }

    private static ByteBuffer read(RandomAccessFile in, int size) throws IOException {
        byte[] bytes = new byte[size];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static String id(ByteBuffer buffer, int offset) {
        byte[] bytes = new byte[4];
        buffer.get(offset, bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
