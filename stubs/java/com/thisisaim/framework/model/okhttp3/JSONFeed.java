// Stand-in for the radio framework's JSON feed (not served): one HTTP request through OkHttp per
// startFeed(), the body parsed and observers told on the main thread.
package com.thisisaim.framework.model.okhttp3;

import android.os.Handler;
import android.os.Looper;

import com.thisisaim.framework.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

import org.json.JSONObject;

public class JSONFeed extends Observable {

    private static final OkHttpClient client = new OkHttpClient();

    public String url;
    private String postData;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Call call;

    public String getUrl() {
        return url;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    protected void setContentType() {
        addHeader("Accept", "application/json");
        addHeader("Content-Type", "application/json");
    }

    public void startFeed() {
        stopFeed();
        setContentType();
        Request.Builder request = new Request.Builder().url(url);
        headers.forEach(request::header);
        if (postData != null) {
            request.post(RequestBody.create(postData, MediaType.get("application/json")));
        }
        final Call started = client.newCall(request.build());
        call = started;
        started.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Log.d("Feed failed " + url + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                byte[] body = response.body().bytes();
                Log.d("Feed loaded " + url + " (" + response.code() + ", " + body.length + " bytes)");
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!started.isCanceled()) parseData(new ByteArrayInputStream(body));
                });
            }
        });
    }

    public void stopFeed() {
        if (call != null) call.cancel();
    }

    public void parseData(InputStream inputStream) {
        try {
            parseData(new JSONObject(Okio.buffer(Okio.source(inputStream)).readUtf8()));
        } catch (Exception e) {
            Log.d("Feed parse error " + url + ": " + e.getMessage());
        }
    }

    public void parseData(JSONObject jsonObject) {
    }
}
