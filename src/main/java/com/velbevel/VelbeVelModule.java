/*
 * Exposes player commands to JavaScript as a React Native native module. Each command that touches
 * the player is wrapped by run, which posts it to a Handler on the main looper, so the bridge call
 * returns at once and the player is driven from the main thread. The player is reached through the
 * VelbeVelViewManager passed in at construction. Query methods settle their Promise from inside
 * the posted work, either resolving with the value or rejecting with the exception message. Any
 * exception inside posted work is caught and logged for that command alone.
 */
package com.velbevel;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;
import am.mediastre.mediastreamplatformsdkandroid.UpdateNotificationEvent;

import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.velbevel.util.VelbeVelConfigUtil;
import com.velbevel.util.VelbeVelPipMode;
import com.velbevel.util.TimeFormat;

import org.greenrobot.eventbus.EventBus;

public class VelbeVelModule extends ReactContextBaseJavaModule {

    public static String NAME = "VelbeVelModule";
    public static String TAG = "VelbeVelModule";

    /**
     * The same instance the package registers as the view manager, so these commands act on the
     * views that manager creates.
     */
    VelbeVelViewManager viewManager;
    /**
     * Built on the context's main looper, so everything queued through run executes on the main
     * thread in posting order.
     */
    Handler handler;

    public VelbeVelModule(ReactApplicationContext context, VelbeVelViewManager viewManager) {
        super(context);
        this.viewManager = viewManager;
        // The handler is created here, before any command can reach run.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void pause() {
        run(() -> {
            try {
                viewManager.getPlayer().pause();
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM pause ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void play() {
        run(() -> {
            try {
                viewManager.getPlayer().play();
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM play ERROR: " + e.getMessage());
            }
        });
    }
    @ReactMethod
    public void enterFullscreen() {
        run(() -> {
            try {
                viewManager.getPlayer().enterFullscreen();
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM enterFullscreen ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void exitFullscreen() {
        run(() -> {
            try {
                viewManager.getPlayer().exitFullscreen();
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM exitFullscreen ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void toggle() {
        run(() -> {
            try {
                // pause and play queue their own work through run, so the actual state change
                // happens on a later main-loop turn, after this lambda returns.
                boolean isPlaying = viewManager.getPlayer().getMsPlayer().getPlayWhenReady();
                if (isPlaying) {
                    pause();
                } else {
                    play();
                }
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM toogle ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void getDuration(Promise promise) {
        run(() -> {
            try {
                // The raw duration is narrowed to int and, like getCurrentPosition, goes
                // through TimeFormat.toSecs.
                int duration = (int) viewManager.getPlayer().getDuration();
                promise.resolve(TimeFormat.toSecs(duration));
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM duration ERROR: " + e.getMessage());
                // The rejection carries only the exception message, which can be null.
                promise.reject(e.getMessage());
            }
        });
    }

    @ReactMethod
    public void getCurrentPosition(Promise promise) {
        run(() -> {
            try {
                long currentPosition = viewManager.getPlayer().getCurrentPosition();
                // Unlike getDuration, the long position reaches TimeFormat.toSecs without
                // narrowing to int.
                promise.resolve(TimeFormat.toSecs(currentPosition));
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM position ERROR: " + e.getMessage());
                promise.reject(e.getMessage());
            }
        });
    }

    @ReactMethod
    public void getVolume(Promise promise) {
        run(() -> {
            try {
                float volume = viewManager.getPlayer().getMsPlayer().getVolume();
                // The float volume is scaled and truncated toward zero: 0.75 gives 75, and 0.999
                // gives 99.
                promise.resolve((int) (volume * 100));
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM getVolume ERROR: " + e.getMessage());
                promise.reject(e.getMessage());
            }
        });
    }

    @ReactMethod
    public void setVolume(int volume) {
        run(() -> {
            try {
                // The inverse of getVolume: 50 becomes 0.5f. The integer is passed through without
                // any range check.
                viewManager.getPlayer().getMsPlayer().setVolume(volume / 100f);
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM setVolume ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void seekTo(double seconds) {
        run(() -> {
            try {
                VelbeVel player = viewManager.getPlayer();
                // Seconds are scaled to milliseconds before rounding: 12.9 becomes 12900.
                long timeMs = Math.round(seconds * 1000);
                player.seekTo(timeMs);
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM seekTo ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void dismissVelbeVel() {
        run(() -> {
            try {
                // Unlike the other commands, this one checks for a missing manager or player first
                // and logs a warning instead of reaching the catch block.
                if (viewManager != null && viewManager.getPlayer() != null) {
                    // Teardown goes through the view manager here, while releasePlayer below calls
                    // the player's own releasePlayer.
                    viewManager.releasePlayer();
                } else {
                    Log.w(TAG, "MDSTRM dismiss WARNING: Player or ViewManager is null");
                }
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM dismiss ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void isPlaying(Promise promise) {
        run(() -> {
            try {
                promise.resolve(viewManager.getPlayer().isPlaying());
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM isPlaying ERROR: " + e.getMessage());
                promise.reject(e.getMessage());
            }
        });
    }

    @ReactMethod
    public void reloadPlayer(ReadableMap params) {
        run(() -> {
            try {
                // The raw map goes to the view manager unchanged, so it does the config parsing.
                viewManager.reloadPlayer(params);
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM reloadPlayer ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void releasePlayer() {
        run(() -> {
            try {
                viewManager.getPlayer().releasePlayer();
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM releasePlayer ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void requestAndroidAutoPermissions() {
        run(() -> {
            try {
                // getCurrentActivity can return null when no activity is attached; the manager
                // receives it as is.
                viewManager.requestAndroidAutoPermissions(getReactApplicationContext(), getCurrentActivity());
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM requestAndroidAutoPermissions ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void enablePipMode() {
        // The three picture-in-picture commands call the helper directly, without run, so they
        // execute on whichever thread invokes the module method.
        VelbeVelPipMode.enablePipMode();
    }

    @ReactMethod
    public void disablePipMode() {
        VelbeVelPipMode.disablePipMode();
    }

    @ReactMethod
    public void exitPipMode() {
        VelbeVelPipMode.forcePipExit();
    }

    @ReactMethod
    public void showSettingsMenu() {
        run(() -> {
            try {
                Log.d(TAG, "Show settings Menu");
                viewManager.getPlayer().showSettingsMenu();
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM showSettingsMenu ERROR: " + e.getMessage());
            }
        });
    }

    @ReactMethod
    public void updateNextEpisode(ReadableMap params) {
        run(() -> {
            try {
                Log.d(TAG, "updateNextEpisode called with params: " + params.toString());

                // The map is turned into a full VelbeVelConfig, and the id logged below is read
                // from that built config.
                VelbeVelConfig nextConfig = VelbeVelConfigUtil.create(params);
                viewManager.getPlayer().updateNextEpisode(nextConfig);

                Log.d(TAG, "updateNextEpisode confirmed for episode: " + nextConfig.getId());
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM updateNextEpisode ERROR: " + e.getMessage());
                // The stack trace is printed in addition to the log line, but the failure is not
                // reported back to JavaScript.
                e.printStackTrace();
            }
        });
    }
    @ReactMethod
    public void updateNotification(ReadableMap params) {
        run(() -> {
            try {
                MediastreamMiniPlayerConfig miniPlayerConfig = new MediastreamMiniPlayerConfig();
                // Each missing text key becomes an empty string rather than null.
                miniPlayerConfig.setSongName(params.hasKey("name") ? params.getString("name") : "");
                miniPlayerConfig.setAlbumName(params.hasKey("album") ? params.getString("album") : "");
                miniPlayerConfig.setDescription(params.hasKey("description") ? params.getString("description") : "");
                miniPlayerConfig.setImageUrl(params.hasKey("image") ? params.getString("image") : "");
                // The small icon is always the fixed media3 notification drawable; params cannot
                // override it.
                miniPlayerConfig.setImageIconUrl(androidx.media3.ui.R.drawable.exo_notification_small_icon);
                // A missing flag counts as false, because the hasKey check short-circuits before
                // getBoolean.
                miniPlayerConfig.setSetStateNext(params.hasKey("setStateNext") && params.getBoolean("setStateNext"));
                miniPlayerConfig.setSetStatePrev(params.hasKey("setStatePrev") && params.getBoolean("setStatePrev"));

                // The notification update is delivered only as an event on the default EventBus;
                // this module holds no reference to whatever subscriber rebuilds the notification.
                EventBus.getDefault().post(new UpdateNotificationEvent(miniPlayerConfig));

                Log.d(TAG, "MDSTRM updateNotification OK");
            } catch (Exception e) {
                Log.d(TAG, "MDSTRM updateNotification ERROR: " + e.getMessage());
            }
        });
    }

    /**
     * Posting defers the work. As a result, a Promise passed to a query method settles only after
     * the main thread runs this runnable.
     */
    private void run(Runnable runnable) {
        handler.post(runnable);
    }
}
