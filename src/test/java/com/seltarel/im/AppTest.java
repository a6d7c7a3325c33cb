/*
 * Base class for app tests under Robolectric. Before each test it creates a temporary media folder
 * and starts FeedServer on it; after each test it stops the server. Subclasses seed the server
 * over HTTP with post and textPost, sign in and launch RootActivity with start, then drive the
 * main looper with waitFor or pass. They read the screen back through list, row, text and texts.
 * Every helper waits by running the looper, so background HTTP results reach the views.
 */
package com.seltarel.im;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltarel.im.controllers.root.RootActivity;
import com.seltarel.messenger.R;
import com.seltarel.stub.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from RootActivity against the stub feed server on 127.0.0.1, signed in as uid 1, "Ann Lee". */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A single client is shared by every test and helper, so connections can be reused between
     * calls.
     */
    static final OkHttpClient HTTP = new OkHttpClient();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected FeedServer server;
    protected File media;
    protected ActivityController<RootActivity> controller;
    protected RootActivity activity;

    @Before
    public void startServer() throws Exception {
        media = folder.newFolder("media");
        server = new FeedServer(media, Collections.<String>emptyList());
        server.start("127.0.0.1");
        // FileProvider keeps the folders of the first test's app; each test's app has folders of its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Posts to the server's port 3040 as a client would: fields in pairs of name and value. */
    public static String post(String action, String... fields) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The fields are read two at a time as name and value; for example, post("x", "uid", "7")
        // sends one part, uid=7. An odd count throws on the last name.
        for (int i = 0; i < fields.length; i += 2)
            form.addFormDataPart(fields[i], fields[i + 1]);
        // Writes go to port 3040, while feeds reads from port 3000.
        return call(new Request.Builder().url("http://127.0.0.1:3040/" + action).post(form.build()).build());
    }

    public static String call(Request request) throws Exception {
        // try-with-resources closes the response; the body is returned as text whatever the status
        // code, so an error answer does not throw here.
        try (Response response = HTTP.newCall(request).execute()) {
            return response.body().string();
        }
    }

    public static String feeds() throws Exception {
        return call(new Request.Builder().url("http://127.0.0.1:3000/get_feeds/").build());
    }

    public static String textPost(String uid, String uname, String txt, String bc) throws Exception {
        // text1 is a small JSON object built by concatenation: textPost("7", "Bo", "Hi", "0")
        // sends {"txt":"Hi","bc":"0"}.
        return post("set_feed", "uid", uid, "uname", uname, "text1", "{\"txt\":\"" + txt + "\",\"bc\":\"" + bc + "\"}");
    }

    /** Signs in (the settings) and starts the app. */
    public static ActivityController<RootActivity> launch(long uid, String name) {
        // commit writes synchronously, so the host, uid and name are stored before setup creates
        // the activity; for uid 1 the phone is "+1001".
        RuntimeEnvironment.getApplication().getSharedPreferences("wall", Context.MODE_PRIVATE).edit()
                .putString("server_host", "127.0.0.1").putLong("uid", uid).putString("name", name).putString("phone", "+100" + uid).commit();
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(RootActivity.class).setup();
    }

    /** Starts the app and waits for the feed, or for no_connection. */
    public static ActivityController<RootActivity> start(long uid, String name) {
        ActivityController<RootActivity> controller = launch(uid, name);
        RootActivity activity = controller.get();
        // && binds tighter than ||, so this waits until either no_connection shows or the first
        // row of the list has a uName view.
        waitFor(() -> activity.findViewById(R.id.no_connection).isShown() || ((RecyclerView) activity.findViewById(R.id.list)).getChildCount() > 0
                && ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.uName) != null);
        return controller;
    }

    protected void start() {
        controller = start(1, "Ann Lee");
        activity = controller.get();
    }

    /** Runs the main looper, its clock going on, until the condition holds (15 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is real time from nanoTime, not the looper's fake clock, so a condition
        // that never holds fails after about 15 seconds.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end)
                throw new AssertionError("timed out");
            // idleFor moves Robolectric's clock 50 ms on and runs whatever falls due; the real 10
            // ms sleep gives HTTP threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for this long. */
    public static void pass(long millis) {
        // Runs on real time, and the looper clock moves 50 ms every round, so the looper's time
        // runs ahead of the asked length.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected RecyclerView list() {
        return activity.findViewById(R.id.list);
    }

    /** The row of the list at this position, scrolled into view. */
    protected View row(final int position) {
        list().scrollToPosition(position);
        // Scrolling takes effect only when layout runs on the looper, so the view holder is
        // awaited before it is read.
        waitFor(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts that a view shows, one a line. */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        // Only shown TextViews with text count; children are visited depth first in child order,
        // so the lines follow the view tree.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
            builder.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
        return builder.toString();
    }
}
