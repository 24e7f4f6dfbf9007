/*
 * A binder that only carries a reference to the playback service; MainContent casts the IBinder it
 * receives on connection to this type and calls getService.
 */
package unnamed;

import android.os.Binder;

import studio.brarera.wanda.sonos.audio.AudioPlaybackService;

/** Hands the playback service to clients bound in the same process. */
public final class AudioBinder extends Binder {
    private final AudioPlaybackService service;

    public AudioBinder(AudioPlaybackService service) {
        this.service = service;
    }

    public AudioPlaybackService getService() {
        return this.service;
    }
}
