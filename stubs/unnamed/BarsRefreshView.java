// Stand-in for AndroidX activity's hidden EdgeToEdge view: styles the bars again on a configuration
// change, so they follow a switch to or from dark mode.
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public final class BarsRefreshView extends View {
    private final Runnable setupTask;

    public BarsRefreshView(Runnable setupTask, Context context) {
        super(context);
        this.setupTask = setupTask;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setupTask.run();
    }
}
