// Stand-in for Kotlin's progression helper and AndroidX lifecycle's findViewTreeLifecycleOwner.
package unnamed;

import android.view.View;

import studio.brarera.wanda.sonos.R;

public final class CommonUtils {
    /** The last of start, start + step, ... that is not past end; end itself when end < start. */
    public static int lastStepElement(int start, int end, int step) {
        return end < start ? end : end - Math.floorMod(end - start, step);
    }

    public static Object findLifecycleOwner(View view) {
        return findViewTreeTag(view, R.id.view_tree_lifecycle_owner);
    }

    /** The tag under that key on the view or on its nearest ancestor that has one, else null. */
    static Object findViewTreeTag(View view, int key) {
        while (view != null) {
            Object tag = view.getTag(key);
            if (tag != null) {
                return tag;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return null;
    }
}
