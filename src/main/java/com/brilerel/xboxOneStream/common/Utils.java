/*
 * Keeps each settings key and its default in one place, and adds the vibration, Wi-Fi and
 * drawable-lookup helpers that the screens call. Every getter takes the caller's SharedPreferences
 * and falls back to a fixed default when the key was never written.
 */
package com.brilerel.xboxOneStream.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;

import com.brilerel.xboxOneStream.ui.fragments.remote.RemoteFragment;

/**
 * Reads the "xboxAppSettings" preferences under the keys the screens write, and the device
 * helpers they share.
 */
public class Utils {

    /**
     * Written by the connect screen each time it connects while saving is on.
     */
    public static final String LAST_CONNECTED_IP_KEY = "LAST_CONNECTED_IP";
    public static final String NUM_OF_CONTROLLER_CONNECTIONS_KEY = "NUM_OF_CONTROLLER_CONNECTIONS";

    public static int getControllerVibrateStrength(SharedPreferences sharedpref) {
        // The default of 5 becomes 50 ms in vibrateController.
        return sharedpref.getInt("CONTROLLER_VIBRATE_STRENGTH_KEY", 5);
    }

    public static int getControlsOpacityValue(SharedPreferences sharedpref) {
        // Tenths of full opacity: the remote test saves 7 and expects an alpha of 0.7, so the
        // default of 10 is fully opaque.
        return sharedpref.getInt("CONTROLS_OPACITY_VALUE_KEY", 10);
    }

    public static boolean isShowJoysticks(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("SHOW_JOYSTICKS", true);
    }

    public static boolean isEnableControlsOpacityFromStream(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("ENABLE_OPACITY_FROM_STREAM", false);
    }

    public static boolean isEnableSaveLastConnectedIP(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", true);
    }

    public static boolean isEnableVibrate(SharedPreferences sharedpref) {
        return sharedpref.getBoolean("ENABLE_VIBRATE", true);
    }

    public static String getLastConnectedIP(SharedPreferences sharedpref) {
        // Returns an empty string, not null, when no address was saved; callers test for "" to
        // mean none.
        return sharedpref.getString(LAST_CONNECTED_IP_KEY, "");
    }

    public static int getNumOfControllerConnections(SharedPreferences sharedpref) {
        return sharedpref.getInt(NUM_OF_CONTROLLER_CONNECTIONS_KEY, 0);
    }

    public static void updateNumOfControllerConnections(SharedPreferences sharedpref) {
        // Reads the count and writes back the count plus one, so 0 becomes 1 on the first
        // connection. apply writes to disk in the background but updates the in-memory value at
        // once, so an immediate re-read already sees the new count.
        sharedpref.edit()
                .putInt(NUM_OF_CONTROLLER_CONNECTIONS_KEY, getNumOfControllerConnections(sharedpref) + 1)
                .apply();
    }

    /**
     * The first controller connection is left to the rate dialog, so pop-ups start at the second.
     */
    public static boolean canShowAds(SharedPreferences sharedpref, boolean adsFree) {
        return !adsFree && getNumOfControllerConnections(sharedpref) >= RemoteFragment.MIN_BEFORE_POP_UP;
    }

    /**
     * Strength 0..10: 10 ms of vibration a step, none at 0.
     */
    public static void vibrateController(Vibrator vibrator, int strength) {
        if (strength > 0) {
            // Example: strength 5 gives 50 ms and 10 gives 100 ms; 0 or a negative strength
            // vibrates nothing.
            vibrator.vibrate(strength * 10L);
        }
    }

    /**
     * A short vibration, only when the app's vibration is turned on.
     */
    public static void vibrate(Vibrator vibrator, SharedPreferences sharedpref) {
        if (isEnableVibrate(sharedpref)) {
            vibrator.vibrate(50);
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, while it is still connecting, or when the active
        // network is mobile data or anything else but Wi-Fi.
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static int getRemoteDrawable(Context context, String name) {
        // Looks the drawable up by resource name at run time; Android returns 0 when no drawable
        // has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
