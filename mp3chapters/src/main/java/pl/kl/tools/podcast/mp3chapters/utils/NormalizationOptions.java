/*
 * Holds the mutable loudness settings that LUFSNormalizer works with. The same type carries both a
 * caller's targets and the values measured from a file, which parseJSON fills in, including the
 * threshold. The boxed Doubles let threshold stay null until a measurement sets it.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

public class NormalizationOptions {
    private String name;
    private boolean normalize = false;
    private Double lufs = -19.0;
    private Double lra = 5.0;
    private Double tp = -1.0;
    /**
     * Only a measurement sets this; the second pass reads it from the measured object, never from
     * the targets.
     */
    private Double threshold = null;

    /**
     * Options built with only a name are active; parseJSON uses this with an empty name.
     */
    public NormalizationOptions(String name) {
        this(name,true);
    }


    public NormalizationOptions(String name, boolean normalize) {
        setNormalize(normalize);
        setName(name);
    }

    /**
     * Copies the profile's targets and always sets normalize to true; threshold stays null.
     */
    public NormalizationOptions(LoudnessProfile loudnessProfile) {
        setName(loudnessProfile.getProfileName());
        setLufs(loudnessProfile.getLufs());
        setLra(loudnessProfile.getLra());
        setTp(loudnessProfile.getTruePeak());
        setNormalize(true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNormalize() {
        return normalize;
    }

    public void setNormalize(boolean normalize) {
        this.normalize = normalize;
    }

    public Double getLufs() {
        return lufs;
    }

    public void setLufs(Double lufs) {
        this.lufs = lufs;
    }

    public Double getLra() {
        return lra;
    }

    public void setLra(Double lra) {
        this.lra = lra;
    }

    public Double getTp() {
        return tp;
    }

    public void setTp(Double tp) {
        this.tp = tp;
    }

    public Double getThreshold() {
        return threshold;
    }

    public void setThreshold(Double threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        // A null threshold prints as "null", because Formatter writes null for %f.
        return String.format("Active: %s\tLUFS: %f\tLRA: %f\tTP: %f\tthreshold: %f",isNormalize(),getLufs(),getLra(),getTp(),getThreshold());
    }
}
