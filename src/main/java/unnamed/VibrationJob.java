/*
 * Returns a 100 ms delay from every resume, so it keeps polling whether or not sound is playing.
 * On each poll while the engine plays, the average amplitude clamped to 0..1 is stored as the
 * engine's haptic pulse and sent as a one-shot vibration of matching strength.
 */
package unnamed;

import android.os.VibrationEffect;
import android.os.Vibrator;

import studio.brarera.wanda.sonos.audio.AudioEngine;
import studio.brarera.wanda.sonos.audio.AudioPlaybackService;

/** For the service's life, turns the engine's amplitude into short haptic pulses while it plays. */
public final class VibrationJob implements SuspendLambda {
    private static final long PERIOD_MS = 100L;
    private final AudioPlaybackService service;
    private final Vibrator vibrator;

    /** The continuation is the caller's; a job started here begins fresh, so it goes unused. */
    public VibrationJob(AudioPlaybackService service, Vibrator vibrator, Object continuation, int flags) {
        this.service = service;
        this.vibrator = vibrator;
    }

    @Override
    public long resume() {
        AudioEngine engine = this.service.audioEngine;
        if (engine.isPlayingNow()) {
            float pulse = MathUtils.clampFloat(engine.getAmplitudeAvg(), 0.0f, 1.0f);
            engine.setHapticPulse(pulse);
            // Amplitudes run from 1 to 255; silence gives no pulse.
            int strength = Math.round(pulse * 255.0f);
            // Example: an average of 0.4 gives 102; anything below about 0.00196 rounds to 0 and
            // skips the call.
            if (strength > 0) {
                // Half the period, so each pulse ends before the next poll.
                this.vibrator.vibrate(VibrationEffect.createOneShot(PERIOD_MS / 2, strength));
            }
        }
        return PERIOD_MS;
    }
}
