// Stand-in for AndroidX activity's EdgeToEdge set-up task: asks each style whether the activity is
// in dark mode and styles the bars to match.
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public final class BarsSetupTask implements Runnable {
    private final SystemBarsImpl impl;
    private final BarStyle statusStyle;
    private final BarStyle navigationStyle;
    private final Activity activity;
    private final View view;

    public BarsSetupTask(SystemBarsImpl impl, BarStyle statusStyle, BarStyle navigationStyle, Activity activity, View view, int flags) {
        this.impl = impl;
        this.statusStyle = statusStyle;
        this.navigationStyle = navigationStyle;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Resources resources = this.activity.getResources();
        this.impl.setUp(this.statusStyle, this.navigationStyle, this.activity.getWindow(), this.view,
                this.statusStyle.detector.isDark(resources), this.navigationStyle.detector.isDark(resources));
    }
}
