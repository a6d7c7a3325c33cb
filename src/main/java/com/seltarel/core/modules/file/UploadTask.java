/*
 * Runs one upload on its own thread: it builds a multipart body, sends it and reads the server's
 * JSON answer. The body is either the given reaction form or a form made from the post's
 * FileStatusDatabase row, wrapped to count the bytes sent. State and progress change only through
 * set, which posts the new pair to every bound callback on the main thread. bind and requestState
 * read the same fields under the task's lock, resume starts a new run after a failure, and cancel
 * stops the call and drops all callbacks. For posts the outcome is also written back: the row is
 * deleted on success and marked failed otherwise.
 */
package com.seltarel.core.modules.file;

import android.content.Context;
import android.database.Cursor;

import com.seltarel.core.viewmodel.UploadFileCallback;
import com.seltarel.core.viewmodel.UploadFileVM;
import com.seltarel.core.viewmodel.UploadFileVMCallback;
import com.seltarel.runtime.Runtime;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One upload, keyed by rid: a reaction, whose form is given, or one of the account's own posts, whose form is made
 * from its row of FileStatusDatabase. Bound callbacks hear its state now and each change, on the main thread:
 * a reaction that the server took as new ends at progress 1, a post at 100; a blocked account gets progress -1.
 */
public class UploadTask implements Runnable {
    /**
     * Internal state codes; report and requestState map each one to a callback method.
     */
    static final int UPLOADING = 0, NOT_UPLOADED = 1, UPLOADED = 2;

    private final Context context;
    private final OkHttpClient client;
    private final String url;
    public final long rid;
    /**
     * Null means a post whose form is read from the database; the same null check decides how the
     * answer is handled and whether the database is written.
     */
    private final MultipartBody reaction;
    private final CopyOnWriteArrayList<UploadFileVMCallback> callbacks = new CopyOnWriteArrayList<>();
    private int state = UPLOADING;
    private float progress;
    private Call call;
    private boolean cancelled;

    public UploadTask(Context context, OkHttpClient client, String url, long rid, MultipartBody reaction) {
        this.context = context;
        this.client = client;
        this.url = url;
        this.rid = rid;
        this.reaction = reaction;
    }

    public static boolean isInteger(String value) {
        // True for an optional minus sign followed by digits, such as "-12"; false for null and
        // for "1.5".
        return value != null && value.matches("-?\\d+");
    }

    @Override
    public void run() {
        set(UPLOADING, 0);
        try {
            RequestBody body = reaction != null ? reaction : post();
            // Checking cancelled and creating the call under one lock means cancel either stops
            // the run here or finds the call and cancels it.
            synchronized (this) {
                if (cancelled)
                    return;
                call = client.newCall(new Request.Builder().url(url).post(body).build());
            }
            JSONObject answer;
            try (Response response = call.execute()) {
                answer = new JSONObject(response.body().string());
            }
            // On success a post's row is deleted and progress ends at 100; a reaction ends at 1
            // when data is 1 and at 0 otherwise, and a missing data field lands in the catch
            // below.
            if (answer.getBoolean("success")) {
                if (reaction == null)
                    FileStatusDatabase.deleteUpload((int) rid, context);
                set(UPLOADED, reaction == null ? 100 : answer.getInt("data") == 1 ? 1 : 0);
            } else if (reaction == null && answer.optInt("data") == -1) {
                FileStatusDatabase.updateUpload((int) rid, 1, context);
                set(UPLOADING, -1);
            } else {
                // Any other answer is thrown so that it ends the same way as a network error or
                // unreadable JSON.
                throw new IOException(answer.toString());
            }
        } catch (Exception e) {
            // Every failure gives a post's row status 1 and leaves the task NOT_UPLOADED, which
            // resume can restart.
            if (reaction == null)
                FileStatusDatabase.updateUpload((int) rid, 1, context);
            set(NOT_UPLOADED, 0);
        }
    }

    private RequestBody post() throws IOException {
        Cursor row = FileStatusDatabase.getUpload((int) rid, context);
        try {
            // A missing row throws, and run's catch then ends the task NOT_UPLOADED.
            if (!row.moveToFirst())
                throw new IOException("No upload " + rid);
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Null column values are sent as empty strings.
            for (String column : new String[]{"text1", "text2", "c_type", "created_at", "uname", "uphone", "uid"}) {
                String value = row.getString(row.getColumnIndex(column));
                form.addFormDataPart(column, value == null ? "" : value);
            }
            String type = row.getString(row.getColumnIndex("c_type"));
            // Only a c_type of img_ or vid_ attaches the file named in media; other types send the
            // text fields only.
            if ("img_".equals(type) || "vid_".equals(type)) {
                File media = new File(row.getString(row.getColumnIndex("media")));
                form.addFormDataPart("media", media.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), media));
            }
            final MultipartBody body = form.build();
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    final long total = contentLength();
                    // A new counting sink is made on every writeTo call, so a body written a
                    // second time starts counting from zero.
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        long sent;

                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            super.write(source, byteCount);
                            sent += byteCount;
                            // Progress runs from 0 to 100 here, not as a fraction. With a total of
                            // 50000, a write of 8192 bytes gives 100 * 8192 / 50000 = 16, which
                            // differs from 0 and is reported as 16.
                            if ((int) (100 * sent / total) != (int) progress)
                                set(UPLOADING, (int) (100 * sent / total));
                        }
                    });
                    body.writeTo(counting);
                    // Flushing pushes the last buffered bytes through the counting sink, so the
                    // count reaches the total before writeTo returns.
                    counting.flush();
                }
            };
        } finally {
            // The cursor can close here because the built form already holds the values read and a
            // File for the media.
            row.close();
        }
    }

    /**
     * Synchronized with bind and requestState, so they never see a state and a progress from
     * different updates.
     */
    private synchronized void set(int state, float progress) {
        this.state = state;
        this.progress = progress;
        for (UploadFileVMCallback callback : callbacks)
            report(callback, state, progress);
    }

    private void report(final UploadFileVMCallback callback, final int state, final float progress) {
        Runtime.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (!callbacks.contains(callback))
                    return;
                // onUploading is skipped only for zero progress outside UPLOADING: a reaction
                // ending at 1 hears onUploading(1) then onUploaded, one ending at 0 hears only
                // onUploaded, and a failure hears only onNotUploaded.
                if (progress != 0 || state == UPLOADING)
                    callback.onUploading(progress);
                if (state == UPLOADED)
                    callback.onUploaded();
                else if (state == NOT_UPLOADED)
                    callback.onNotUploaded();
            }
        });
    }

    public synchronized UploadFileVM bind(final UploadFileVMCallback callback) {
        callbacks.add(callback);
        // Reported right after adding, so a new binding hears the current state at once, even for
        // a finished task.
        report(callback, state, progress);
        return new UploadFileVM(new Runnable() {
            @Override
            public void run() {
                callbacks.remove(callback);
            }
        });
    }

    public synchronized void requestState(final UploadFileCallback callback) {
        // The snapshot is taken under the lock. This callback is answered even if the task was
        // cancelled, and NOT_UPLOADED maps to onNotUploading.
        final int state = this.state;
        final float progress = this.progress;
        Runtime.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (state == UPLOADED)
                    callback.onUploaded();
                else if (state == NOT_UPLOADED)
                    callback.onNotUploading();
                else
                    callback.onUploading(progress);
            }
        });
    }

    /** Starts the upload again when it failed. */
    public synchronized void resume() {
        if (state == NOT_UPLOADED) {
            // The state changes before the thread starts, so a second resume in the meantime
            // starts nothing.
            state = UPLOADING;
            new Thread(this).start();
        }
    }

    public synchronized void cancel() {
        cancelled = true;
        // Clearing the callbacks also silences reports already posted, since report checks the
        // list when it runs.
        callbacks.clear();
        // The call is null while run has not reached it yet; the cancelled flag then stops the run
        // instead.
        if (call != null)
            call.cancel();
    }
}
