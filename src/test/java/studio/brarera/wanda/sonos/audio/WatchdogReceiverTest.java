package studio.brarera.wanda.sonos.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import studio.brarera.wanda.sonos.TestHours;

@RunWith(RobolectricTestRunner.class)
public class WatchdogReceiverTest {
    static final String CHECK = "studio.brarera.wanda.sonos.CHECK_WATCHDOG";
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Intent receive(String action) {
        new WatchdogReceiver().onReceive(app, new Intent(action));
        return shadowOf(app).getNextStartedService();
    }

    /** Takes the alarm the receiver armed, checking that it fires CHECK_WATCHDOG about a minute on. */
    private void assertRearmed() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        long inOneMinute = System.currentTimeMillis() + 60000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inOneMinute) < 5000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CHECK, fired.getAction());
        assertEquals(WatchdogReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void startsPlaybackInTheNightWindowAndRearms() {
        TestHours.setHour(23);
        Intent started = receive(CHECK);
        assertEquals("studio.brarera.wanda.sonos.audio.START", started.getAction());
        assertEquals(AudioPlaybackService.class.getName(), started.getComponent().getClassName());
        assertRearmed();
        TestHours.setHour(4);
        assertEquals("studio.brarera.wanda.sonos.audio.START", receive("android.intent.action.BOOT_COMPLETED").getAction());
        assertRearmed();
    }

    @Test
    public void rearmsWhenTheBackgroundStartIsRefused() {
        TestHours.setHour(23);
        ContextWrapper background = new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new ForegroundServiceStartNotAllowedException("in the background");
            }
        };
        new WatchdogReceiver().onReceive(background, new Intent(CHECK));
        assertRearmed();
    }

    @Test
    public void startsNothingByDayOrWithTheModeOff() {
        TestHours.setHour(5);
        assertNull(receive(CHECK));
        assertRearmed();
        TestHours.setHour(22);
        app.getSharedPreferences("sonos_prefs", 0).edit().putBoolean("modo_sonambulo", false).commit();
        assertNull(receive("android.intent.action.BOOT_COMPLETED"));
        assertRearmed();
    }

    @Test
    public void otherActionsDoNothing() {
        TestHours.setHour(23);
        assertNull(receive("android.intent.action.TIME_SET"));
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
