/*
 * Tests the feed list against the stub server. It covers how text and image posts render with
 * their comments, paging as the list is scrolled, retrying after a failed page, and a server that
 * is down or gives a broken answer. It also covers the date labels from
 * WhatStatusFragmentFeed.formatDate. Each test seeds the server before start, so the first load
 * already sees the posts.
 */
package com.seltarel.im;

import android.view.View;
import android.widget.TextView;

import com.seltarel.im.controllers.whatsapp.WhatStatusFragmentFeed;
import com.seltarel.messenger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed, and loading more. */
public class FeedTest extends AppTest {
    @Test
    public void showsThePostsOfTheServerNewestFirst() throws Exception {
        // The text contains a character outside the BMP, written as a surrogate pair, and bc "2"
        // picks the background colour.
        textPost("7", "Bo Chen", "Hello \uD83D\uDE00", "2");
        // An image post: c_type img_ with its caption in text2 and no text1.
        post("set_feed", "uid", "8", "uname", "Cy", "c_type", "img_", "text2", "A caption");
        // post_id 1 is the text post seeded first, so only it has a comment.
        post("set_feed_comment", "post_id", "1", "uid", "8", "uname", "Cy", "comment", "Nice");
        start();
        // Newest first: the image post, seeded second, is row 0 and the text post is row 1.
        View image = row(0), text = row(1);
        assertEquals("Cy", text(image, R.id.uName));
        assertEquals("A caption", text(image, R.id.anchorText));
        assertEquals(View.VISIBLE, image.findViewById(R.id.img).getVisibility());
        // The image post has no comments, so its noComments view shows.
        assertEquals(View.VISIBLE, image.findViewById(R.id.noComments).getVisibility());
        assertEquals("Bo Chen", text(text, R.id.uName));
        // The post was made moments ago, so formatDate gives "Now".
        assertEquals("Now", text(text, R.id.textView3));
        TextView body = text.findViewById(R.id.text1);
        assertEquals("Hello \uD83D\uDE00", body.getText().toString());
        // bc "2" selects index 2 of R.array.clr as the text's background colour.
        assertEquals(activity.getResources().getIntArray(R.array.clr)[2], ((android.graphics.drawable.ColorDrawable) body.getBackground()).getColor());
        assertEquals("0 reaction & 1 comments", text(text, R.id.textView4));
        assertEquals("Nice", text(text, R.id.tv_text));
        assertEquals(7, ((android.support.v7.widget.RecyclerView) text.findViewById(R.id.listLikes)).getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilLessThanFiveComeBackWithAnAdOnTheEighth() throws Exception {
        for (int i = 1; i <= 9; i++)
            textPost("7", "Bo", "Post " + i, "1");
        start();
        // The first page holds five of the nine posts.
        assertEquals(5, list().getAdapter().getItemCount());
        List<Runnable> background = new ArrayList<>();
        // AsyncTask background work is captured instead of run, so the test decides when the next
        // page loads.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        list().smoothScrollToPosition(4);
        waitFor(() -> !background.isEmpty());
        // The page load runs on the test thread, but its result reaches the adapter only through
        // the main looper, so the count is still 5 here.
        background.get(0).run();
        assertEquals("the page joins the list as the view is told", 5, list().getAdapter().getItemCount());
        // Running the looper delivers the second page: 5 + 4 = 9.
        waitFor(() -> list().getAdapter().getItemCount() == 9);
        View last = row(8);
        assertEquals("Post 1", text(last, R.id.text1));
        // The last page brought back fewer than five posts, and the last row shows load_more and
        // the ad layout.
        assertEquals(View.VISIBLE, last.findViewById(R.id.load_more).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.adLayout).getVisibility());
        // Counting down from 7 scrolls each row into view through row() before checking that it
        // has no ad.
        for (int i = 7; i >= 0; i--)
            assertEquals(View.GONE, row(i).findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void aLoadMoreThatFailsIsTriedAgainOnTheNextScroll() throws Exception {
        for (int i = 1; i <= 9; i++)
            textPost("7", "Bo", "Post " + i, "1");
        start();
        // Stopping the server after the first page makes the next page request fail.
        server.stop();
        list().smoothScrollToPosition(4);
        waitFor(() -> activity.findViewById(R.id.no_connection).isShown());
        // After the failure, the loading shimmer in row 4 is hidden again.
        assertEquals(View.GONE, row(4).findViewById(R.id.shimmer).getVisibility());
        server.start("127.0.0.1");
        // Scrolling back to the top and down again triggers a new load, which now succeeds against
        // the restarted server.
        list().smoothScrollToPosition(0);
        list().smoothScrollToPosition(4);
        waitFor(() -> list().getAdapter().getItemCount() == 9);
    }

    @Test
    public void aServerThatIsDownShowsNoConnection() {
        // The server is stopped before launch, so start returns once no_connection shows.
        server.stop();
        start();
        assertTrue(activity.findViewById(R.id.no_connection).isShown());
    }

    @Test
    public void aBrokenAnswerShowsTheToast() throws Exception {
        server.stop();
        // The feed port 3000 answers every path with status 200 and a 2-byte body "{}", matching
        // the declared length.
        com.sun.net.httpserver.HttpServer broken = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 3000), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        broken.start();
        // launch is used rather than start, because start waits for rows or no_connection, and
        // here a toast comes instead.
        launch(1, "Ann");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        broken.stop(0);
        assertEquals("woops Something wrong happen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatDateSaysNowTodayYesterdayOrTheDate() {
        Calendar date = Calendar.getInstance();
        assertEquals("Now", WhatStatusFragmentFeed.formatDate(date, false));
        date.add(Calendar.MINUTE, -6);
        // Just after midnight, six minutes ago falls on the previous day, so the Today check runs
        // only when both times share a day.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
            assertTrue(Pattern.matches("Today, \\d+:\\d\\d [AP]M", WhatStatusFragmentFeed.formatDate(date, false)));
        date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -1);
        date.set(Calendar.HOUR_OF_DAY, 15);
        date.set(Calendar.MINUTE, 5);
        // Yesterday's time uses a 12-hour clock with no leading zero on the hour: 15:05 gives
        // "3:05 PM".
        assertEquals("Yesterday, 3:05 PM", WhatStatusFragmentFeed.formatDate(date, false));
        // A date in another year shows the year and a zero-padded hour; with true as the second
        // argument the year is left out.
        date.set(2020, Calendar.MARCH, 4, 9, 7);
        assertEquals("Mar'04 2020, 09:07AM", WhatStatusFragmentFeed.formatDate(date, false));
        assertEquals("Mar'04, 09:07AM", WhatStatusFragmentFeed.formatDate(date, true));
    }
}
