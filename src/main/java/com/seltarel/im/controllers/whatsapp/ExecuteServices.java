/*
 * Sends GET or POST requests without blocking, through one shared client, and reports to a
 * listener either the body text or an error message, on OkHttp's background thread.
 */
package com.seltarel.im.controllers.whatsapp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Calls the feed server; the answer comes on a background thread. */
public class ExecuteServices {
    /**
     * Static, so every instance shares one client and its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnServiceExecute {
        void onServiceExecutedResponse(String response);

        void onServiceExecutedFailed(String message);
    }

    public void execute(String url, OnServiceExecute listener) {
        call(new Request.Builder().url(url).build(), listener);
    }

    public void executePost(String url, OnServiceExecute listener, RequestBody body) {
        call(new Request.Builder().url(url).post(body).build(), listener);
    }

    private void call(Request request, final OnServiceExecute listener) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onServiceExecutedFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed however the listener returns; a non-2xx answer reaches
                // onServiceExecutedFailed as its code and message joined by a space.
                try (Response answer = response) {
                    if (answer.isSuccessful())
                        listener.onServiceExecutedResponse(answer.body().string());
                    else
                        listener.onServiceExecutedFailed(answer.code() + " " + answer.message());
                }
            }
        });
    }
}
