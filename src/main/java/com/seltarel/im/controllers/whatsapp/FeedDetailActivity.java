/*
 * Shows one post passed in the "feed" extra and lets the user comment on it, delete their own last
 * comment or delete their own post. Each button sends a multipart form to the feed server through
 * post(); form() starts that form with the post id and the user's uid. post() parses the answer on
 * the UI thread and hands it on only when success is true. The handlers change the FeedObject in
 * place, set it as the activity result and redraw through show(), which rebuilds every view from
 * that object.
 */
package com.seltarel.im.controllers.whatsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seltarel.im.controllers.Intents;
import com.seltarel.im.controllers.root.RootActivity;
import com.seltarel.im.util.ActorSDKMessenger;
import com.seltarel.messenger.R;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MultipartBody;

/**
 * One post ("feed"): its author, its text on its colour or its image, caption, counts and last comment. There one
 * comments (the comment box shows with "showComment"), deletes one's own last comment or one's own post; the result
 * ("obj", "commentDeleted", "deleted") goes back to the feed.
 */
public class FeedDetailActivity extends AppCompatActivity {
    /**
     * The handlers change this object and return it whole in the result intent, so the feed gets
     * the updated counts and comment.
     */
    FeedObject feed;
    /**
     * Read once when the activity object is made, before onCreate; both ownership checks in show()
     * compare against this string.
     */
    String myUid = String.valueOf(ActorSDKMessenger.myUid());

    interface Answer {
        void on(JSONObject answer) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        feed = (FeedObject) getIntent().getSerializableExtra("feed");
        // showComment decides only whether the input box shows; the comment shown below comes from
        // the post itself.
        findViewById(R.id.commentBox).setVisibility(getIntent().getBooleanExtra("showComment", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText comment = findViewById(R.id.comment);
                // Blank or whitespace-only text sends nothing.
                if (comment.getText().toString().trim().isEmpty())
                    return;
                // The name comes from the signed-in user's UserVM and the phone from the wall
                // preferences; upic is always sent empty.
                post("set_feed_comment", form().addFormDataPart("comment", comment.getText().toString().trim())
                        .addFormDataPart("uname", ActorSDKMessenger.users().get(ActorSDKMessenger.myUid()).getName().get())
                        .addFormDataPart("uphone", getSharedPreferences("wall", MODE_PRIVATE).getString("phone", "")).addFormDataPart("upic", ""), new Answer() {
                    @Override
                    public void on(JSONObject answer) throws JSONException {
                        // The server's data holds the new comment, which becomes the post's shown
                        // comment. The count is a string, so it is parsed, raised by one and
                        // stored back: "4" becomes "5".
                        feed.feedComment = comment(answer.getJSONObject("data"));
                        feed.comment_count = String.valueOf(Integer.parseInt(feed.comment_count) + 1);
                        comment.setText("");
                        // The result is set after each success, so the feed gets the latest state
                        // even if the user leaves without doing anything more.
                        setResult(RESULT_OK, new Intent().putExtra("obj", feed));
                        show();
                    }
                });
            }
        });
        findViewById(R.id.deleteComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feed.feedComment must be present here; show() makes this button visible only
                // when a comment with a created_at exists and belongs to the user.
                post("delete_feed_comment", form().addFormDataPart("id", feed.feedComment.id), new Answer() {
                    @Override
                    public void on(JSONObject answer) throws JSONException {
                        // A null data means no comment is left; otherwise data holds the post's
                        // new last comment.
                        feed.feedComment = answer.isNull("data") ? null : comment(answer.getJSONObject("data"));
                        feed.comment_count = String.valueOf(Integer.parseInt(feed.comment_count) - 1);
                        setResult(RESULT_OK, new Intent().putExtra("commentDeleted", true).putExtra("obj", feed));
                        show();
                    }
                });
            }
        });
        findViewById(R.id.deletePost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form carries only post_id and uid; on success the result carries only
                // "deleted" and the screen closes.
                post("delete_feed", form(), new Answer() {
                    @Override
                    public void on(JSONObject answer) {
                        setResult(RESULT_OK, new Intent().putExtra("deleted", true));
                        finish();
                    }
                });
            }
        });
        show();
    }

    /**
     * Every key is required; a missing one throws JSONException, which post() turns into the error
     * toast.
     */
    static FeedCommentObject comment(JSONObject c) throws JSONException {
        return new FeedCommentObject(c.getString("comment"), c.getString("post_id"), c.getString("pid"), c.getString("created_at"),
                c.getString("uname"), c.getString("upic"), c.getString("uphone"), c.getString("id"), c.getString("uid"));
    }

    /**
     * Every request starts with these two parts, and callers add the rest.
     */
    MultipartBody.Builder form() {
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("post_id", feed._id).addFormDataPart("uid", myUid);
    }

    void post(String path, MultipartBody.Builder form, final Answer answer) {
        new ExecuteServices().executePost("http://" + RootActivity.serverHost + ":3040/" + path, new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(final String response) {
                // ExecuteServices answers on a background thread, so parsing and all view changes
                // move to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A false success is thrown as a JSONException, so it gets the same
                            // error toast as an answer that cannot be parsed, and the handler
                            // never runs.
                            if (!jsonObject.getBoolean("success"))
                                throw new JSONException(response);
                            answer.on(jsonObject);
                        } catch (JSONException e) {
                            Toast.makeText(FeedDetailActivity.this, "woops Something wrong happen", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onServiceExecutedFailed(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedDetailActivity.this, "No connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, form.build());
    }

    void show() {
        ((TextView) findViewById(R.id.uName)).setText(feed.uname);
        TextView text = findViewById(R.id.text1);
        ImageView image = findViewById(R.id.img);
        // text1 counts as missing when it is empty or the word null in any case; the image then
        // shows instead.
        boolean isText = !TextUtils.isEmpty(feed.text1) && !feed.text1.equalsIgnoreCase("null");
        text.setVisibility(isText ? View.VISIBLE : View.GONE);
        image.setVisibility(isText ? View.GONE : View.VISIBLE);
        try {
            if (isText) {
                // A text post stores JSON with txt and bc, where bc indexes the R.array.clr
                // colours; text that is not JSON is shown as it is, on the unchanged background.
                JSONObject jsonObject = new JSONObject(feed.text1);
                text.setText(jsonObject.getString("txt"));
                text.setBackgroundColor(getResources().getIntArray(R.array.clr)[Integer.parseInt(jsonObject.getString("bc"))]);
            }
        } catch (JSONException e) {
            text.setText(feed.text1);
        }
        // A copy already in the feed folder is used first; otherwise the server's pic_st path is
        // loaded, with .png added to names that start with vid_.
        if (!isText)
            Glide.with(this).load(Intents.feedMediaExist(feed.media) ? Intents.feedMediaDrawableUrl(feed.media, false)
                    : "http://" + RootActivity.serverHost + ":3040/pic_st/" + feed.media + (feed.media.startsWith("vid_") ? ".png" : "")).into(image);
        boolean hasCaption = !TextUtils.isEmpty(feed.text2) && !feed.text2.equalsIgnoreCase("null");
        ((TextView) findViewById(R.id.anchorText)).setText(hasCaption ? feed.text2 : "");
        ((TextView) findViewById(R.id.textView4)).setText(feed.reaction_count + " reaction & " + feed.comment_count + " comments");
        boolean hasComment = feed.feedComment != null && !TextUtils.isEmpty(feed.feedComment.created_at) && !feed.feedComment.created_at.equalsIgnoreCase("null");
        findViewById(R.id.fl_bubble).setVisibility(hasComment ? View.VISIBLE : View.GONE);
        if (hasComment) {
            ((TextView) findViewById(R.id.tv_name)).setText(feed.feedComment.uname);
            ((TextView) findViewById(R.id.tv_text)).setText(feed.feedComment.comment);
        }
        // Each delete button shows only to its owner: the comment's uid or the post's uid must
        // equal myUid as text.
        findViewById(R.id.deleteComment).setVisibility(hasComment && myUid.equals(feed.feedComment.uid) ? View.VISIBLE : View.GONE);
        findViewById(R.id.deletePost).setVisibility(myUid.equals(feed.uid) ? View.VISIBLE : View.GONE);
    }
}
