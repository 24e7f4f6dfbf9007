// Stand-in for AndroidX activity's EdgeToEdge defaults: the navigation bar scrims and the bar
// implementation chosen once per process.
package unnamed;

import android.graphics.Color;

public final class SystemBars {
    public static final int lightScrim = Color.argb(0xe6, 0xff, 0xff, 0xff);
    public static final int darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b);
    public static SystemBarsImpl barsImpl;
}
