/*
 * Keeps the app's uploads and feed-file downloads in two maps, keyed by rid and by file id, and
 * runs each one on its own thread with one shared OkHttpClient. sendReaction makes an UploadTask
 * and replaces any task with the same rid; the other upload calls then reach that task by rid.
 * bindFile and startDownloading create a Download on first use and keep it, so later binds see its
 * progress and its finished file. The map methods lock the messenger, each Download locks itself
 * so it starts only once, and every report is posted through Runtime.postToMainThread.
 */
package com.seltarel.core;

import android.content.Context;

import com.seltarel.core.entity.FileReference;
import com.seltarel.core.entity.Peer;
import com.seltarel.core.modules.file.UploadTask;
import com.seltarel.core.viewmodel.FileCallback;
import com.seltarel.core.viewmodel.FileVM;
import com.seltarel.core.viewmodel.FileVMCallback;
import com.seltarel.core.viewmodel.UploadFileCallback;
import com.seltarel.core.viewmodel.UploadFileVM;
import com.seltarel.core.viewmodel.UploadFileVMCallback;
import com.seltarel.runtime.Runtime;
import com.seltarel.runtime.files.FileSystemReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The messenger: its uploads (reactions and the account's own posts, keyed by rid) and its file module (feed media,
 * fetched from the server's pic_st/ into the feed folder, keyed by file id). Callbacks reach the main thread.
 */
public class Messenger {
    private final Context context;
    private final String host;
    /**
     * One client serves both uploads and downloads, so they share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Tasks stay here after they finish, so bindUpload and requestUploadState can still report a
     * finished or failed state; only removeUpload or a new task with the same rid takes one out.
     */
    private final HashMap<Long, UploadTask> uploads = new HashMap<>();
    /**
     * Entries are never removed, so a file's Download, with its callbacks and progress, lasts as
     * long as the messenger.
     */
    private final HashMap<Long, Download> downloads = new HashMap<>();

    public Messenger(Context context, String host) {
        this.context = context;
        this.host = host;
    }

    /** With type 1, sends reaction number {@code reaction} of the account on post rid; with type upload_type + 2, uploads own post rid. */
    public synchronized void sendReaction(Peer peer, String rid, String ctUid, String uid, String phone, String name, String pic, int reaction, int type) {
        // Only type 1 gets a form here; any other type passes null, and UploadTask then builds the
        // post's form from its FileStatusDatabase row when it runs.
        MultipartBody form = type != 1 ? null : new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("reaction", String.valueOf(reaction))
                .addFormDataPart("post_id", rid)
                .addFormDataPart("ct_id", ctUid)
                .addFormDataPart("uid", uid)
                .addFormDataPart("uPhone", phone)
                .addFormDataPart("uname", name)
                .addFormDataPart("upic", pic)
                .build();
        // The rid is also the task key, so a rid that is not a decimal long throws
        // NumberFormatException here, before any task is stored or started.
        UploadTask task = new UploadTask(context, client, "http://" + host + ":3040/" + (type == 1 ? "set_feed_reaction" : "set_feed"), Long.parseLong(rid), form);
        // The new task is stored first and the old one cancelled after, so a repeated send for the
        // same rid drops the earlier task's callbacks and its call in progress.
        UploadTask old = uploads.put(task.rid, task);
        if (old != null)
            old.cancel();
        new Thread(task).start();
    }

    public synchronized UploadFileVM bindUpload(long rid, UploadFileVMCallback callback) {
        UploadTask task = uploads.get(rid);
        // With no task for the rid, the returned VM has no detach action and the callback is never
        // told anything.
        return task == null ? new UploadFileVM(null) : task.bind(callback);
    }

    public synchronized boolean hasUpload(long rid) {
        return uploads.containsKey(rid);
    }

    public synchronized void resumeUpload(long rid) {
        // The task restarts only if it ended NOT_UPLOADED; running or finished tasks ignore the
        // call.
        if (uploads.containsKey(rid))
            uploads.get(rid).resume();
    }

    public synchronized void removeUpload(long rid) {
        // The task is removed before it is cancelled, so later lookups never reach a task whose
        // callbacks are already cleared.
        UploadTask task = uploads.remove(rid);
        if (task != null)
            task.cancel();
    }

    public synchronized void requestUploadState(long rid, UploadFileCallback callback) {
        if (uploads.containsKey(rid))
            uploads.get(rid).requestState(callback);
    }

    public File getFeedFile(String name) {
        return new File(new File(context.getFilesDir(), "feed"), name);
    }

    /**
     * Synchronized so that two threads asking for the same file id share one Download; the first
     * reference given for an id fixes its file name for good.
     */
    private synchronized Download download(FileReference reference) {
        Download download = downloads.get(reference.getFileId());
        if (download == null)
            downloads.put(reference.getFileId(), download = new Download(reference));
        return download;
    }

    public FileVM bindFile(FileReference reference, boolean autoStart, final FileVMCallback callback, boolean feed) {
        final Download download = download(reference);
        // The callback is added before report runs, because report's main-thread runnable drops
        // any FileVMCallback that is not in the list by then.
        download.callbacks.add(callback);
        download.report(callback);
        if (autoStart)
            startDownloading(reference, false, feed);
        // Detaching only removes the callback; a running download goes on.
        return new FileVM(new Runnable() {
            @Override
            public void run() {
                download.callbacks.remove(callback);
            }
        });
    }

    public synchronized void requestState(long fileId, final FileCallback callback) {
        // Only ids that already have a Download are looked up; any other id gets onNotDownloaded,
        // and the feed folder is not checked.
        if (downloads.containsKey(fileId)) {
            downloads.get(fileId).report(callback);
        } else {
            Runtime.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onNotDownloaded();
                }
            });
        }
    }

    public void startDownloading(FileReference reference, boolean autoDownload, boolean feed) {
        Download download = download(reference);
        // The check and the switch to progress 0 both happen under the Download's lock, so of two
        // calls at once only one starts a thread; progress at or above 0 marks a fetch under way.
        synchronized (download) {
            if (download.progress >= 0 || download.file.exists())
                return;
            download.progress = 0;
            // Clearing the flag lets a download that was cancelled earlier be started again.
            download.cancelled = false;
        }
        // This report comes before the thread starts, so bound callbacks hear onDownloading(0) at
        // once.
        download.changed();
        new Thread(download).start();
    }

    public synchronized void cancelDownloading(long fileId) {
        // This only raises a flag; the download thread sees it at its next read and ends as not
        // downloaded, deleting its partial file.
        if (downloads.containsKey(fileId))
            downloads.get(fileId).cancelled = true;
    }

    /** One feed file: downloaded when it is in the feed folder, downloading while progress is 0..1. */
    private class Download implements Runnable {
        final FileReference reference;
        final File file;
        /**
         * Copy-on-write, so changed() can walk the list on the download thread while the main
         * thread adds or removes callbacks.
         */
        final CopyOnWriteArrayList<FileCallback> callbacks = new CopyOnWriteArrayList<>();
        /**
         * -1 means idle; 0 to 1 is the fraction received while the thread runs, and it goes back
         * to -1 when the thread ends, whatever the outcome.
         */
        volatile float progress = -1;
        volatile boolean cancelled;

        Download(FileReference reference) {
            this.reference = reference;
            this.file = getFeedFile(reference.getFileName());
        }

        @Override
        public void run() {
            // Bytes go to a .part file that is renamed only when complete, so file.exists(), which
            // report treats as downloaded, never sees a partial file.
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            Request request = new Request.Builder().url("http://" + host + ":3040/pic_st/" + reference.getFileName()).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful())
                    throw new IOException(response.message());
                // contentLength is -1 when the server sends no length; progress is then never
                // updated until the end.
                long total = response.body().contentLength(), done = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // The flag is checked once per read, so a cancel takes effect after at
                        // most one more buffer of up to 8192 bytes.
                        if (cancelled)
                            throw new IOException("cancelled");
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is reported only when the whole percent changes. For a
                        // 200000-byte body, after the first 8192 bytes 100 * 8192 / 200000 is 4
                        // against 0 stored, so progress becomes 0.04096 and callbacks hear it.
                        if (total > 0 && (int) (100 * done / total) != (int) (100 * progress)) {
                            progress = (float) done / total;
                            changed();
                        }
                    }
                }
                // renameTo reports failure as false instead of throwing, so a false result is
                // turned into an IOException to reach the cleanup below.
                if (!part.renameTo(file))
                    throw new IOException("cannot write " + file);
            } catch (IOException e) {
                // Any failure, a cancel or a non-success status included, leaves no partial file;
                // the error itself is not passed on.
                part.delete();
            }
            // Reset on every outcome, so the final report is onDownloaded if the file now exists
            // and onNotDownloaded otherwise.
            progress = -1;
            changed();
        }

        void changed() {
            for (FileCallback callback : callbacks)
                report(callback);
        }

        void report(final FileCallback callback) {
            // Progress is read now, on the calling thread, but the file is checked later on the
            // main thread, so a finished file wins over a stale progress value.
            final float progress = this.progress;
            Runtime.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // Bound FileVMCallbacks that were detached before this runs are skipped; plain
                    // FileCallbacks from requestState always get their answer.
                    if (callback instanceof FileVMCallback && !callbacks.contains(callback))
                        return;
                    if (file.exists())
                        callback.onDownloaded(new FileSystemReference(file.getPath()));
                    else if (progress >= 0)
                        callback.onDownloading(progress);
                    else
                        callback.onNotDownloaded();
                }
            });
        }
    }
}
