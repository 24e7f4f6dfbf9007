// Stand-in for AndroidX core's API 37 notification action calls. Reached only on API 37, whose
// calls the SDK 35 platform does not have, so it does nothing.
package unnamed;

import android.app.Notification;

public final class ActionBuilderApi37 {
    public static void prepare(Notification.Action.Builder builder) {
    }

    public static void finish(Notification.Action.Builder builder) {
    }
}
