// Stand-in for AndroidX lifecycle's findViewTreeViewModelStoreOwner.
package unnamed;

import android.view.View;

import studio.brarera.wanda.sonos.R;

public final class ViewModelUtils {
    public static Object findViewModelStoreOwner(View view) {
        return CommonUtils.findViewTreeTag(view, R.id.view_tree_view_model_store_owner);
    }
}
