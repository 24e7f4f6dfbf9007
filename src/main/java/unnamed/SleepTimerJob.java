/*
 * A two-step job: the first resume returns the wait in milliseconds, the second stops playback and
 * returns -1 instead of a delay.
 */
package unnamed;

import studio.brarera.wanda.sonos.audio.AudioPlaybackService;

/** Waits the chosen minutes, then stops playback. */
public final class SleepTimerJob implements SuspendLambda {
    private final int minutes;
    private final AudioPlaybackService service;
    private boolean waited;

    /** The continuation is the caller's; a job started here begins fresh, so it goes unused. */
    public SleepTimerJob(int minutes, AudioPlaybackService service, Object continuation) {
        this.minutes = minutes;
        this.service = service;
    }

    @Override
    public long resume() {
        if (!this.waited) {
            this.waited = true;
            // Example: 30 minutes gives 1,800,000 ms; the long literal keeps the product in long.
            return this.minutes * 60000L;
        }
        this.service.stopPlayback();
        return -1;
    }
}
