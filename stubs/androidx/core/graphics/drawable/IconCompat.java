// Stand-in for AndroidX core's IconCompat: only the resource icon and the fields that
// AudioPlaybackService.buildNotification reads.
package androidx.core.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;

public class IconCompat {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    public int mType;
    public Object mObj1;
    public String mString1;
    public int mInt1;
    public int mInt2;
    public ColorStateList mTintList;
    public PorterDuff.Mode mTintMode = DEFAULT_TINT_MODE;

    /**
     * A resource icon for that id with an empty package, which the platform resolves in the
     * package that shows it.
     */
    public static IconCompat createWithResource(int resId) {
        IconCompat icon = new IconCompat();
        icon.mType = Icon.TYPE_RESOURCE;
        icon.mObj1 = "";
        icon.mInt1 = resId;
        return icon;
    }

    public int getResId() {
        return this.mInt1;
    }
}
