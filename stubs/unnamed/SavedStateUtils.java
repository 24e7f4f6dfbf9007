// Stand-in for AndroidX savedstate's findViewTreeSavedStateRegistryOwner.
package unnamed;

import android.view.View;

import studio.brarera.wanda.sonos.R;

public final class SavedStateUtils {
    public static Object findSavedStateOwner(View view) {
        return CommonUtils.findViewTreeTag(view, R.id.view_tree_saved_state_registry_owner);
    }
}
