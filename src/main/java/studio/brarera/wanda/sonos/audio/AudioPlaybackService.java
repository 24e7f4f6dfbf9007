/*
 * Runs ambient audio as a bound and started service whose playback mix follows the device's light
 * and motion sensors. onCreate reads per-hour play counts from PlayHistory to pick a starting
 * brainwave band, registers itself as the sensor listener and launches a vibration job.
 * onSensorChanged then adjusts AudioEngine volumes, base frequency and band, and publishes
 * readings through ObservableValue fields that clients can reach through the binder. The START,
 * STOP and TOGGLE intent actions arrive in onStartCommand and go to startPlayback and
 * stopPlayback. Those two methods keep the engine, the isPlaying value, the sleep timer job and
 * the foreground notification in step, and buildNotification turns the engine's current state into
 * a notification with one play or pause action aimed back at this service.
 */
package studio.brarera.wanda.sonos.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import studio.brarera.wanda.sonos.MainActivity;

import unnamed.ActionBuilderApi37;
import unnamed.AppUtilsKt;
import unnamed.AudioBinder;
import unnamed.BrainwaveBand;
import unnamed.CoroutineBuildersKt;
import unnamed.DispatcherProvider;
import unnamed.ErrorHelper;
import unnamed.JobHolder;
import unnamed.KeyFormatKt;
import unnamed.NotificationAction;
import unnamed.NotificationBuilderApi36;
import unnamed.ObservableValue;
import unnamed.ObservableValues;
import unnamed.PlayHistory;
import unnamed.SleepTimerJob;
import unnamed.VibrationJob;

/**
 * The same instance is registered for both the light sensor and the accelerometer, so
 * onSensorChanged has to dispatch on the sensor type of each event.
 */
public final class AudioPlaybackService extends Service implements SensorEventListener {
    /**
     * The channel created in startPlayback and the Notification.Builder in buildNotification both
     * use this id, so the notification is posted under that channel.
     */
    public static final String CHANNEL_ID = "wanda_sonos_playback";
    public final AudioBinder binder;
    public final AudioEngine audioEngine;
    /**
     * _isPlaying and isPlaying are the same object, assigned in the constructor; in this class
     * only startPlayback and stopPlayback update it.
     */
    public final ObservableValue _isPlaying;
    public final ObservableValue isPlaying;
    /**
     * Holds three weights that are replaced as a whole array on each light reading, never edited
     * in place.
     */
    public final ObservableValue _binauralWeights;
    public final ObservableValue _progressHour;
    public final ObservableValue _semanticName;
    public final ObservableValue _currentBand;
    public final ObservableValue _radioInstalled;
    /**
     * _lightLux and _motionEnergy hold the latest raw lux reading and acceleration magnitude from
     * onSensorChanged; both start at 0.
     */
    public final ObservableValue _lightLux;
    public final ObservableValue _motionEnergy;
    public SensorManager sensorManager;
    public PlayHistory historyManager;
    public Sensor lightSensor;
    public Sensor accelerometerSensor;
    /**
     * Handles for launched coroutine jobs; sleepTimerJob stays null until a timer is first
     * launched, hence the null checks before each cancel.
     */
    public JobHolder vibrationJob;
    public JobHolder sleepTimerJob;
    
    /**
     * Sets initial observable values: playback off, band ALPHA until onCreate picks one, and
     * sensor readings at 0.
     */
    public AudioPlaybackService() {
        super();
        this.binder = new AudioBinder(this);
        this.audioEngine = new AudioEngine();
        this._isPlaying = ObservableValues.of(false);
        this.isPlaying = this._isPlaying;
        this._binauralWeights = ObservableValues.of(new float[]{0.2f, 0.7f, 1.0f});
        this._progressHour = ObservableValues.of(0);
        this._semanticName = ObservableValues.of(null);
        this._currentBand = ObservableValues.of(BrainwaveBand.ALPHA);
        this._radioInstalled = ObservableValues.of(false);
        this._lightLux = ObservableValues.of(0f);
        this._motionEnergy = ObservableValues.of(0f);
    }
    
    @Override
    public final IBinder onBind(final Intent intent) {
        // Every client that binds receives the same binder instance.
        return this.binder;
    }
    
    @Override
    public final void onCreate() {
        super.onCreate();
        PlayHistory history = new PlayHistory(this);
        this.historyManager = history;
        this.sensorManager = (SensorManager)this.getSystemService(SENSOR_SERVICE);
        Vibrator vibrator = (Vibrator)this.getSystemService(VIBRATOR_SERVICE);
        // Launches VibrationJob on the shared dispatcher and keeps the handle so onDestroy can
        // cancel it.
        this.vibrationJob = CoroutineBuildersKt.launch(AppUtilsKt.createScope(DispatcherProvider.shared), null, new VibrationJob(this, vibrator, null, 1), 3);
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The hour key plus a band name forms the same preference key that START in onStartCommand
        // increments, so this lookup sees how often each band was started at this hour.
        final String hourKey = KeyFormatKt.concat("hour_", hour);
        int maxFreq = 0;
        BrainwaveBand bestMatch = BrainwaveBand.ALPHA;
        // Picks the band with the highest start count for this hour; the strict comparison keeps
        // the earlier band in enum order on a tie, and a count of 0 never wins.
        for (BrainwaveBand band : BrainwaveBand.values()) {
            final int freq = history.preferences.getInt(hourKey + "_" + band.name(), 0);
            if (freq > maxFreq) {
                maxFreq = freq;
                bestMatch = band;
            }
        }
        // No play history for this hour: fall back to a band chosen by time of day
        if (maxFreq == 0) {
            // For example, hour 23 or 3 gives DELTA, 8 gives BETA, 14 gives GAMMA, and hours 18 to
            // 21 fall through to THETA.
            bestMatch = hour >= 22 && hour < 24 ? BrainwaveBand.DELTA : (hour >= 0 && hour < 6 ? BrainwaveBand.DELTA : (hour >= 6 && hour < 10 ? BrainwaveBand.BETA : (hour >= 10 && hour < 18 ? BrainwaveBand.GAMMA : BrainwaveBand.THETA)));
        }
        // START in onStartCommand reads this value back to decide which band's play count to
        // raise.
        this._currentBand.updateState(null, bestMatch);
        boolean installed = false;
        final PackageManager pm = this.getPackageManager();
        try {
            // getPackageInfo throws when the package is absent, so reaching the next line means it
            // is installed; any other exception is also treated as not installed.
            pm.getPackageInfo("studio.brarera.wandaradio", 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        this._radioInstalled.updateState(null, installed);
        // Both listeners are removed together in onDestroy.
        this.lightSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        this.accelerometerSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_NORMAL sets how often onSensorChanged is called for each of the two
        // sensors.
        this.sensorManager.registerListener(this, this.lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.sensorManager.registerListener(this, this.accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    @Override
    public final void onDestroy() {
        // Both coroutine jobs are cancelled; the null checks cover a sleep timer that was never
        // launched.
        if (this.sleepTimerJob != null) {
            this.sleepTimerJob.cancel(null);
        }
        if (this.vibrationJob != null) {
            this.vibrationJob.cancel(null);
        }
        // The single-argument form removes this listener from every sensor it was registered for.
        this.sensorManager.unregisterListener(this);
        this.audioEngine.stop();
        super.onDestroy();
    }
    
    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // A null event or sensor leaves type null, so neither branch below runs.
        final Sensor sensor = (event != null) ? event.sensor : null;
        final Integer type = (sensor != null) ? sensor.getType() : null;
        if (type != null && type == Sensor.TYPE_LIGHT) {
            final float lux = event.values[0];
            this._lightLux.updateState(null, lux);
            // Below 5 lux the mix leans on ocean and bowls, and at 5 lux or more it moves to
            // nebula and noise; any volume a branch does not set keeps its last value.
            if (lux < 5.0f) {
                this.audioEngine.setVolOcean(0.6f);
                this.audioEngine.setVolBowls(0.4f);
                this.audioEngine.setVolRain(0.1f);
                this._binauralWeights.updateState(null, new float[]{0.4f, 0.2f, 0.8f});
            } else {
                this.audioEngine.setVolOcean(0.1f);
                this.audioEngine.setVolNebula(0.5f);
                this.audioEngine.setVolNoise(0.4f);
                this._binauralWeights.updateState(null, new float[]{0.22f, 0.74f, 0.97f});
            }
            // The base frequency uses its own 10 lux threshold. At 3 lux the dark mix plays at
            // 150, at 7 lux the bright mix still plays at 150, and at 50 lux the bright mix plays
            // at 200.
            this.audioEngine.setTargetBaseFrequency((lux < 10.0f ? 150.0f : 200.0f));
            return;
        }
        if (type != null && type == Sensor.TYPE_ACCELEROMETER) {
            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];
            // The magnitude includes gravity, about 9.8 at rest, so the threshold takes real
            // movement. For example, x=10, y=10, z=5 gives exactly 15, which does not trigger.
            final float magnitude = (float)Math.sqrt(x * x + y * y + z * z);
            this._motionEnergy.updateState(null, magnitude);
            // Strong motion only raises binaural and nebula volume and switches to BETA; nothing
            // in this method resets them when movement calms.
            if (magnitude > 15.0f) {
                this.audioEngine.setVolBinaural(0.8f);
                this.audioEngine.setVolNebula(0.7f);
                this.audioEngine.setBinauralBand(BrainwaveBand.BETA);
            }
        }
    }
    
    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
    
    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            // The switch on hashCode narrows the action to one case, and equals then confirms the
            // exact string because different strings can share a hash; unknown actions change
            // nothing.
            switch (action.hashCode()) {
                case -1707355374: {
                    if (action.equals("studio.brarera.wanda.sonos.audio.START")) {
                        // Playback starts before the count is credited, so the count rises on
                        // every START intent, even when the engine was already playing.
                        this.startPlayback();
                        final PlayHistory history = this.historyManager;
                        // The credited band is the one chosen in onCreate; nothing else in this
                        // class changes _currentBand.
                        final BrainwaveBand band = (BrainwaveBand)this._currentBand.getValue();
                        final String hourKey = KeyFormatKt.concat("hour_", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        final SharedPreferences prefs = history.preferences;
                        final int count = prefs.getInt(hourKey + "_" + band.name(), 0);
                        // Uses the same key format that onCreate reads, so this band gains weight
                        // the next time the service is created in this hour; apply writes to disk
                        // asynchronously.
                        prefs.edit().putInt(hourKey + "_" + band.name(), count + 1).apply();
                        break;
                    }
                    break;
                }
                case 499113778: {
                    if (action.equals("studio.brarera.wanda.sonos.audio.STOP")) {
                        this.stopPlayback();
                        break;
                    }
                    break;
                }
                case -1364229500: {
                    if (action.equals("studio.brarera.wanda.sonos.audio.TOGGLE")) {
                        // Decides from the engine's own state, not from the isPlaying value.
                        if (this.audioEngine.isPlayingNow()) {
                            this.stopPlayback();
                        }
                        else {
                            this.startPlayback();
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // The system may recreate the service after killing it.
        return START_STICKY;
    }
    
    public final void startPlayback() {
        // Recreating an existing channel is harmless, so this runs on every start.
        final NotificationChannel channel = new NotificationChannel(AudioPlaybackService.CHANNEL_ID, "Wanda Sonos", NotificationManager.IMPORTANCE_LOW);
        this.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        // Only a stopped engine is started, so a repeat call leaves a running sleep timer
        // untouched.
        if (!this.audioEngine.isPlayingNow()) {
            this.audioEngine.start();
            this._isPlaying.updateState(null, true);
            // Any older timer is cancelled before a new one may launch, so at most one timer
            // handle is live at a time.
            if (this.sleepTimerJob != null) {
                this.sleepTimerJob.cancel(null);
            }
            // Reads minutes from the sleep_timer preference; 0 or a missing value means no timer,
            // while 30 passes 30 to SleepTimerJob.
            final int minutes = this.getSharedPreferences("sonos_prefs", MODE_PRIVATE).getInt("sleep_timer", 0);
            if (minutes > 0) {
                this.sleepTimerJob = CoroutineBuildersKt.launch(AppUtilsKt.createScope(DispatcherProvider.shared), null, new SleepTimerJob(minutes, this, null), 3);
            }
        }
        // This runs on every call, even while already playing. A service started through
        // startForegroundService must enter the foreground promptly. It comes after the engine
        // starts, because buildNotification reads isPlayingNow() to pick the pause action.
        this.startForeground(1001, this.buildNotification());
    }
    
    /**
     * Works in the order timer, engine, state, notification, so buildNotification sees a stopped
     * engine and shows the play action.
     */
    public final void stopPlayback() {
        if (this.sleepTimerJob != null) {
            this.sleepTimerJob.cancel(null);
        }
        this.audioEngine.stop();
        // The notify call below uses id 1001, the same id passed to startForeground, so it
        // replaces the playing notification in place.
        this._isPlaying.updateState(null, false);
        ((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE)).notify(1001, this.buildNotification());
        // The paused notification stays visible and is no longer tied to the service, so its toggle
        // can restart playback.
        this.stopForeground(STOP_FOREGROUND_DETACH);
    }
    
    /**
     * Rebuilds the whole notification on each call from the engine's current state, so callers
     * must change the engine before calling it.
     */
    public final Notification buildNotification() {
        final Intent openIntent = new Intent(this, MainActivity.class);
        final PendingIntent openPending = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);
        final Intent toggleIntent = new Intent(this, AudioPlaybackService.class);
        toggleIntent.setAction("studio.brarera.wanda.sonos.audio.TOGGLE");
        // Request codes 0 and 1 keep the activity and service PendingIntents apart;
        // FLAG_UPDATE_CURRENT refreshes an existing toggle intent instead of creating another.
        final PendingIntent togglePending = PendingIntent.getService(this, 1, toggleIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Reads the engine state once so the icon, label and ongoing flag all agree.
        final boolean isCurrentlyPlaying = this.audioEngine.isPlayingNow();
        final int iconRes = isCurrentlyPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        final String actionName = isCurrentlyPlaying ? "Pausar" : "Reproducir";
        // Notification built by hand on the platform builder; only the visible action list is ever filled
        ArrayList actions = new ArrayList<>();
        ArrayList persons = new ArrayList<>();
        ArrayList invisibleActions = new ArrayList<>();
        // This scratch Notification only supplies default field values and the ongoing flag to the
        // builder; it is not the object that gets posted.
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList<>();
        CharSequence title = "Wanda Sonos";
        // 5120 is the length cap applied to title and text; these fixed strings are far shorter,
        // so they pass unchanged.
        if ("Wanda Sonos".length() > 5120) {
            title = "Wanda Sonos".subSequence(0, 5120);
        }
        CharSequence text;
        String statusText;
        if (isCurrentlyPlaying) {
            statusText = "Santuario Activo";
            text = statusText;
        } else {
            statusText = "Santuario en Pausa";
            text = statusText;
        }
        if (statusText.length() > 5120) {
            text = statusText.subSequence(0, 5120);
        }
        notification.icon = android.R.drawable.ic_lock_silent_mode_off;
        actions.add(new NotificationAction(iconRes, actionName, togglePending));
        int notificationFlags = notification.flags;
        // Ongoing is set while playing so the notification cannot be swiped away, and cleared when
        // paused.
        if (isCurrentlyPlaying) {
            notification.flags = notificationFlags | Notification.FLAG_ONGOING_EVENT;
        } else {
            notification.flags = notificationFlags & ~Notification.FLAG_ONGOING_EVENT;
        }
        Bundle compatExtras = new Bundle();
        Notification.Builder builder = new Notification.Builder(this, AudioPlaybackService.CHANNEL_ID);
        // Every field read from the fresh Notification other than flags keeps its default. Of the
        // tested bits, only ongoing can be set, so ONLY_ALERT_ONCE, AUTO_CANCEL and HIGH_PRIORITY
        // stay false.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView).setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                .setContentTitle(title).setContentText(text).setContentInfo(null).setContentIntent(openPending)
                .setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        // Converts each NotificationAction into a platform Notification.Action; here the list
        // holds only the toggle action.
        int actionCount = actions.size();
        int actionIndex = 0;
        while (actionIndex < actionCount) {
            Object item = actions.get(actionIndex);
            actionIndex++;
            NotificationAction action = (NotificationAction) item;
            // Creates the IconCompat from the resource id on first use and caches it on the
            // action; an iconId of 0 leaves the icon null, giving an action without an icon.
            if (action.icon == null) {
                int iconId = action.iconId;
                if (iconId != 0) {
                    action.icon = IconCompat.createWithResource(iconId);
                }
            }
            IconCompat icon = action.icon;
            boolean allowGeneratedReplies = action.allowGeneratedReplies;
            Bundle actionExtras = action.extras;
            Icon platformIcon;
            // The labelled block lets case -1 leave early, so a wrapped platform Icon is used as
            // is and skips the tint steps. Every other type falls through to tinting.
            resolveIcon: {
                if (icon != null) {
                    int type = icon.mType;
                    switch (type) {
                        // -1 marks an IconCompat that already wraps a platform Icon in mObj1.
                        case -1:
                            platformIcon = (Icon) icon.mObj1;
                            break resolveIcon;
                        case Icon.TYPE_BITMAP:
                            platformIcon = Icon.createWithBitmap((Bitmap) icon.mObj1);
                            break;
                        case Icon.TYPE_RESOURCE:
                            {
                                String resPackage;
                                if (type == -1) {
                                    resPackage = ((Icon) icon.mObj1).getResPackage();
                                } else {
                                    if (type != Icon.TYPE_RESOURCE) {
                                        ErrorHelper.throwFor(icon, "called getResPackage() on ");
                                        return null;
                                    }
                                    // The package comes from mString1 when it is set and
                                    // non-empty; otherwise it is the text before the first colon
                                    // of the resource name in mObj1.
                                    String resPackageName = icon.mString1;
                                    resPackage = resPackageName != null && !TextUtils.isEmpty(resPackageName) ? icon.mString1
                                            : ((String) icon.mObj1).split(":", -1)[0];
                                }
                                // For resource icons, mInt1 holds the resource id.
                                platformIcon = Icon.createWithResource(resPackage, icon.mInt1);
                                break;
                            }
                        case Icon.TYPE_DATA:
                            // mInt1 and mInt2 are the offset and length into the byte array.
                            platformIcon = Icon.createWithData((byte[]) icon.mObj1, icon.mInt1, icon.mInt2);
                            break;
                        case Icon.TYPE_URI:
                            platformIcon = Icon.createWithContentUri((String) icon.mObj1);
                            break;
                        case Icon.TYPE_ADAPTIVE_BITMAP:
                            platformIcon = Icon.createWithAdaptiveBitmap((Bitmap) icon.mObj1);
                            break;
                        case Icon.TYPE_URI_ADAPTIVE_BITMAP:
                            {
                                Uri uri;
                                if (type == -1) {
                                    uri = ((Icon) icon.mObj1).getUri();
                                } else {
                                    if (type != Icon.TYPE_URI && type != Icon.TYPE_URI_ADAPTIVE_BITMAP) {
                                        ErrorHelper.throwFor(icon, "called getUri() on ");
                                        return null;
                                    }
                                    // The stored URI string is parsed for the adaptive content-URI
                                    // factory.
                                    uri = Uri.parse((String) icon.mObj1);
                                }
                                platformIcon = Icon.createWithAdaptiveBitmapContentUri(uri);
                                break;
                            }
                        default:
                            ErrorHelper.throwWith("Unknown type");
                            return null;
                    }
                    ColorStateList tintList = icon.mTintList;
                    if (tintList != null) {
                        platformIcon.setTintList(tintList);
                    }
                    PorterDuff.Mode tintMode = icon.mTintMode;
                    // The tint mode is applied only when it differs from IconCompat's default;
                    // otherwise the platform default stays.
                    if (tintMode != IconCompat.DEFAULT_TINT_MODE) {
                        platformIcon.setTintMode(tintMode);
                    }
                } else {
                    platformIcon = null;
                }
            }
            CharSequence actionTitle = action.title;
            PendingIntent actionIntent = action.actionIntent;
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(platformIcon, actionTitle, actionIntent);
            Bundle actionBundle;
            // Copies the action extras, so the keys added below never reach action.extras itself.
            if (actionExtras != null) {
                actionBundle = new Bundle(actionExtras);
            } else {
                actionBundle = new Bundle();
            }
            // allowGeneratedReplies is recorded twice, under the support-library extras key and on
            // the platform builder.
            actionBundle.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
            actionBuilder.setAllowGeneratedReplies(allowGeneratedReplies);
            // No semantic action, written both to the extras and to the builder.
            actionBundle.putInt("android.support.action.semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
            actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
            actionBuilder.setContextual(false);
            actionBuilder.setAuthenticationRequired(false);
            if (Build.VERSION.SDK_INT >= 37) {
                ActionBuilderApi37.prepare(actionBuilder);
                ActionBuilderApi37.finish(actionBuilder);
            }
            // showsUserInterface travels only through the extras bundle.
            actionBundle.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
            actionBuilder.addExtras(actionBundle);
            // Built actions are appended in list order, which sets their order in the
            // notification.
            builder.addAction(actionBuilder.build());
        }
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        builder.setColor(Notification.COLOR_DEFAULT);
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its content
        // hidden; no public version is supplied.
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setPublicVersion(null);
        // The sound and audio attributes are the scratch notification's defaults, and they are
        // cleared again further down.
        builder.setSound(notification.sound, notification.audioAttributes);
        // people is never filled, so no person is added.
        if (!people.isEmpty()) {
            int peopleCount = people.size();
            int personIndex = 0;
            while (personIndex < peopleCount) {
                Object person = people.get(personIndex);
                personIndex++;
                builder.addPerson((String) person);
            }
        }
        Bundle carExtras;
        // invisibleActions stays empty, so this branch is skipped, carExtras is null and
        // compatExtras gets no car bundle.
        if (invisibleActions.size() > 0) {
            carExtras = new Bundle();
            Bundle carExtension = carExtras.getBundle("android.car.EXTENSIONS");
            if (carExtension == null) {
                carExtension = new Bundle();
            }
            Bundle carExtensionCopy = new Bundle(carExtension);
            Bundle invisibleBundle = new Bundle();
            for (int index = 0; index < invisibleActions.size(); index++) {
                String key = Integer.toString(index);
                NotificationAction action = (NotificationAction) invisibleActions.get(index);
                Bundle actionBundle = new Bundle();
                if (action.icon == null) {
                    int iconId = action.iconId;
                    if (iconId != 0) {
                        action.icon = IconCompat.createWithResource(iconId);
                    }
                }
                IconCompat icon = action.icon;
                Bundle actionExtras = action.extras;
                // Stores the icon's resource id, or 0 when the action has no icon.
                actionBundle.putInt("icon", icon != null ? icon.getResId() : 0);
                actionBundle.putCharSequence("title", action.title);
                actionBundle.putParcelable("actionIntent", action.actionIntent);
                Bundle extrasCopy;
                if (actionExtras != null) {
                    extrasCopy = new Bundle(actionExtras);
                } else {
                    extrasCopy = new Bundle();
                }
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
                actionBundle.putBundle("extras", extrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.showsUserInterface);
                actionBundle.putInt("semanticAction", Notification.Action.SEMANTIC_ACTION_NONE);
                invisibleBundle.putBundle(key, actionBundle);
            }
            carExtension.putBundle("invisible_actions", invisibleBundle);
            carExtensionCopy.putBundle("invisible_actions", invisibleBundle);
            carExtras.putBundle("android.car.EXTENSIONS", carExtension);
            compatExtras.putBundle("android.car.EXTENSIONS", carExtensionCopy);
        } else {
            carExtras = null;
        }
        // setExtras receives null when there are no invisible actions.
        builder.setExtras(carExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
        builder.setSettingsText(null);
        builder.setShortcutId(null);
        builder.setTimeoutAfter(0L);
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // CHANNEL_ID is a non-empty constant, so this always runs. The builder then carries no
        // sound, defaults, lights or vibration, and alerting comes from the low-importance
        // channel.
        if (!TextUtils.isEmpty(AudioPlaybackService.CHANNEL_ID)) {
            builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        // persons is never filled, so the iterator is empty and the method returns from the branch
        // below.
        Iterator iterator = persons.iterator();
        if (!iterator.hasNext()) {
            builder.setAllowSystemGeneratedContextualActions(true);
            builder.setBubbleMetadata(null);
            // The extra builder configuration runs only on API 36 and above.
            if (Build.VERSION.SDK_INT >= 36) {
                NotificationBuilderApi36.configure(builder);
            }
            return builder.build();
        }
        iterator.next().getClass();
        ErrorHelper.throwUnexpected();
        return null;
    }
}
