/*
 * Keeps playback going overnight by waking on boot or on its own repeating alarm, starting
 * AudioPlaybackService with the START action inside a late-night window, and then scheduling
 * itself again. The "modo_sonambulo" flag in sonos_prefs gates only the start and counts as on
 * when absent. The re-arm runs either way, so once the chain begins it continues around the clock.
 */
package studio.brarera.wanda.sonos.audio;

import android.app.AlarmManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import unnamed.AppUtilsKt;

public final class WatchdogReceiver extends BroadcastReceiver {
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        Log.d("WandaSonos_Watchdog", "Received action: " + action);
        // Any other action returns before re-arming, so only boot or the watchdog's own action
        // keeps the one-minute chain going.
        if (!AppUtilsKt.areEqual(action, Intent.ACTION_BOOT_COMPLETED) && !AppUtilsKt.areEqual(action, "studio.brarera.wanda.sonos.CHECK_WATCHDOG")) {
            return;
        }
        final SharedPreferences prefs = context.getSharedPreferences("sonos_prefs", Context.MODE_PRIVATE);
        final boolean isSleepwalkerMode = prefs.getBoolean("modo_sonambulo", true);
        if (isSleepwalkerMode) {
            final int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The window spans midnight: hours 22 and 23 and 0 through 4 qualify, so 4:59 starts
            // the service and 5:00 does not.
            final boolean isSleepWindow = currentHour >= 22 || currentHour < 5;
            if (isSleepWindow) {
                Log.d("WandaSonos_Watchdog", "Inside Sleepwalker window. Checking service...");
                final Intent serviceIntent = new Intent(context, AudioPlaybackService.class);
                serviceIntent.setAction("studio.brarera.wanda.sonos.audio.START");
                try {
                    // START also credits the play count for the current hour and band, so each
                    // firing inside the window adds one to that count.
                    context.startForegroundService(serviceIntent);
                }
                catch (final ForegroundServiceStartNotAllowedException e) {
                    // Refused in the background when the alarm was inexact; the re-arm below still runs.
                    Log.w("WandaSonos_Watchdog", "Service start refused", e);
                }
            }
        }
        // Re-arm the watchdog to fire again in one minute
        final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        final Intent checkIntent = new Intent(context, WatchdogReceiver.class);
        checkIntent.setAction("studio.brarera.wanda.sonos.CHECK_WATCHDOG");
        // Reusing request code 0 with FLAG_UPDATE_CURRENT replaces the pending alarm instead of
        // stacking another.
        final PendingIntent alarmPending = PendingIntent.getBroadcast(context, 0, checkIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        final long triggerAt = System.currentTimeMillis() + 60000L;
        // Without exact-alarm permission the inexact call may fire later than one minute; both
        // calls are allowed to fire while the device idles.
        if (alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmPending);
        }
        else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmPending);
        }
    }
}
