/*
 * Five bands with beats from 2 to 40 Hz; stored play counts use each constant's name, so renaming
 * one loses its history.
 */
package unnamed;

/** Brainwave bands, slowest first, each with a binaural beat inside the band. */
public enum BrainwaveBand {
    DELTA(2.0f),
    THETA(6.0f),
    ALPHA(10.0f),
    BETA(20.0f),
    GAMMA(40.0f);

    /** Difference between the two ears' tones, in Hz. */
    public final float deltaFrequency;

    BrainwaveBand(float deltaFrequency) {
        this.deltaFrequency = deltaFrequency;
    }
}
