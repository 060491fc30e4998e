/*
 * Wraps one private SharedPreferences file, opened again on each call, with typed put and get
 * overloads. Primitive values go straight into the file; any other object is written by Java
 * serialisation, encoded as Base64 and stored as a string, and getObject reverses those steps.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One preferences file for the app. Strings, ints and booleans are kept as such; other objects
 * (Serializable, e.g. DeviceList, MemberData) are kept serialised as a Base64 string.
 */
public class SpUtil {

    /**
     * Every key in the app shares this one file, so keys must be distinct across features, such as
     * "message" for JPushReceiver's counts.
     */
    private static final String NAME = "smarthome";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get straight
        // after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Overloads are chosen by static type: a boxed Integer or Boolean picks this method, not the
     * int or boolean one, and is stored serialised, so only getObject can read it.
     */
    public static void put(Context context, String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            put(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            // A value that is not Serializable throws NotSerializableException, an IOException, so
            // nothing is stored.
            e.printStackTrace();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        // A key stored as an int or boolean makes getString throw ClassCastException, which is not
        // caught here.
        return sp(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    /** The object that put(context, key, Object) stored, or null. */
    public static Object getObject(Context context, String key) {
        String value = getString(context, key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            // A string not made by put(Object), or a class that no longer matches the stored
            // bytes, ends here and gives null.
            e.printStackTrace();
            return null;
        }
    }
}
