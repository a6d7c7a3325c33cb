/*
 * Tests the round trip from the feed list into FeedDetailActivity and back. inDetail taps a view
 * in the first row and takes the Intent the list started for a result. It pauses the list, builds
 * the detail from that Intent, lets the action act, and waits for RESULT_OK. It then hands that
 * result to the list, resumes it, and runs the looper for 100 ms so the row can show the outcome.
 * The tests check both the row and the server's feed.
 */
package com.seltarel.im;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.seltarel.im.controllers.whatsapp.FeedDetailActivity;
import com.seltarel.messenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A post's detail, and what the list makes of its result. */
public class DetailTest extends AppTest {
    /** Taps the view of the first row, runs the detail that it opens through the action, and goes back. */
    void inDetail(int id, Action action) throws Exception {
        row(0).findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Pausing the list first makes the later resume count as a return, which is when
        // WhatStatusFragment decides whether to reload.
        controller.pause();
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        action.on(detail);
        ShadowActivity shadow = shadowOf(detail);
        // The detail sets RESULT_OK only after its action finishes, which may include a server
        // call, so the looper is run until then.
        waitFor(() -> shadow.getResultCode() == Activity.RESULT_OK);
        // The result is delivered before resume, in the same order the platform uses, so the list
        // sees it before any reload decision.
        shadowOf(activity).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        controller.resume();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    interface Action {
        void on(FeedDetailActivity detail) throws Exception;
    }

    @Test
    public void aCommentSentInTheDetailShowsInTheListAndCanBeDeleted() throws Exception {
        // On a fresh server this becomes post 1, so the comment below attaches to it through
        // post_id "1".
        textPost("7", "Bo", "Hi", "0");
        post("set_feed_comment", "post_id", "1", "uid", "7", "uname", "Bo", "comment", "First!");
        start();
        inDetail(R.id.mainContainer, detail -> {
            ((EditText) detail.findViewById(R.id.comment)).setText("Nice one");
            detail.findViewById(R.id.send).performClick();
        });
        // After sending, the row's comment preview shows the newest comment, by the signed-in
        // user, and the count rises to 2.
        assertEquals("Nice one", text(row(0), R.id.tv_text));
        assertEquals("Ann Lee", text(row(0), R.id.tv_name));
        assertEquals("0 reaction & 2 comments", text(row(0), R.id.textView4));
        inDetail(R.id.mainContainer, detail -> detail.findViewById(R.id.deleteComment).performClick());
        // With the own comment deleted, the preview falls back to the earlier comment and the
        // count drops back to 1.
        assertEquals("First!", text(row(0), R.id.tv_text));
        assertEquals("0 reaction & 1 comments", text(row(0), R.id.textView4));
        assertFalse(feeds().contains("Nice one"));
    }

    @Test
    public void deletingOwnPostRemovesItFromTheListAndTheServer() throws Exception {
        textPost("7", "Bo", "Theirs", "0");
        // The own post, by uid 1, is the newest, so it is row 0, the row inDetail opens.
        textPost("1", "Ann Lee", "Mine", "1");
        start();
        inDetail(R.id.notifications, detail -> detail.findViewById(R.id.deletePost).performClick());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Theirs", text(row(0), R.id.text1));
        assertFalse(feeds().contains("Mine"));
    }
}
