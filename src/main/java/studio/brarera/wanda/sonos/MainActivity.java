/*
 * Sets up the activity's window and root content in a fixed order: it swaps in the post-splash
 * theme, styles the system bars, calls super.onCreate, sends the watchdog broadcast and then
 * attaches the content. Bar styling uses one SystemBarsImpl cached in a static field for the whole
 * process, and a hidden BarsRefreshView added to the decor view. The content either replaces what
 * an existing ContentHostView shows or goes into a new host, with the activity tagged on the decor
 * view as its lifecycle, view-model and saved-state owner.
 */
package studio.brarera.wanda.sonos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import studio.brarera.wanda.sonos.audio.WatchdogReceiver;

import unnamed.BarStyle;
import unnamed.BarsRefreshView;
import unnamed.BarsSetupTask;
import unnamed.CommonUtils;
import unnamed.ContentDefaults;
import unnamed.ContentHostView;
import unnamed.ContentLambda;
import unnamed.DarkModeDetector;
import unnamed.HostActivity;
import unnamed.MainContent;
import unnamed.SavedStateUtils;
import unnamed.SplashScreenHelper;
import unnamed.SystemBars;
import unnamed.SystemBarsImpl;
import unnamed.SystemBarsImplApi35;
import unnamed.SystemBarsTag;
import unnamed.ViewModelUtils;

public final class MainActivity extends HostActivity {
   @Override
   public final void onCreate(Bundle bundle) {
      SplashScreenHelper splashScreen = new SplashScreenHelper(this);

      // switch from the splash theme to the theme configured for after the splash screen
      Resources.Theme theme = this.getTheme();
      TypedValue value = new TypedValue();
      // resolveAttribute returns false when the theme lacks the attribute, and a resourceId of 0
      // means no theme resource, so in both cases the splash theme stays in place.
      if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true)) {
         int resourceId = value.resourceId;
         if (resourceId != 0) {
            this.setTheme(resourceId);
         }
      }

      int sdkInt = Build.VERSION.SDK_INT;
      // Below API 33 the splash helper follows changes to the decor view's children through this
      // listener.
      if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
         View decorView = this.getWindow().getDecorView();
         ((ViewGroup) decorView).setOnHierarchyChangeListener(splashScreen.hierarchyListener);
      }

      DarkModeDetector statusDetector = new DarkModeDetector(8);
      // The status bar gets transparent colours for light and dark mode, while the navigation bar
      // below uses the shared light and dark scrims.
      BarStyle statusBarStyle = new BarStyle(Color.TRANSPARENT, Color.TRANSPARENT, statusDetector);
      int lightScrim = SystemBars.lightScrim;
      int darkScrim = SystemBars.darkScrim;
      DarkModeDetector navigationDetector = new DarkModeDetector(8);
      BarStyle navigationBarStyle = new BarStyle(lightScrim, darkScrim, navigationDetector);
      View decorView = this.getWindow().getDecorView();
      SystemBarsImpl barsImpl = SystemBars.barsImpl;
      // The implementation is created on first use and stored in SystemBars.barsImpl, so later
      // activities reuse it; API 35 and above get the SystemBarsImplApi35 variant.
      if (barsImpl == null) {
         if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            barsImpl = new SystemBarsImplApi35();
         } else {
            barsImpl = new SystemBarsImpl();
         }

         SystemBars.barsImpl = barsImpl;
      }

      BarsSetupTask setupTask = new BarsSetupTask(barsImpl, statusBarStyle, navigationBarStyle, this, decorView, 1);
      ViewGroup decorGroup = (ViewGroup) decorView;
      // Scans the decor view's children: a child tagged with a SystemBarsTag ends the scan with
      // nothing added, and reaching the end without one appends a single refresh view.
      int index = 0;

      // add a hidden view that re-applies the bar styles, unless one is already attached
      while (true) {
         if (index >= decorGroup.getChildCount()) {
            Context context = decorGroup.getContext();
            View refreshView = new BarsRefreshView(setupTask, context);
            refreshView.setTag(barsImpl);
            // GONE takes no space, and setWillNotDraw skips its drawing.
            refreshView.setVisibility(View.GONE);
            refreshView.setWillNotDraw(true);
            decorGroup.addView(refreshView);
            break;
         }

         int next = index + 1;
         View child = decorGroup.getChildAt(index);
         if (child == null) {
            throw new IndexOutOfBoundsException();
         }

         if (child.getTag() instanceof SystemBarsTag) {
            break;
         }

         index = next;
      }

      // Applies the bar styles once right away rather than waiting for the refresh view.
      setupTask.run();
      Window window = this.getWindow();
      barsImpl.applyToWindow(window);
      // super.onCreate runs only after the theme and bars are set.
      super.onCreate(bundle);
      Intent intent = new Intent(this, WatchdogReceiver.class);
      intent.setAction("studio.brarera.wanda.sonos.CHECK_WATCHDOG");
      this.sendBroadcast(intent);
      ContentLambda content = MainContent.root;
      ViewGroup.LayoutParams layoutParams = ContentDefaults.layoutParams;
      // Takes the first child of the content frame, if any, so an existing host can be reused.
      View existing = ((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
      ContentHostView existingHost;
      if (existing instanceof ContentHostView) {
         existingHost = (ContentHostView) existing;
      } else {
         existingHost = null;
      }

      // Reusing a host only swaps its content and returns, so the owner tags and setContentView
      // below are skipped.
      if (existingHost != null) {
         existingHost.setParentCompositionContext(null);
         existingHost.setContent(content);
         return;
      }

      ContentHostView hostView = new ContentHostView(this);
      hostView.setParentCompositionContext(null);
      hostView.setContent(content);
      View rootDecor = this.getWindow().getDecorView();
      // Each owner tag is set only when none is found from the decor view, so an existing owner is
      // kept.
      if (CommonUtils.findLifecycleOwner(rootDecor) == null) {
         rootDecor.setTag(R.id.view_tree_lifecycle_owner, this);
      }

      if (ViewModelUtils.findViewModelStoreOwner(rootDecor) == null) {
         rootDecor.setTag(R.id.view_tree_view_model_store_owner, this);
      }

      if (SavedStateUtils.findSavedStateOwner(rootDecor) == null) {
         rootDecor.setTag(R.id.view_tree_saved_state_registry_owner, this);
      }

      this.setContentView(hostView, layoutParams);
   }
}
