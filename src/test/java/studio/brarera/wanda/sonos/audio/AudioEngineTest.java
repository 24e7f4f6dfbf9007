/*
 * Robolectric tests of the audio engine on its own: start and stop, the frequency and layer
 * targets of biomes and bands, per-layer volume, and a difference between the two channels. Sound
 * is observed through the average amplitude, which the engine's synthesis thread updates, so
 * checks on it poll through waitFor.
 */
package studio.brarera.wanda.sonos.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Bioma;
import unnamed.BrainwaveBand;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    private final AudioEngine engine = new AudioEngine();

    /** AudioTrack.write returns at once here, so the synthesis thread runs faster than real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5L);
        }
    }

    @After
    public void stopEngine() {
        // Stops after every test so no synthesis thread outlives it.
        engine.stop();
    }

    @Test
    public void startMakesSoundAndStopFadesOut() throws Exception {
        engine.start();
        assertTrue(engine.isPlayingNow());
        waitFor(() -> engine.getAmplitudeAvg() > 0.0f);
        engine.stop();
        assertFalse(engine.isPlayingNow());
        // stop has already brought the level below 0.01 by the time it returns.
        assertTrue(engine.getAmplitudeAvg() < 0.01f);
    }

    @Test
    public void biomaAndBandSetTargets() {
        engine.applyBioma(Bioma.TORMENTA);
        assertEquals(Bioma.TORMENTA, engine.getCurrentBioma());
        assertEquals(Bioma.TORMENTA.baseFrequency, engine.getTargetBaseFrequency(), 0.0f);
        assertEquals(Bioma.TORMENTA.binauralDelta, engine.getTargetBinauralDelta(), 0.0f);
        // TORMENTA sets the noise, rain and storm layers and silences ocean and forest.
        assertEquals(0.15f, engine.getVolNoise(), 0.0f);
        assertEquals(0.5f, engine.getVolRain(), 0.0f);
        assertEquals(0.6f, engine.getVolStorm(), 0.0f);
        assertEquals(0.0f, engine.getVolOcean(), 0.0f);
        assertEquals(0.0f, engine.getVolForest(), 0.0f);
        engine.setBinauralBand(BrainwaveBand.GAMMA);
        // Applying a band here moves the carrier to 180 Hz from TORMENTA's 140 and takes the
        // band's beat, 40 Hz for GAMMA.
        assertEquals(180.0f, engine.getTargetBaseFrequency(), 0.0f);
        assertEquals(BrainwaveBand.GAMMA.deltaFrequency, engine.getTargetBinauralDelta(), 0.0f);
    }

    @Test
    public void layerLevelFallsWhenItsVolumeIsLowered() throws Exception {
        // With the binaural layer muted, the noise layer alone makes the level.
        engine.setVolBinaural(0.0f);
        engine.setVolNoise(1.0f);
        engine.start();
        waitFor(() -> engine.getAmplitudeAvg() > 0.1f);
        engine.setVolNoise(0.0f);
        // Playback goes on while the level falls, so the drop comes from the volume, not from
        // stopping.
        waitFor(() -> engine.getAmplitudeAvg() < 0.02f);
        assertTrue(engine.isPlayingNow());
    }

    @Test
    public void binauralToneDiffersBetweenChannels() throws Exception {
        int[] widestGap = new int[1];
        AudioFormat format = new AudioFormat.Builder().setEncoding(2).setSampleRate(44100).setChannelMask(12).build();
        // Its write keeps the widest gap between the two samples of each interleaved pair; a lone
        // trailing sample is skipped by the i + 1 bound.
        AudioTrack track = new AudioTrack(new AudioAttributes.Builder().build(), format, 3528, 1, 0) {
            @Override
            public int write(short[] data, int offset, int size) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    widestGap[0] = Math.max(widestGap[0], Math.abs(data[i] - data[i + 1]));
                }
                return size;
            }
        };
        engine.setVolNoise(0.0f);
        engine.start();
        Field audioTrack = AudioEngine.class.getDeclaredField("audioTrack");
        audioTrack.setAccessible(true);
        // Swapped in after start; the test passes once the engine writes through it a frame whose
        // two samples differ by more than 1000.
        audioTrack.set(engine, track);
        waitFor(() -> widestGap[0] > 1000);
    }
}
