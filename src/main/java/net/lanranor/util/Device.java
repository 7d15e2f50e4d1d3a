/*
 * Static getters for the app version, the Android release, and the device maker and model, each
 * read again from the platform on every call.
 */
package net.lanranor.util;

import android.content.pm.PackageManager;
import android.os.Build;

import net.lanranor.AppgradeApplication;

/** What a feedback message tells of the device. */
public class Device {
    public static String getAppVersion() {
        try {
            return AppgradeApplication.getContext().getPackageManager()
                    .getPackageInfo(AppgradeApplication.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info of the app's own package cannot be found, the version is an
            // empty string and no exception is thrown.
            return "";
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
