// Stand-in for AndroidX core's API 36 notification builder calls. Reached only on API 36, whose
// calls the SDK 35 platform does not have, so it does nothing.
package unnamed;

import android.app.Notification;

public final class NotificationBuilderApi36 {
    public static void configure(Notification.Builder builder) {
    }
}
