package com.lantevo.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lantevo.base.MetroMainApplication;
import com.lantevo.base.R;
import com.thisisaim.framework.player.StreamingApplication;

public class MetroRatingManager {
    /**
     * Plays counted before the rating is asked for.
     */
    private static final int PLAYS_BEFORE_ASKING = 5;

    private static MetroRatingManager instance;
    private final StreamingApplication app;

    private MetroRatingManager(StreamingApplication app) {
        this.app = app;
    }

    public static MetroRatingManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            // The cast needs the application to be a StreamingApplication; a different application
            // context replaces the instance.
            instance = new MetroRatingManager((StreamingApplication) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Counts a play and, once enough are counted, asks for a rating a single time.
     */
    public void updatedLaunchStats(Activity activity) {
        // Example: with four plays stored, this call stores 5; 5 is at least PLAYS_BEFORE_ASKING
        // and ratingAsked is unset, so ask is true.
        int plays = app.settings.getInt("ratingPlays") + 1;
        app.settings.set("ratingPlays", plays);
        boolean ask = plays >= PLAYS_BEFORE_ASKING && !app.settings.getBoolean("ratingAsked");
        // The flag is set and saved before the dialog shows, so later calls never ask again, even
        // if this dialog is dismissed.
        if (ask) app.settings.set("ratingAsked", true);
        app.settings.save();

        if (ask) {
            // Built on the Activity, not the application context, because the dialog has to attach
            // to that screen's window.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.rating_title)
                    .setMessage(R.string.rating_message)
                    .setNegativeButton(R.string.rating_no, null)
                    .setPositiveButton(R.string.rating_yes, (dialog, which) -> activity.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                    .show();
        }
    }
}
