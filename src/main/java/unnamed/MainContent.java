/*
 * Builds the main screen into a host view and keeps it in step with the playback service while the
 * screen is attached to a window. Attaching binds the service; on connection one refresh Runnable
 * is added as listener to each watched value, and detaching unbinds and removes it again, so the
 * service field is set only between connection and detach. Play/pause goes through start intents,
 * biome taps call the engine directly and are dropped until bound, and the mode and timer choices
 * only write shared preferences.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import studio.brarera.wanda.sonos.R;
import studio.brarera.wanda.sonos.audio.AudioPlaybackService;

/**
 * The main screen: playback state, band and sensor readings of the bound service; play/pause,
 * biome, sleepwalker mode and sleep timer choices; the companion radio app when it is installed.
 */
public final class MainContent implements ServiceConnection, View.OnAttachStateChangeListener {
    /**
     * Factory for the host; the private constructor builds a new screen into the given
     * ContentHostView.
     */
    public static final ContentLambda root = MainContent::new;
    /**
     * Timer choices in minutes, in button order; 0 is labeled off, and a stored value not in this
     * list leaves no button checked.
     */
    private static final int[] TIMER_MINUTES = {0, 15, 30, 60};
    private final Context context;
    private final TextView status;
    private final TextView band;
    private final TextView sensors;
    private final Button playPause;
    private final Button openRadio;
    /**
     * Kept in a field so the Runnable removed on disconnect is the very one added; a fresh method
     * reference would not match.
     */
    private final Runnable refresh = this::refresh;
    private AudioPlaybackService service;

    private MainContent(ContentHostView host) {
        this.context = host.getContext();
        View screen = LayoutInflater.from(this.context).inflate(R.layout.main_content, host, false);
        this.status = screen.findViewById(R.id.status);
        this.band = screen.findViewById(R.id.band);
        this.sensors = screen.findViewById(R.id.sensors);
        this.playPause = screen.findViewById(R.id.play_pause);
        this.openRadio = screen.findViewById(R.id.open_radio);
        // The action follows the service's current state; with no service bound isPlaying is
        // false, so a press always sends START.
        this.playPause.setOnClickListener(v -> this.sendToService(this.isPlaying()
                ? "studio.brarera.wanda.sonos.audio.STOP" : "studio.brarera.wanda.sonos.audio.START"));
        this.openRadio.setOnClickListener(v -> {
            Intent launch = this.context.getPackageManager().getLaunchIntentForPackage("studio.brarera.wandaradio");
            if (launch != null) {
                this.context.startActivity(launch);
            }
        });
        RadioGroup biomas = screen.findViewById(R.id.biomas);
        for (Bioma bioma : Bioma.values()) {
            addChoice(biomas, bioma.name(), false, v -> {
                if (this.service != null) {
                    this.service.audioEngine.applyBioma(bioma);
                }
            });
        }
        // Mode 0 is private; with nothing stored the sleepwalker switch starts on and the timer at
        // 0, off.
        SharedPreferences prefs = this.context.getSharedPreferences("sonos_prefs", 0);
        Switch sleepwalker = screen.findViewById(R.id.sleepwalker);
        sleepwalker.setChecked(prefs.getBoolean("modo_sonambulo", true));
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after the change already sees it.
        sleepwalker.setOnCheckedChangeListener((v, checked) -> prefs.edit().putBoolean("modo_sonambulo", checked).apply());
        RadioGroup sleepTimer = screen.findViewById(R.id.sleep_timer);
        int storedMinutes = prefs.getInt("sleep_timer", 0);
        for (int minutes : TIMER_MINUTES) {
            String label = minutes == 0 ? this.context.getString(R.string.timer_off)
                    : this.context.getString(R.string.timer_minutes, minutes);
            // Example: a stored 30 checks the third button; clicks, not check changes, trigger the
            // write, so restoring the stored choice here writes nothing.
            addChoice(sleepTimer, label, minutes == storedMinutes, v -> prefs.edit().putInt("sleep_timer", minutes).apply());
        }
        // Registered before host.addView so the first attach already binds the service.
        screen.addOnAttachStateChangeListener(this);
        this.refresh();
        host.addView(screen);
    }

    private static void addChoice(RadioGroup group, String label, boolean checked, View.OnClickListener onClick) {
        RadioButton choice = new RadioButton(group.getContext());
        choice.setText(label);
        choice.setOnClickListener(onClick);
        group.addView(choice);
        // Checked only after addView: the group gives a child an id and its own check listener
        // when it is added, so checking afterwards lets the group record this as its checked
        // button and clear the others.
        choice.setChecked(checked);
    }

    private boolean isPlaying() {
        return this.service != null && (Boolean) this.service.isPlaying.getValue();
    }

    private void sendToService(String action) {
        Intent intent = new Intent(this.context, AudioPlaybackService.class);
        intent.setAction(action);
        this.context.startService(intent);
    }

    private void refresh() {
        boolean playing = this.isPlaying();
        this.status.setText(playing ? R.string.status_playing : R.string.status_paused);
        this.playPause.setText(playing ? R.string.pause : R.string.play);
        // Band, sensor readings and radio button keep their layout values until the service is
        // connected.
        if (this.service == null) {
            return;
        }
        this.band.setText(this.context.getString(R.string.band, this.service._currentBand.getValue()));
        this.sensors.setText(this.context.getString(R.string.sensors, this.service._lightLux.getValue(), this.service._motionEnergy.getValue()));
        this.openRadio.setVisibility((Boolean) this.service._radioInstalled.getValue() ? View.VISIBLE : View.GONE);
    }

    private ObservableValue[] watched() {
        AudioPlaybackService s = this.service;
        return new ObservableValue[]{s.isPlaying, s._currentBand, s._lightLux, s._motionEnergy, s._radioInstalled};
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // BIND_AUTO_CREATE creates the service if it isn't running; the connection arrives later
        // through onServiceConnected.
        this.context.bindService(new Intent(this.context, AudioPlaybackService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        this.context.unbindService(this);
        // The system calls onServiceDisconnected only when the service's process is lost, not on
        // unbindService, so it is called here to drop the listeners and the service reference.
        this.onServiceDisconnected(null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.service = ((AudioBinder) binder).getService();
        for (ObservableValue value : this.watched()) {
            value.addListener(this.refresh);
        }
        this.refresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Guarded because watched() needs a service and detach calls this even when no connection
        // was made.
        if (this.service != null) {
            for (ObservableValue value : this.watched()) {
                value.removeListener(this.refresh);
            }
            this.service = null;
        }
    }
}
