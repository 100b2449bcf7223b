/*
 * Registers the native module and the view manager with React Native, giving both the same lazily
 * created VelbeVelViewManager so module commands reach the views that manager created.
 */
package com.velbevel;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VelbeVelPackage implements ReactPackage {
    private static final String TAG = VelbeVelPackage.class.getSimpleName();
    private VelbeVelViewManager viewManager;


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        Log.d(TAG, "VelbeVelPackage::createNativeModules");
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new VelbeVelModule(reactContext, getViewManager()));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        Log.d(TAG, "VelbeVelPackage::createViewManagers");
        return Arrays.asList(getViewManager());
    }

    /**
     * The method is synchronized, so the two create methods always share one instance and never
     * build a second one.
     */
    public synchronized VelbeVelViewManager getViewManager() {
        if (viewManager == null) {
            viewManager = new VelbeVelViewManager();
        }
        return viewManager;

    }
}
