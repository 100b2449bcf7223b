package com.akamai.amp.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.akamai.amp.media.elements.AMPLibraryInfo;

import java.util.Date;

public class Utils {

    /**
     * Modules of the SDK are built for one SDK version: a module expecting another version stops
     * with IllegalStateException.
     */
    public static void checkModuleVersion(String moduleName, String expectedVersion) {
        if (!AMPLibraryInfo.VERSION.equals(expectedVersion))
            throw new IllegalStateException("Module " + moduleName + " expects AMP SDK " + expectedVersion
                    + " but this is " + AMPLibraryInfo.VERSION);
    }

    /**
     * Two dates are equal when they fall in the same second; two nulls are equal.
     */
    public static boolean equalDatesSecondLevel(Date a, Date b) {
        if (a == null || b == null)
            return a == b;
        return a.getTime() / 1000 == b.getTime() / 1000;
    }

    /**
     * @return the label of the application, or null without a context
     */
    public static String getApplicationName(Context context) {
        if (context == null)
            return null;
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : info.packageName;
    }

    public static String getApplicationVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDefaultUserAgent() {
        return AMPLibraryInfo.NAME + "/" + AMPLibraryInfo.VERSION + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getDeviceInfo() {
        return "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static boolean isAndroid40_orAbove() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isAndroid41_orAbove() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isAndroid6_orAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAndroid30_orAbove() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void tryRemoveFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }
}
