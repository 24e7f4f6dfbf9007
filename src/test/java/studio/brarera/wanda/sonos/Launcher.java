/*
 * Wires a created service to the activity's binding, then prints the visible texts and the
 * notification before and after a play/pause press. Because Robolectric queues started services
 * instead of running them, every state change must pass through deliver before it is printed.
 */
package studio.brarera.wanda.sonos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import studio.brarera.wanda.sonos.audio.AudioPlaybackService;
import studio.brarera.wanda.sonos.audio.AudioPlaybackServiceTest;

/**
 * Starts the app in its host, Robolectric, playing the system's part: `mvn -q test -Dtest=Launcher`.
 * Prints the screen and the notification, presses play/pause, and prints them again.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioPlaybackService service;

    @Test
    public void launch() {
        ServiceController<AudioPlaybackService> controller = Robolectric.buildService(AudioPlaybackService.class).create();
        service = controller.get();
        // Without this registration bindService would not connect, and the screen would stay
        // without a service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlaybackService.class), service.binder);
        // setup runs the activity to resumed, which attaches the screen and so starts the binding.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        deliver();
        print("Launched", activity);
        // The service is paused here, so the click queues a START intent that takes effect only in
        // the next deliver.
        activity.findViewById(R.id.play_pause).performClick();
        deliver();
        print("After pressing play/pause", activity);
        controller.destroy();
    }

    /**
     * Robolectric hands broadcasts to the manifest's receivers itself when the main Looper runs; each
     * service start the app made goes to the service here, as the system would deliver it.
     */
    private void deliver() {
        // Runs pending main-thread work, such as the connection callback, before draining the
        // started intents.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
            service.onStartCommand(start, 0, 1);
        }
        // A second idle runs work that the start commands posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String title, MainActivity activity) {
        StringBuilder screen = new StringBuilder();
        collectTexts(activity.findViewById(android.R.id.content), screen);
        // 1001 is the id the service posts its notification under; the service tests read it the
        // same way.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        System.out.println("== " + title + "\nscreen:" + screen + "\nnotification: "
                + (notification == null ? "none" : AudioPlaybackServiceTest.describe(notification)));
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden views and their whole subtrees are skipped, so a gone button prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before ViewGroup because buttons and switches are TextViews; their checked state
        // shows as (x) or ( ).
        if (view instanceof TextView) {
            String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "";
            out.append("\n  ").append(mark).append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
