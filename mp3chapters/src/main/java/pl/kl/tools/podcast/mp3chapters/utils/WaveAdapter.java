/*
 * Turns a WAV file's cue points and labels into Chapter objects with titles and millisecond start
 * times. WaveParser reads the metadata chunks; extractChapters keeps the format, cue and label
 * data found among them. It builds chapters only when all three are present, there is at least one
 * cue, and the cue and label counts match. Otherwise it returns an empty list.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.quicktools.utils.wave.CueInfo;
import pl.kl.tools.quicktools.utils.wave.FormatInfo;
import pl.kl.tools.quicktools.utils.wave.LabelInfo;
import pl.kl.tools.quicktools.utils.wave.WaveChunk;
import pl.kl.tools.quicktools.utils.wave.WaveParser;

public class WaveAdapter {
    public List<Chapter> extractChapters(File file) throws IOException {
        List<Chapter> list = new ArrayList<>();
        WaveParser parser = new WaveParser();
        Map<String, WaveChunk> chunksMap = parser.readWaveForMetadata(file);
        FormatInfo formatInfo = null;
        Map<Integer,CueInfo> cueMap = null;
        Map<Integer,LabelInfo> labelMap = null;
        // If more than one chunk of a kind is present, the one visited last wins.
        for(String key : chunksMap.keySet()) {
            WaveChunk chunk = chunksMap.get(key);
            if(chunk.isFormat()) {
                formatInfo = chunk.getFormat();
            } else if(chunk.isCue()) {
                cueMap = chunk.getCue();
            } else if(chunk.isLabels()) {
                labelMap = chunk.getLabels();
            }
        }
        // A count mismatch between cues and labels gives an empty list, not a partial one.
        if(formatInfo!=null && cueMap != null && labelMap!=null && !cueMap.isEmpty() && cueMap.size() == labelMap.size()) {
            double sampleRate = formatInfo.getSampleRate();
            List<Integer> indexes = new ArrayList<>();
            indexes.addAll(cueMap.keySet());
            // Chapters follow ascending cue id order, not sample position, whatever order the map
            // returns.
            Collections.sort(indexes);
            for(Integer key : indexes) {
                CueInfo cueInfo = cueMap.get(key);
                LabelInfo labelInfo = labelMap.get(key);
                // Skips any cue id with no label of the same id, and needs a positive sample rate
                // for the conversion below.
                if (cueInfo != null && labelInfo != null && sampleRate > 0) {
                    Chapter chapter = new Chapter();
                    chapter.setTitle(labelInfo.getName());
                    // cue position in samples converted to milliseconds
                    chapter.setStartTime((int) ((cueInfo.getSamples() / sampleRate) * 1000));
                    list.add(chapter);
                }
            }
        }
        return list;
    }
}
