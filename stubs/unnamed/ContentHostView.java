// Stand-in for Compose's ComposeView: hosts the views a ContentLambda builds.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public final class ContentHostView extends FrameLayout {
    public ContentHostView(Context context) {
        super(context);
    }

    /** Views have no composition to join, so the parent is not kept; MainActivity passes null. */
    public void setParentCompositionContext(Object parent) {
    }

    public void setContent(ContentLambda content) {
        this.removeAllViews();
        content.build(this);
    }
}
