/*
 * Six fixed presets with carriers from 140 to 220 Hz and beats from 4 to 18 Hz, read straight from
 * the public final fields. The main screen adds one choice per value in declaration order, so a
 * choice's position equals the constant's ordinal.
 */
package unnamed;

/** Biome presets: the carrier tone and the binaural beat that AudioEngine.applyBioma glides to. */
public enum Bioma {
    BOSQUE(180.0f, 10.0f),
    TDAH(220.0f, 18.0f),
    TORMENTA(140.0f, 4.0f),
    RIO(170.0f, 8.0f),
    COSTA(150.0f, 5.0f),
    HUMEDAL(160.0f, 7.0f);

    /** Carrier in Hz. */
    public final float baseFrequency;
    /** Beat in Hz. */
    public final float binauralDelta;

    Bioma(float baseFrequency, float binauralDelta) {
        this.baseFrequency = baseFrequency;
        this.binauralDelta = binauralDelta;
    }
}
