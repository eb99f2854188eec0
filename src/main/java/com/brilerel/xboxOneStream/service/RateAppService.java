/*
 * Shows a prompt to rate the app as an alert dialog; the caller decides whether back or a tap
 * outside may dismiss it.
 */
package com.brilerel.xboxOneStream.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.brilerel.xboxOneStream.R;

/**
 * Asks the user to rate the app; "Rate" opens the app's page in the store.
 */
public class RateAppService {

    public static void showRateDialog(Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle("Rate this app")
                .setMessage("Enjoying the controller? Please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton("Later", null)
                .setCancelable(cancelable)
                .show();
    }
}
