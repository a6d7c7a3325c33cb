package com.seltarel.im;

import android.support.v7.widget.RecyclerView;

import com.seltarel.messenger.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reaction, sent through the messenger. */
public class ReactionTest extends AppTest {
    void react(int reaction) {
        RecyclerView likes = row(0).findViewById(R.id.listLikes);
        likes.findViewHolderForAdapterPosition(reaction).itemView.performClick();
    }

    @Test
    public void aNewReactionRaisesTheCountAndAChangedOneLeavesIt() throws Exception {
        textPost("7", "Bo", "Hi", "0");
        start();
        react(2);
        waitFor(() -> text(row(0), R.id.textView4).equals("1 reaction & 0 comments"));
        assertTrue(feeds().contains("\"count\":1,"));
        react(4);
        pass(1500);
        assertEquals("1 reaction & 0 comments", text(row(0), R.id.textView4));
        assertTrue(feeds().contains("\"count\":1,"));
    }
}
