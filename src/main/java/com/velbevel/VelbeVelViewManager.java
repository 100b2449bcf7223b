/*
 * Exposes the media player to React Native as a native view named VelbeVelView. createViewInstance
 * builds the view and stores it as the current one. It also registers this manager and the current
 * activity with VelbeVelPipMode as the picture-in-picture listener. The config prop turns the JS
 * map into player and mini-player configs and applies them to the view it is called for.
 * reloadPlayer, getPlayer, releasePlayer and the PiP callbacks act on the stored view, so
 * createViewInstance must run before any of them.
 */
package com.velbevel;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel;
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.velbevel.util.MediastreamMiniPlayerConfigUtil;
import com.velbevel.util.VelbeVelConfigUtil;
import com.velbevel.util.VelbeVelPipMode;

import java.util.Map;

public class VelbeVelViewManager extends SimpleViewManager<VelbeVelView>
  implements VelbeVelPipMode.Listener {

  private static final String TAG = "VelbeVelViewManager";

  public static final String REACT_CLASS = "VelbeVelView";
  /**
   * Holds only the most recently created view; a second createViewInstance replaces it.
   */
  private VelbeVelView view;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    return MediastreamEventMapBuilder.build();
  }

  @NonNull
  @Override
  public VelbeVelView createViewInstance(@NonNull ThemedReactContext reactContext) {
    Log.d(TAG, "ViewManager::createViewInstance");
    VelbeVelPipMode.setListener(this);
    VelbeVelPipMode.setCurrentActivity(reactContext.getCurrentActivity());
    view = new VelbeVelView(reactContext);
    return view;
  }

  @ReactProp(name = "config")
  public void setConfig(View view, ReadableMap config){
    Log.d(TAG, config.toString());
    // Uses the view React passes in, not the stored field, so it configures whichever instance the
    // prop belongs to.
    load((VelbeVelView) view, config);
  }

  public void reloadPlayer(ReadableMap config){
    Log.d(TAG, config.toString());
    VelbeVelConfig playerConfig = VelbeVelConfigUtil.create(config);
    MediastreamMiniPlayerConfig miniplayerConfig = MediastreamMiniPlayerConfigUtil.create(config);
    // A reload goes through view.reloadPlayer rather than view.config, and acts on the stored
    // view.
    view.reloadPlayer(playerConfig, miniplayerConfig);
  }

  public void load(VelbeVelView view,  ReadableMap config){
    VelbeVelConfig playerConfig = VelbeVelConfigUtil.create(config);
    MediastreamMiniPlayerConfig miniplayerConfig = MediastreamMiniPlayerConfigUtil.create(config);
    view.config(playerConfig, miniplayerConfig);
  }

  public VelbeVel getPlayer() {
    return view.getPlayer();
  }

  public void releasePlayer() {
    view.releasePlayer();
    // Clears the activity that createViewInstance registered with VelbeVelPipMode.
    VelbeVelPipMode.setCurrentActivity(null);
  }

  public void requestAndroidAutoPermissions(Context context, Activity activity) {
    // Notifications need a runtime permission only from API 33, so older versions return without
    // asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      return;
    }

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
      // Asks only when the permission is not yet granted, using request code 0.
      ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
    }
  }

  @Override
  public void onEnterPipMode() {
    view.notifyPipModeChanged(true, null);
  }

  @Override
  public void onExitPipMode(@Nullable String reason) {
    view.notifyPipModeChanged(false, reason);
  }
}
