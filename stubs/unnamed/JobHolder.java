// Stand-in for kotlinx.coroutines' Job: runs its block step by step until it ends or is cancelled.
package unnamed;

import android.os.Handler;

public final class JobHolder implements Runnable {
    final Handler handler;
    private final SuspendLambda block;
    private boolean cancelled;

    JobHolder(Handler handler, SuspendLambda block) {
        this.handler = handler;
        this.block = block;
    }

    @Override
    public void run() {
        if (this.cancelled) {
            return;
        }
        long wait = this.block.resume();
        if (wait >= 0 && !this.cancelled) {
            this.handler.postDelayed(this, wait);
        }
    }

    public void cancel(Object cause) {
        this.cancelled = true;
        this.handler.removeCallbacks(this);
    }
}
