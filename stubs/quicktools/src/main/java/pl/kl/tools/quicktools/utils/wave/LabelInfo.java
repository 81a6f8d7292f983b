// Stand-in for the maker's unpublished quicktools library (pl.kl.tools.quicktools): the label of a WAV cue point.
package pl.kl.tools.quicktools.utils.wave;

public class LabelInfo {

    private final String name;

    LabelInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
