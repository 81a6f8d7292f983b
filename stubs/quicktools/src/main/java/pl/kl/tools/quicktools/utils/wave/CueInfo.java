// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): one cue point of a WAV file.
package pl.kl.tools.quicktools.utils.wave;

public class CueInfo {

    private final long samples;

    CueInfo(long samples) {
        this.samples = samples;
    }

    /** Position of the cue point in samples. */
    public long getSamples() {
        return samples;
    }
}
