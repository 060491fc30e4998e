/*
 * Static helpers that read facts about the phone and the app: the IMEI, the brand, the installed
 * version, an APK file's version and a file's MD5. The version getters share getPackageInfo, which
 * returns null for an unknown package, so they fall back to 0 or null instead of throwing.
 */
package com.sollabex.zja.smarthomes.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    /** The phone's IMEI, or null where the system does not give it out. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the IMEI needs the phone-state permission, and recent Android versions refuse it
        // to ordinary apps; the SecurityException then becomes null.
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** The version name of the APK file at path, or null when it can't be read. */
    public static String getApkVersionName(Context context, String path) {
        // A file that is missing or is not a valid APK gives null.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.versionName;
    }

    /** The file's MD5 as 32 lower-case hex digits, or null when it can't be read. */
    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                // Reads in 8 KB chunks, so a large APK is never held in memory at once.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                // Closed in finally, so a read error still releases the file before the catch
                // returns null.
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each of the 16 digest bytes becomes two hex digits; a negative byte such as -1
                // prints as "ff", because Formatter treats a Byte argument as unsigned.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
