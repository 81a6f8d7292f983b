// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): the "fmt " chunk of a WAV file.
package pl.kl.tools.quicktools.utils.wave;

public class FormatInfo {

    private final int sampleRate;

    FormatInfo(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
