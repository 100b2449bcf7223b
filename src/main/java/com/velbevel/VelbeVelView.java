/*
 * Hosts a media player inside a React Native view and reports its activity to JavaScript. config
 * picks one of two paths. The video path builds a VelbeVel directly and registers it for
 * picture-in-picture. The audio path, when a mini-player config is supplied, binds
 * VelbeVelServiceWithSync and attaches a MediaController to the player view. A PLAY event starts a
 * 500 ms poll that emits duration and time updates only when they change. END, release, service
 * disconnect and reconfiguration all reset the tracking state. mdstrm, mdstrmService and
 * mdstrmServiceBound are shared between direct calls and the ServiceConnection callbacks.
 */
package com.velbevel;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelServiceWithSync;
import am.mediastre.mediastreamplatformsdkandroid.MessageEvent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.PlayerView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.velbevel.event.Payload;
import com.velbevel.util.VelbeVelPipMode;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * A native player view that hosts either a direct VelbeVel (video) or a service-backed
 * player (audio). It forwards player events and polled time updates to JavaScript.
 */
public class VelbeVelView extends RelativeLayout implements MediastreamEventEmitter {

    private static final String TAG = "VelbeVelView";

    private VelbeVel mdstrm;
    private VelbeVelServiceWithSync mdstrmService;
    /**
     * Set true only in onServiceConnected when the binder yields a service, and cleared on
     * disconnect or unbind. config uses it to choose between updating the running service and
     * starting a new one.
     */
    private boolean mdstrmServiceBound = false;

    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> futureTask;
    private static final long POLL_INTERVAL_MS = 500L;
    /**
     * The -1 values act as "nothing sent yet" markers, restored by resetState.
     */
    private long latestPosition = -1;
    private long latestDuration = -1;
    /**
     * Forces both a duration and a time event on the first poll after any reset, even when the
     * values match the markers.
     */
    private boolean firstTimeUpdate = true;

    private FrameLayout container;
    private PlayerView playerView;

    private ListenableFuture<MediaController> controllerFuture;

    private boolean isAudio = false;
    private MediastreamMiniPlayerConfig miniPlayerConfig;

    VelbeVelListener playerListener;
    protected ReactContext mReactContext;

    /**
     * This constructor leaves mReactContext null and inflates no layout. The methods that read
     * mReactContext, starting with config, therefore depend on the ReactContext constructor.
     */
    public VelbeVelView(Context context) {
        super(context);
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public VelbeVelView(ReactContext rc) {
        super(rc);
        mReactContext = rc;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        inflate(mReactContext, R.layout.ms_player_layout, this);
    }

    public void config(final VelbeVelConfig config, final MediastreamMiniPlayerConfig miniPlayerConfig) {
        Activity appActivity = mReactContext.getCurrentActivity();
        // Without an attached activity, config returns without creating any player, so the view
        // stays empty.
        if (appActivity == null) {
            return;
        }

        playerView = findViewById(R.id.player_view);

        // When controls are hidden, the layout's own PlayerView is handed to the config as the
        // custom view.
        if (!config.getShowControls()) {
            config.setCustomPlayerView(playerView);
        }

        // Runs before isAudio is assigned, because resetState clears isAudio and miniPlayerConfig.
        // It also cancels any running poll.
        resetState();
        this.isAudio = VelbeVelConfig.PlayerType.AUDIO.equals(config.getPlayerType());
        this.container = findViewById(R.id.main_media_frame);
        playerListener = new VelbeVelListener(this, mReactContext);

        // A previous direct player is released on both paths, so an audio config never leaves an
        // old video player running.
        if (mdstrm != null) {
            mdstrm.releasePlayer();
            mdstrm = null;
        }

        // An audio-type config with a null miniPlayerConfig falls through to the video path below.
        if (isAudio && miniPlayerConfig != null) {
            if (mdstrmServiceBound) {
                mdstrmService.updatePlayerData(config, miniPlayerConfig);
            } else {
                // Preparar la configuracion para Auto Next
                boolean loadNextAutomatically = config.getLoadNextAutomatically();
                MediastreamMiniPlayerConfig localMiniPlayerConfig = new MediastreamMiniPlayerConfig();
                // When automatic next-loading is on, the service is given a fresh empty
                // mini-player config instead of the caller's one.
                MediastreamMiniPlayerConfig config4Service = loadNextAutomatically ? localMiniPlayerConfig : miniPlayerConfig;
                VelbeVelServiceWithSync.Companion.initializeService(
                        appActivity,
                        appActivity,
                        config,
                        container,
                        playerView,
                        config4Service,
                        config.getTrackEnable(),
                        config.getAccountID(), playerListener);
                this.miniPlayerConfig = config4Service;
                // The service binding and controller creation both complete asynchronously, so
                // mdstrm is still null when config returns.
                startPlayerService();
            }
        } else {
            // Switching from audio to video tears down the bound service and its controller first.
            if (mdstrmServiceBound) {
                stopPlayerService();
            }
            // The cast assumes the host activity is a FragmentActivity; any other activity type
            // throws ClassCastException here.
            FragmentActivity fragmentActivity = (FragmentActivity) appActivity;
            config.setOnFullscreenOnClick(v -> {
                sendEvent(MediastreamEvent.FULLSCREEN_CLICK);
            });
            config.setOnFullscreenOffClick(v -> {
                sendEvent(MediastreamEvent.FULLSCREEN_OFF_CLICK);
            });
            mdstrm = new VelbeVel(
                    appActivity,
                    config,
                    container,
                    playerView,
                    fragmentActivity.getSupportFragmentManager());
            mdstrm.addPlayerCallback(playerListener);
            VelbeVelPipMode.setPlayer(mdstrm);
            VelbeVelPipMode.setPlayerContainerView(this);
        }
    }

    /**
     * Unlike config, this applies a new config without resetting state. The audio branch relies on
     * mdstrmService and the video branch on mdstrm, both set up by an earlier config call.
     */
    public void reloadPlayer(VelbeVelConfig config, MediastreamMiniPlayerConfig miniPlayerConfig) {
        Activity appActivity = mReactContext.getCurrentActivity();
        if (appActivity == null) {
            return;
        }

        this.isAudio = VelbeVelConfig.PlayerType.AUDIO.equals(config.getPlayerType());

        if (isAudio && miniPlayerConfig != null) {
            this.miniPlayerConfig = miniPlayerConfig;
            mdstrmService.updatePlayerData(config, miniPlayerConfig);
            return;
        } else {
            mdstrm.reloadPlayer(config);
        }

    }

    /**
     * The controller is built asynchronously. directExecutor runs setController on whichever
     * thread completes the future.
     */
    private void startPlayerService() {
        bindService();
        SessionToken sessionToken = new SessionToken(mReactContext, new ComponentName(mReactContext, VelbeVelServiceWithSync.class));
        controllerFuture = new MediaController.Builder(mReactContext, sessionToken).buildAsync();

        controllerFuture.addListener(new Runnable() {
            @Override
            public void run() {
                setController();
            }
        }, MoreExecutors.directExecutor());
    }

    private void bindService() {
        Activity appActivity = mReactContext.getCurrentActivity();
        if (appActivity == null) {
            return;
        }

        Intent serviceIntent = new Intent(appActivity, VelbeVelServiceWithSync.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later in
        // the connection callbacks.
        appActivity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        Activity appActivity = mReactContext.getCurrentActivity();
        if (appActivity == null) {
            return;
        }

        // Before unbinding, a STOP_SERVICE intent is sent via startService, so the service is
        // asked to stop and not merely unbound.
        if (mdstrmServiceBound) {
            Intent serviceIntent = new Intent(mReactContext, VelbeVelServiceWithSync.class);
            serviceIntent.setAction("STOP_SERVICE");
            mReactContext.startService(serviceIntent);

            appActivity.unbindService(connection);
            mdstrmServiceBound = false;
        }
    }

    private void stopPlayerService() {
        Activity appActivity = mReactContext.getCurrentActivity();
        if (appActivity == null) {
            return;
        }

        try {
            // The controller is released before unbinding. Any exception from either step is
            // printed and swallowed.
            releaseController();
            unbindService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Service
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onService Disconnected");
            mdstrmServiceBound = false;
            // Clears the poll and markers, so the next PLAY starts a fresh tracker.
            resetState();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            VelbeVelServiceWithSync.MusicBinder binder = (VelbeVelServiceWithSync.MusicBinder) service;
            mdstrmService = binder.getService();

            if (mdstrmService != null) {
                mdstrmServiceBound = true;
                // The player comes from the service companion's static accessor, not from the
                // binder.
                mdstrm = VelbeVelServiceWithSync.Companion.getMsPlayer();

                // Pushes an immediate duration and time snapshot so JavaScript is current without
                // waiting for a PLAY-triggered poll.
                sendCurrentPlayerPositionAndDuration();
            } else {
                Log.d(TAG, "onServiceConnected: ComponentName=" + name);
            }
        }
    };

    private void sendCurrentPlayerPositionAndDuration() {
        if (mdstrm == null) return;

        long currentPosition = mdstrm.getCurrentPosition();
        long duration = mdstrm.getDuration();

        // Positions are compared in whole seconds: 12400 and 12900 both give 12 and send nothing,
        // while 13000 gives 13 and sends an event.
        boolean positionChanged = ((currentPosition / 1000) != (latestPosition / 1000));
        // Duration is compared exactly, so any millisecond change is reported.
        boolean durationChanged = (duration != latestDuration) || firstTimeUpdate;

        if (durationChanged) {
            latestDuration = duration;
            // The duration is narrowed to int for the payload, while the position below is sent as
            // a long.
            sendEvent(MediastreamEvent.DURATION_UPDATE, Payload.time((int) duration));
        }

        if (positionChanged || firstTimeUpdate) {
            latestPosition = currentPosition;
            sendEvent(MediastreamEvent.TIME_UPDATE, Payload.time(currentPosition));
        }

        firstTimeUpdate = false;
    }

    /**
     * Player Manage
     */
    public VelbeVel getPlayer() {
        // Falls back to the service's player when no direct player is held but the service is
        // bound.
        if (mdstrm == null && mdstrmServiceBound) {
            return mdstrmService.retrieveMsPlayer();
        }

        return mdstrm;
    }

    private void startCurrentPositionTracker() {
        // A new poll starts only when none exists or the old one is both done and cancelled.
        // Repeated PLAY events therefore never stack tasks, and resetState's null lets the next
        // PLAY restart polling.
        if (!(futureTask == null || (futureTask.isDone() && futureTask.isCancelled()))) {
            return;
        }

        // resetState shuts the scheduler down, so a shut-down scheduler is replaced before
        // scheduling.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // The scheduler thread only posts to this view's UI queue, so the player is read on the
        // main thread. The first read runs immediately, then one every 500 ms after each run.
        futureTask = scheduler.scheduleWithFixedDelay(
                () -> post(VelbeVelView.this::sendCurrentPlayerPositionAndDuration),
                0,
                POLL_INTERVAL_MS,
                TimeUnit.MILLISECONDS
        );
    }

    @Override
    public void sendEvent(MediastreamEvent event, WritableMap payload) {
        try {
            // Tracking side effects run before forwarding: PLAY starts polling and END stops it
            // and clears the markers.
            if (MediastreamEvent.PLAY.equals(event)) {
                startCurrentPositionTracker();
            } else if (MediastreamEvent.END.equals(event)) {
                resetState();
            }

            if (mReactContext != null && event != null) {
                // The event is addressed to this view's id, so JavaScript receives it on the
                // matching component. The payload may be null.
                mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        event.getName(),
                        payload);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error sending event: " + e.getMessage());
        }
    }

    @Override
    public void sendEvent(MediastreamEvent event) {
        sendEvent(event, null);
    }

    private void resetState() {
        latestPosition = -1;
        latestDuration = -1;
        firstTimeUpdate = true;
        isAudio = false;
        miniPlayerConfig = null;

        try {
            // Shutting the scheduler down means startCurrentPositionTracker must create a new one.
            // cancel(true) interrupts a poll that is in progress.
            scheduler.shutdown();
            if (futureTask != null) {
                futureTask.cancel(true);
            }
            futureTask = null;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request also queues an explicit measure and layout pass on a later UI-thread
        // turn.
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = () -> {
        // The view re-measures at its current size with EXACTLY specs and re-lays out at its
        // current bounds.
        measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    public void releasePlayer() {
        // On the audio path this is the MediaController set by setController; it is released and
        // detached before the player itself.
        if(playerView.getPlayer() != null) {
            playerView.getPlayer().release();
        }
        playerView.setPlayer(null);

        // Expects config to have run, because playerView and mdstrm are dereferenced without a
        // null check.
        mdstrm.releasePlayer();

        // isAudio or a bound service selects the teardown path: PiP cleanup for video, or stopping
        // the service for audio.
        if (!isAudio && !mdstrmServiceBound) {
            VelbeVelPipMode.disablePipMode();
            VelbeVelPipMode.clearPlayer();
        } else {
            stopPlayerService();
        }

        // Runs last because resetState clears isAudio, which the branch above depends on.
        resetState();
    }

    public void notifyPipModeChanged(boolean entered, String reason) {
        try {
            if (playerListener == null) return;
            if (entered) {
                playerListener.onEnterPipMode();
            } else {
                // A null reason is reported as the USER_CLOSED exit reason.
                String exitReason = reason != null ? reason : VelbeVelPipMode.ExitReason.USER_CLOSED.getValue();
                playerListener.onExitPipMode(exitReason);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /* Controller */
    private MediaController getController() {
        MediaController controller = null;
        try {
            // get() is called only after isDone, so it does not block. An unfinished or cancelled
            // future yields null.
            if (controllerFuture.isDone() && !controllerFuture.isCancelled()) {
                controller = controllerFuture.get();
            }
        } catch (ExecutionException e) {
            Log.e(TAG, e.getMessage());
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }

        return controller;
    }

    private void releaseController() {
        if (controllerFuture != null) {
            MediaController.releaseFuture(controllerFuture);
        }
    }

    private void setController() {
        MediaController controller = this.getController();
        // A null controller means the future failed or was cancelled, so the view keeps whatever
        // player it had.
        if (controller == null) {
            return;
        }

        playerView.setPlayer(controller);
        playerView.setUseController(true);
        // Announces the controller and the current media config on the default EventBus for
        // subscribers elsewhere.
        EventBus.getDefault().post(new MessageEvent(controller, mdstrm.getCurrentMediaConfig()));
    }
}
