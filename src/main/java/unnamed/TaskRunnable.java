/*
 * Dispatches on kind: for 3 it runs the engine's static playback loop on the target, and any other
 * kind returns without doing anything.
 */
package unnamed;

import studio.brarera.wanda.sonos.audio.AudioEngine;

/** A task handed to a thread; kind 3 is the engine's synthesis loop, the only kind in use. */
public final class TaskRunnable implements Runnable {
    private final int kind;
    private final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.kind == 3) {
            AudioEngine.runPlayback((AudioEngine) this.target);
        }
    }
}
