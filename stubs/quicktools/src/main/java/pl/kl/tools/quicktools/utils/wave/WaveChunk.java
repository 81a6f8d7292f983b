// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): a parsed RIFF chunk of a WAV file.
package pl.kl.tools.quicktools.utils.wave;

import java.util.Map;

public class WaveChunk {

    private FormatInfo format;
    private Map<Integer, CueInfo> cue;
    private Map<Integer, LabelInfo> labels;

    WaveChunk(FormatInfo format, Map<Integer, CueInfo> cue, Map<Integer, LabelInfo> labels) {
        this.format = format;
        this.cue = cue;
        this.labels = labels;
    }

    public boolean isFormat() {
        return format != null;
    }

    public FormatInfo getFormat() {
        return format;
    }

    public boolean isCue() {
        return cue != null;
    }

    /** Cue id to cue point. */
    public Map<Integer, CueInfo> getCue() {
        return cue;
    }

    public boolean isLabels() {
        return labels != null;
    }

    /** Cue id to label. */
    public Map<Integer, LabelInfo> getLabels() {
        return labels;
    }
}
