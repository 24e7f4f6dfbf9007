// Stand-in for AndroidX core-splashscreen's decor listener: once the platform's splash view and then
// the content are among the decor's children, it removes the splash view and stops listening.
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.window.SplashScreenView;

public final class SplashHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    private SplashScreenView splashView;

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof SplashScreenView) {
            this.splashView = (SplashScreenView) child;
        } else if (this.splashView != null) {
            ((ViewGroup) parent).setOnHierarchyChangeListener(null);
            parent.post(this.splashView::remove);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
