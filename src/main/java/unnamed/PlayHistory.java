/*
 * Only opens the private play_history preferences; other code reads and writes the counts through
 * the public field.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Play counts per hour and band, under keys hour_<h>_<BAND>. */
public final class PlayHistory {
    public final SharedPreferences preferences;

    public PlayHistory(Context context) {
        this.preferences = context.getSharedPreferences("play_history", 0);
    }
}
