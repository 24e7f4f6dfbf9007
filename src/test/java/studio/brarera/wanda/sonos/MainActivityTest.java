/*
 * Robolectric tests of the activity against a real service instance: one checks the theme, the
 * system bar view, the startup watchdog broadcast, the content host and the owner tags on the
 * decor view; the other drives every control of the main screen and checks the service intents and
 * preferences it produces. Robolectric does not deliver service starts, so the tests read them
 * from the started-service queue and pass them to onStartCommand themselves.
 */
package studio.brarera.wanda.sonos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import studio.brarera.wanda.sonos.audio.AudioPlaybackService;
import studio.brarera.wanda.sonos.audio.WatchdogReceiver;
import unnamed.Bioma;
import unnamed.ContentHostView;
import unnamed.SystemBars;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioPlaybackService> controller;

    @After
    public void destroyService() {
        // Null only if a test never built the service.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The last service intent the app started; binding records one too. */
    private Intent lastStarted() {
        Intent last = null;
        // Drains the queue; each getNextStartedService call removes the intent it returns.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            last = next;
        }
        return last;
    }

    private AudioPlaybackService bindableService() {
        controller = Robolectric.buildService(AudioPlaybackService.class).create();
        // Makes bindService in the screen connect to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlaybackService.class), controller.get().binder);
        return controller.get();
    }

    private static boolean lightStatusIcons(MainActivity activity) {
        int appearance = activity.getWindow().getInsetsController().getSystemBarsAppearance();
        return (appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    @Test
    public void launchShowsTheMainScreenWithStyledBars() {
        bindableService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.Theme_Sonos, activity.getThemeResId());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int refreshViews = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // Counts decor children tagged with SystemBars.barsImpl; exactly one must exist, and
            // it must be hidden.
            if (child.getTag() == SystemBars.barsImpl) {
                refreshViews++;
                assertEquals(View.GONE, child.getVisibility());
            }
        }
        assertEquals(1, refreshViews);
        // The first broadcast after launch must be the watchdog check, addressed explicitly to
        // WatchdogReceiver.
        Intent check = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("studio.brarera.wanda.sonos.CHECK_WATCHDOG", check.getAction());
        assertEquals(WatchdogReceiver.class.getName(), check.getComponent().getClassName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ContentHostView);
        assertEquals("Santuario en Pausa", ((TextView) activity.findViewById(R.id.status)).getText().toString());
        // The activity must be set as lifecycle, view model store and saved state owner on the
        // decor view.
        assertSame(activity, decor.getTag(R.id.view_tree_lifecycle_owner));
        assertSame(activity, decor.getTag(R.id.view_tree_view_model_store_owner));
        assertSame(activity, decor.getTag(R.id.view_tree_saved_state_registry_owner));
        assertTrue(lightStatusIcons(activity));

        // Adds the night qualifier to the current configuration; an activity built after it must
        // not request the light status bar appearance.
        RuntimeEnvironment.setQualifiers("+night");
        MainActivity night = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(lightStatusIcons(night));
    }

    @Test
    public void mainScreenDrivesTheBoundService() {
        // commit writes synchronously, so the value is stored before the screen reads it; 30 is
        // the third entry of 0, 15, 30, 60.
        app.getSharedPreferences("sonos_prefs", 0).edit().putInt("sleep_timer", 30).commit();
        AudioPlaybackService service = bindableService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the binding connect, so the band text reflects the service.
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = activity.findViewById(R.id.status);
        Button playPause = activity.findViewById(R.id.play_pause);
        assertEquals("Santuario en Pausa", status.getText().toString());
        assertEquals("Onda: " + service._currentBand.getValue(), ((TextView) activity.findViewById(R.id.band)).getText().toString());

        playPause.performClick();
        Intent start = lastStarted();
        assertEquals("studio.brarera.wanda.sonos.audio.START", start.getAction());
        // Delivered by hand; the status and button labels then change through the service's
        // listeners without a further idle.
        service.onStartCommand(start, 0, 1);
        assertEquals("Santuario Activo", status.getText().toString());
        assertEquals("Pausar", playPause.getText().toString());
        // The service now reports playing, so the same button sends STOP; this one is not
        // delivered.
        playPause.performClick();
        assertEquals("studio.brarera.wanda.sonos.audio.STOP", lastStarted().getAction());

        RadioGroup biomas = activity.findViewById(R.id.biomas);
        // Biome buttons are added in enum order, so COSTA's ordinal, 4, is its child index.
        biomas.getChildAt(Bioma.COSTA.ordinal()).performClick();
        assertEquals(Bioma.COSTA, service.audioEngine.getCurrentBioma());

        SharedPreferences prefs = app.getSharedPreferences("sonos_prefs", 0);
        Switch sleepwalker = activity.findViewById(R.id.sleepwalker);
        assertTrue(sleepwalker.isChecked());
        // Clicking toggles the switch, and its change listener stores false.
        sleepwalker.performClick();
        assertFalse(prefs.getBoolean("modo_sonambulo", true));
        RadioGroup timer = activity.findViewById(R.id.sleep_timer);
        assertEquals(timer.getChildAt(2).getId(), timer.getCheckedRadioButtonId());
        // A default of -1 tells a stored 0 apart from a missing key.
        timer.getChildAt(0).performClick();
        assertEquals(0, prefs.getInt("sleep_timer", -1));
        // The companion package is not installed in the test package manager, so the button is
        // hidden.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.open_radio).getVisibility());
    }
}
