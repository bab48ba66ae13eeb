/*
 * Tracks HTTP downloads by identifier. addDownload stores a status object and an OkHttp call in
 * concurrent maps and enqueues the call; the callback streams the body and renames the result to
 * the identifier. downloadExists looks only at the final file, so DatabaseManager and
 * MetroImageManager use it to tell a finished download. cancelDownload and deleteDownload undo map
 * entries and files. Statuses live only in memory, so after a restart getStatus returns null even
 * for files already kept.
 */
package com.lantevo.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads files over HTTP into app storage, one per identifier, on OkHttp's threads. A file
 * is written under a ".part" name and takes its own name once complete.
 */
public class MetroFileDownloadManager {

    public static class DownloadStatus {
        /**
         * IN_PROGRESS is set once a successful response arrives, COMPLETE_SUCCESS after the
         * rename, and FAILED when the request fails, the code is not 2xx, the body cannot be
         * written or the call was cancelled.
         */
        public enum StatusType { NOT_STARTED, IN_PROGRESS, COMPLETE_SUCCESS, FAILED }

        /**
         * volatile because OkHttp's callback threads write it while other threads poll it through
         * getStatus.
         */
        public volatile StatusType status = StatusType.NOT_STARTED;
    }

    private static MetroFileDownloadManager instance;

    private final Context context;
    private final File directory;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, DownloadStatus> statuses = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * Source of the track ids: each addDownload call returns the next value, starting at 1, even
     * when nothing is fetched.
     */
    private final AtomicLong trackIds = new AtomicLong();

    private MetroFileDownloadManager(Context context) {
        this.context = context;
        directory = new File(context.getFilesDir(), "downloads");
        directory.mkdirs();
    }

    public static synchronized MetroFileDownloadManager getInstance(Context context) {
        // A different application context replaces the singleton, together with its maps of
        // statuses and calls.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MetroFileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null for an identifier with no download this session.
     */
    public DownloadStatus getStatus(String identifier) {
        return statuses.get(identifier);
    }

    /**
     * Starts the download and returns its track id. Without overwrite, a file already kept for
     * the identifier stays and nothing is fetched.
     */
    public long addDownload(String url, final String identifier, boolean overwrite) {
        // When the final file is there, a new track id is returned but no status is recorded, so
        // getStatus can stay null for that identifier.
        if (!overwrite && downloadExists(identifier)) return trackIds.incrementAndGet();
        final DownloadStatus status = new DownloadStatus();
        // Replaces any earlier status for the identifier; a callback of an older call keeps
        // writing to its own captured status object, not this one.
        statuses.put(identifier, status);
        Call call = client.newCall(new Request.Builder().url(url).build());
        calls.put(identifier, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.d("METRO_APPS", "download failed " + identifier + " " + e.getMessage());
                status.status = DownloadStatus.StatusType.FAILED;
            }

            @Override
            public void onResponse(Call c, Response response) {
                // The body goes to "<identifier>.part" first, so downloadExists stays false until
                // the whole file is renamed into place.
                File part = new File(directory, identifier + ".part");
                try (Response r = response; BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                    // Codes outside 2xx become an IOException so they share the cleanup path
                    // below.
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    status.status = DownloadStatus.StatusType.IN_PROGRESS;
                    sink.writeAll(r.body().source());
                    // A cancel that arrives after the body has been written still discards the
                    // file instead of completing it.
                    if (c.isCanceled()) throw new IOException("Canceled");
                } catch (IOException e) {
                    // Deletes the partial file and sets FAILED through onFailure; the return skips
                    // the rename.
                    part.delete();
                    onFailure(c, e);
                    return;
                }
                // Runs after the try block, so the sink has been flushed and closed before the
                // file is renamed.
                if (part.renameTo(getFile(identifier))) {
                    status.status = DownloadStatus.StatusType.COMPLETE_SUCCESS;
                    // The call leaves the map only on success; after a failure it stays until
                    // cancelDownload removes it.
                    calls.remove(identifier);
                }
            }
        });
        return trackIds.incrementAndGet();
    }

    public void cancelDownload(String url, String identifier) {
        // Removing the call and the status means getStatus returns null at once, even while a
        // callback may still be running.
        Call call = calls.remove(identifier);
        if (call != null) call.cancel();
        statuses.remove(identifier);
        // Only the partial file is removed; a finished file stays, which is why deleteDownload
        // also deletes it.
        new File(directory, identifier + ".part").delete();
    }

    /**
     * True once the whole file is kept.
     */
    public boolean downloadExists(String identifier) {
        return getFile(identifier).exists();
    }

    public void deleteDownload(String url, String identifier) {
        cancelDownload(url, identifier);
        getFile(identifier).delete();
    }

    private File getFile(String identifier) {
        // The identifier is used as the file name inside the downloads directory.
        return new File(directory, identifier);
    }
}
