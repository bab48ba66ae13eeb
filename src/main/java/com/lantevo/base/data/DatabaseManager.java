/*
 * SQLite helper for metro.db, version 1, with two text-keyed tables: downloads keeps each episode
 * as Gson JSON under its identifier, and subscriptions keeps show ids. Callers go through
 * getInstance, which keeps a single helper per application context. containsDownloaded pairs the
 * row check with MetroFileDownloadManager's check for a complete file, so a row alone does not
 * mean the audio is on disk.
 */
package com.lantevo.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.utils.MetroFileDownloadManager;

/**
 * The app's database: downloaded episodes, and the shows the user subscribes to.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;
    private final Context context;

    private DatabaseManager(Context context) {
        super(context, "metro.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        // The comparison uses the application context, so an Activity or Service of the same app
        // maps to the same helper, while a new application instance gets a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloads (id TEXT PRIMARY KEY, item TEXT)");
        db.execSQL("CREATE TABLE subscriptions (showId TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private boolean contains(String query, String value) {
        // try-with-resources closes the cursor; moveToFirst is true only when the query matched at
        // least one row.
        try (Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{value})) {
            return cursor.moveToFirst();
        }
    }

    public boolean containsDownload(String id) {
        return contains("SELECT 1 FROM downloads WHERE id = ?", id);
    }

    /**
     * True when the episode has a row and its file is complete.
     */
    public boolean containsDownloaded(String id) {
        // The file check runs only when a row exists; a row whose download is still running or
        // failed gives false.
        return containsDownload(id) && MetroFileDownloadManager.getInstance(context).downloadExists(id);
    }

    public void addDownload(PodcastItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getIdentifier());
        values.put("item", new Gson().toJson(item));
        // id is the primary key, so adding an episode already present leaves the first row, and
        // insert returns -1 instead of throwing.
        getWritableDatabase().insert("downloads", null, values);
    }

    public void deleteDownload(String id) {
        getWritableDatabase().delete("downloads", "id = ?", new String[]{id});
    }

    public boolean containsSubscription(String showId) {
        return contains("SELECT 1 FROM subscriptions WHERE showId = ?", showId);
    }

    public void addSubscription(String showId) {
        ContentValues values = new ContentValues();
        values.put("showId", showId);
        // showId is the primary key, so a repeated subscription keeps the existing row and insert
        // returns -1.
        getWritableDatabase().insert("subscriptions", null, values);
    }
}
