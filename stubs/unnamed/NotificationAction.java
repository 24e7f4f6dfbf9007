// Stand-in for AndroidX core's NotificationCompat.Action: the fields buildNotification reads.
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    public IconCompat icon;
    public final int iconId;
    public final CharSequence title;
    public final PendingIntent actionIntent;
    public final Bundle extras = new Bundle();
    public final boolean allowGeneratedReplies = true;
    public final boolean showsUserInterface = true;

    public NotificationAction(int iconId, CharSequence title, PendingIntent actionIntent) {
        this.iconId = iconId;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
