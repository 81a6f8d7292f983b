/*
 * Holds a named loudness target (integrated LUFS, loudness range and true peak) plus an invisible
 * flag that is set only at construction. NormalizationOptions copies the name, LUFS, LRA and true
 * peak from such a profile.
 */
package pl.kl.tools.podcast.mp3chapters.utils;

public class LoudnessProfile {
    private String profileName = "";
    /**
     * Both constructors overwrite these field defaults.
     */
    private double lufs = -19;
    private double truePeak = -1.0d;
    private double lra = 5;
    private boolean invisible = false;

    /**
     * Profiles built with this constructor are visible.
     */
    public LoudnessProfile(String name, double lufs, double lra, double truePeak) {
        this(name,lufs,lra,truePeak,false);
    }

    /**
     * The argument order is lufs, then lra, then truePeak, which differs from the order of the
     * setter calls.
     */
    public LoudnessProfile(String name, double lufs, double lra, double truePeak, boolean invisible) {
        setProfileName(name);
        setLufs(lufs);
        setTruePeak(truePeak);
        setLra(lra);
        this.invisible = invisible;
    }

    public double getLra() {
        return lra;
    }

    public void setLra(double lra) {
        this.lra = lra;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public double getTruePeak() {
        return truePeak;
    }

    public void setTruePeak(double truePeak) {
        this.truePeak = truePeak;
    }

    public double getLufs() {
        return lufs;
    }

    public void setLufs(double lufs) {
        this.lufs = lufs;
    }
}
