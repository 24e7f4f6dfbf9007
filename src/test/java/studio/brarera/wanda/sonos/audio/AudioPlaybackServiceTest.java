/*
 * Robolectric tests of the playback service built directly through a controller: start and stop
 * intents, notification toggling, the play-count history, choosing the band by hour, detecting the
 * radio app, sensor-driven retuning, the sleep timer and vibration. Intents go straight to
 * onStartCommand, and delayed work on the main thread runs only when a test advances the main
 * Looper, so timers are tested with idleFor. Tests that move the time zone have it restored in
 * tearDown.
 */
package studio.brarera.wanda.sonos.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import studio.brarera.wanda.sonos.TestHours;
import unnamed.BrainwaveBand;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackServiceTest {
    static final String START = "studio.brarera.wanda.sonos.audio.START";
    static final String STOP = "studio.brarera.wanda.sonos.audio.STOP";
    /**
     * Saved before any test changes it, since TestHours sets the JVM default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioPlaybackService> controller;

    private AudioPlaybackService create() {
        controller = Robolectric.buildService(AudioPlaybackService.class).create();
        return controller.get();
    }

    static void send(AudioPlaybackService service, Intent intent) {
        service.onStartCommand(intent, 0, 1);
    }

    static void send(AudioPlaybackService service, String action) {
        send(service, new Intent(action));
    }

    /** The notification the service shows now: its title, text and action. */
    public static String describe(Notification notification) {
        // Assumes at least one action; every notification the service posts in these tests has its
        // toggle first.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | " + notification.actions[0].title;
    }

    private String shownNotification() {
        // 1001 is the id the service posts its notification under.
        return describe(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        TimeZone.setDefault(zone);
    }

    @Test
    public void startStopAndToggleFromTheNotification() {
        AudioPlaybackService service = create();
        BrainwaveBand band = (BrainwaveBand) service._currentBand.getValue();
        send(service, START);
        // START moves the service to the foreground with a notification whose action pauses.
        assertEquals("Wanda Sonos | Santuario Activo | Pausar", describe(shadowOf(service).getLastForegroundNotification()));
        assertTrue(service.audioEngine.isPlayingNow());
        assertEquals(true, service.isPlaying.getValue());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The play count for the current hour and the band chosen at creation rises to 1.
        assertEquals(1, service.historyManager.preferences.getInt("hour_" + hour + "_" + band.name(), 0));

        send(service, STOP);
        // After STOP the notification stays posted through the notification manager, with the
        // service out of the foreground and a play action.
        assertEquals("Wanda Sonos | Santuario en Pausa | Reproducir", shownNotification());
        assertFalse(service.audioEngine.isPlayingNow());
        assertEquals(false, service.isPlaying.getValue());
        assertTrue(shadowOf(service).isForegroundStopped());

        Notification paused = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        // The saved intent behind the notification's PendingIntent is fed back as if tapped, and
        // it turns playback on.
        send(service, shadowOf(paused.actions[0].actionIntent).getSavedIntent());
        assertTrue(service.audioEngine.isPlayingNow());
        send(service, shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent());
        assertEquals("Wanda Sonos | Santuario en Pausa | Reproducir", shownNotification());
        // After two toggles playback is paused and the count is still 1, so playback restarted
        // from the notification is not counted.
        assertEquals(1, service.historyManager.preferences.getInt("hour_" + hour + "_" + band.name(), 0));
    }

    @Test
    public void bandComesFromThisHoursHistoryElseFromTheHour() {
        // The hour is set before create because the band is picked when the service is created; at
        // 19 with no history it is THETA.
        TestHours.setHour(19);
        assertEquals(BrainwaveBand.THETA, create()._currentBand.getValue());
        controller.destroy();
        TestHours.setHour(8);
        app.getSharedPreferences("play_history", 0).edit()
                .putInt("hour_8_DELTA", 2).putInt("hour_8_GAMMA", 3).putInt("hour_9_ALPHA", 5).commit();
        // At hour 8 GAMMA's count of 3 beats DELTA's 2, while hour 9's higher ALPHA count is
        // ignored.
        assertEquals(BrainwaveBand.GAMMA, create()._currentBand.getValue());
    }

    @Test
    public void radioCountsAsInstalledOnlyWithItsPackage() {
        // Installation is read at creation, so a new service is built after installing the
        // package.
        assertEquals(false, create()._radioInstalled.getValue());
        controller.destroy();
        PackageInfo radio = new PackageInfo();
        radio.packageName = "studio.brarera.wandaradio";
        shadowOf(app.getPackageManager()).installPackage(radio);
        assertEquals(true, create()._radioInstalled.getValue());
    }

    private static void sense(SensorManager sensors, Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void lightAndMotionRetuneTheEngine() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(light);
        shadowOf(sensors).addSensor(motion);
        AudioEngine engine = create().audioEngine;

        // Each light reading replaces the layer targets: 3 lux favors ocean and bowls, 7 lux
        // nebula and noise with the carrier kept at 150 Hz, and 12 lux raises the carrier to 200
        // Hz.
        sense(sensors, light, 3f);
        assertEquals(0.6f, engine.getVolOcean(), 0f);
        assertEquals(0.4f, engine.getVolBowls(), 0f);
        assertEquals(0.1f, engine.getVolRain(), 0f);
        assertEquals(150f, engine.getTargetBaseFrequency(), 0f);
        sense(sensors, light, 7f);
        assertEquals(0.1f, engine.getVolOcean(), 0f);
        assertEquals(0.5f, engine.getVolNebula(), 0f);
        assertEquals(0.4f, engine.getVolNoise(), 0f);
        assertEquals(150f, engine.getTargetBaseFrequency(), 0f);
        sense(sensors, light, 12f);
        assertEquals(200f, engine.getTargetBaseFrequency(), 0f);

        // Motion readings set binaural and nebula volumes; the first reading keeps the 200 Hz
        // carrier from the light, the second moves it to 180 Hz with a BETA beat.
        sense(sensors, motion, 3f, 4f, 12f);
        assertEquals(0.5f, engine.getVolBinaural(), 0f);
        assertEquals(0.5f, engine.getVolNebula(), 0f);
        assertEquals(200f, engine.getTargetBaseFrequency(), 0f);
        sense(sensors, motion, 10f, 10f, 10f);
        assertEquals(0.8f, engine.getVolBinaural(), 0f);
        assertEquals(0.7f, engine.getVolNebula(), 0f);
        assertEquals(180f, engine.getTargetBaseFrequency(), 0f);
        assertEquals(BrainwaveBand.BETA.deltaFrequency, engine.getTargetBinauralDelta(), 0f);
    }

    @Test
    public void sleepTimerStopsPlaybackUnlessStoppedFirst() {
        AudioPlaybackService service = create();
        // The timer is read from preferences on START, so it is stored first; 61 seconds passes
        // its one minute.
        app.getSharedPreferences("sonos_prefs", 0).edit().putInt("sleep_timer", 1).commit();
        send(service, START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(service.audioEngine.isPlayingNow());
        assertEquals("Wanda Sonos | Santuario en Pausa | Reproducir", shownNotification());

        send(service, START);
        // This START's timer would fire 60 s after it, 30 s into the last idle; the engine still
        // playing at the end shows that STOP cancelled it and that a stored 0 started none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        send(service, STOP);
        app.getSharedPreferences("sonos_prefs", 0).edit().putInt("sleep_timer", 0).commit();
        send(service, START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(service.audioEngine.isPlayingNow());
    }

    @Test
    public void vibratesWhilePlayingOnly() throws Exception {
        AudioPlaybackService service = create();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        send(service, START);
        // Waits for the synthesis thread to produce sound, so the first vibration poll sees a
        // nonzero amplitude.
        AudioEngineTest.waitFor(() -> service.audioEngine.getAmplitudeAvg() > 0f);
        // 100 ms of main-thread time runs one poll of the vibration job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(service.audioEngine.getHapticPulse() > 0f);
        send(service, STOP);
        // After a second the last pulse has ended, and none is sent while stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
