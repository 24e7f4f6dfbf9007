// Stand-in for AndroidX core-splashscreen's SplashScreen: from API 31 the platform draws the splash
// itself, so all that is left is the listener that MainActivity installs below API 33.
package unnamed;

import android.app.Activity;

public final class SplashScreenHelper {
    public final SplashHierarchyListener hierarchyListener = new SplashHierarchyListener();

    public SplashScreenHelper(Activity activity) {
    }
}
