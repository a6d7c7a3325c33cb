/*
 * Shows a scrolling feed of posts fetched from a server as JSON, with four placeholder rows while
 * loading, more rows paged in near the bottom, and the user's own pending uploads from
 * FileStatusDatabase shown at the top. setData and setDataMore parse replies on an AsyncTask and
 * fill listData, which FeedsAdapter reads. The loaded, loadMore and stopLoadMore flags decide
 * which layout is inflated and when the next page is asked for. Each row shows text or media, the
 * latest comment, reaction and comment counts, a strip of reaction icons, and share, download and
 * upload controls wired to the messenger's file and upload view models.
 */
package com.seltarel.im.controllers.whatsapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.droidkit.progress.CircularView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltarel.core.api.ApiFileLocation;
import com.seltarel.core.entity.FileReference;
import com.seltarel.core.entity.Peer;
import com.seltarel.core.modules.file.FileStatusDatabase;
import com.seltarel.core.modules.file.UploadTask;
import com.seltarel.core.viewmodel.FileCallback;
import com.seltarel.core.viewmodel.FileVM;
import com.seltarel.core.viewmodel.FileVMCallback;
import com.seltarel.core.viewmodel.UploadFileCallback;
import com.seltarel.core.viewmodel.UploadFileVM;
import com.seltarel.core.viewmodel.UploadFileVMCallback;
import com.seltarel.core.viewmodel.UserVM;
import com.seltarel.im.ActorSDK;
import com.seltarel.im.controllers.BaseFragment;
import com.seltarel.im.controllers.Intents;
import com.seltarel.im.controllers.activity.color.MaterialColor;
import com.seltarel.im.controllers.activity.color.MaterialColors;
import com.seltarel.im.controllers.conversation.view.BubbleContainerFeed;
import com.seltarel.im.controllers.root.RootActivity;
import com.seltarel.im.controllers.whatsapp.utills.AlertDialogs;
import com.seltarel.im.controllers.whatsapp.utills.CircleViewAnim;
import com.seltarel.im.controllers.whatsapp.utills.DotsView;
import com.seltarel.im.util.ActorSDKMessenger;
import com.seltarel.im.util.Fonts;
import com.seltarel.im.util.Screen;
import com.seltarel.im.util.Strings;
import com.seltarel.im.view.avatar.AvatarView2;
import com.seltarel.im.view.emoji.SmileProcessor;
import com.seltarel.messenger.R;
import com.seltarel.runtime.Runtime;
import com.seltarel.runtime.android.AndroidContext;
import com.seltarel.runtime.files.FileSystemReference;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MultipartBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose RecyclerView rows are built by the inner FeedsAdapter from listData; the fields
 * below hold the paging state and the shared styling that the adapter reads.
 */
public class WhatStatusFragmentFeed extends BaseFragment {
    View res;
    RecyclerView list;
    LinearLayoutManager linearLayoutManager;
    /**
     * Adapter positions whose media download was started from the whatsapp button;
     * DownloadVMCallback.onDownloaded shares that media and removes the position once the file
     * arrives.
     */
    ArrayList<Integer> whatsList = new ArrayList<>();
    /**
     * Backing list for FeedsAdapter once loaded is true; it is replaced by setData, grown by
     * setDataMore, and edited in place by the click handlers and onActivityResult.
     */
    ArrayList<FeedObject> listData = new ArrayList<>();
    /**
     * False until the first feed reply is parsed; while false the adapter reports four rows and
     * inflates the shimmer layout, whose ViewHolder skips every view lookup except the shimmer.
     */
    boolean loaded = false;
    /**
     * Background colours read from R.array.clr; a text post's "bc" value is parsed as an index
     * into this array.
     */
    int[] clr;
    /**
     * Theme colour chosen in onActivityCreated; ViewHolder uses its action bar colour to tint the
     * progress, delete, upload and download views.
     */
    public MaterialColor color;
    Drawable emoticonIcon, commentIcon;
    /**
     * pDialog covers updateStatusReaction and pDialog2 covers DownloadFileFromURL; each is
     * replaced on every new request.
     */
    ProgressDialog pDialog, pDialog2;

    /**
     * Parses the server's created_at strings in setUpFeed with the default locale and time zone.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Number of rows left below the last visible one at which the next page is requested.
     */
    private int visibleThreshold = 2;
    /**
     * Cleared while a page request is running so the scroll listener cannot start a second one;
     * setUpFeed also shows the shimmer on the last row while it is false.
     */
    private boolean loadMore = true;
    /**
     * Set when a page returns fewer than five entries; it stops further paging and makes the last
     * row show the load_more view.
     */
    boolean stopLoadMore = false;
    /**
     * Size of the last page added by setDataMore, used to find the old last row and the range that
     * was inserted.
     */
    int insertCount = 0;

    private int lastVisibleItem, totalItemCount, firstVisibleItem;
    /**
     * Single Calendar reused by setUpFeed for each row's post and comment time; every use sets it
     * and reads it straight away, so no value is carried between rows.
     */
    Calendar c = Calendar.getInstance();
    /**
     * Adapter position of the row that opened FeedDetailActivity; onActivityResult applies the
     * returned changes to this index.
     */
    int clickedItem = RecyclerView.NO_POSITION;

    /**
     * Reaction icons in order; the index into this array is also the reaction code that
     * likeAnimation sends, so reordering it changes which reaction is recorded.
     */
    int[] arrLikes = new int[]{R.drawable.ic_like, R.drawable.ic_haha, R.drawable.ic_love, R.drawable.ic_sad, R.drawable.ic_wow,
            R.drawable.ic_angry, R.drawable.ic_ya};

    /**
     * Base address for feed media and video thumbnails, built from RootActivity.serverHost on port
     * 3040; media names from the feed are appended to it.
     */
    String mediaUrl = "http://" + RootActivity.serverHost + ":3040/pic_st/";

    /**
     * Inflates the tab layout and gives the root a fixed light grey background; the list itself is
     * set up later in onActivityCreated, once the activity exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        res = inflater.inflate(R.layout.fragment_what_status_tab, container, false);
        res.setBackgroundColor(Color.parseColor("#dedede"));
        return res;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The palette index is the "app_theme" value kept in the "wall" preferences, with 0 when
        // the key is missing.
        color = MaterialColors.CONVERSATION_PALETTE.get(getActivity().getSharedPreferences("wall", Context.MODE_PRIVATE).getInt("app_theme", 0));
        emoticonIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_insert_emoticon_black_24dp);
        commentIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_textsms_white_18dp);
        // The comment icon is wrapped before tinting so DrawableCompat.setTint works on older
        // platform versions; both icons get the same translucent black tint.
        commentIcon = DrawableCompat.wrap(commentIcon);
        DrawableCompat.setTint(emoticonIcon, Color.parseColor("#8a000000"));
        DrawableCompat.setTint(commentIcon, Color.parseColor("#8a000000"));

        // On re-creation the paging flags are reset so the fresh load in setData starts from a
        // clean state.
        if (savedInstanceState != null) {
            loadMore = true;
            loaded = false;
            stopLoadMore = false;
            if (list != null)
                list.scrollTo(0, 0);
        }
        // The list is looked up again on every call because a re-created view hierarchy holds a
        // new RecyclerView.
        list = res.findViewById(R.id.list);
        list.scrollTo(0, 0);
        list.setLayoutManager(linearLayoutManager = new LinearLayoutManager(getActivity()));
        clr = getResources().getIntArray(R.array.clr);
        // The scroll listener must be attached before setData so paging is possible as soon as the
        // first reply has loaded.
        setListListener();
        setData();
    }

    /**
     * Handles the reply from FeedDetailActivity, launched with request code 101 by the row click
     * handlers, which also set clickedItem.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && getActivity() != null && clickedItem != RecyclerView.NO_POSITION) {
            // A "deleted" reply drops the row from the list; the other replies replace the stored
            // FeedObject with the one sent back as "obj" and redraw that row.
            if (data.getBooleanExtra("deleted", false)) {
                list.getAdapter().notifyItemRemoved(clickedItem);
                listData.remove(clickedItem);
                return;
            } else if (data.getBooleanExtra("commentDeleted", false)) {
                listData.set(clickedItem, (FeedObject) data.getSerializableExtra("obj"));
                list.getAdapter().notifyItemChanged(clickedItem);
                return;
            } else if (data.getSerializableExtra("obj") != null) {
                listData.set(clickedItem, (FeedObject) data.getSerializableExtra("obj"));
                list.getAdapter().notifyItemChanged(clickedItem);
            }
        }
    }

    /**
     * Requests the next page when scrolling stops near the end, guarded so only one request runs
     * at a time and none after the last page.
     */
    void setListListener() {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Counts are read when the scroll state changes, not on every scroll offset, so a
                // fling triggers at most one check when it settles.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and row 18 the last visible, 20 <= 18 + 2 holds and a page
                // is requested; with row 17 visible it is not, because 20 > 19.
                if (!stopLoadMore && loaded && loadMore && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                    loadMore = false;
                    // Redrawing the last row first lets setUpFeed show its shimmer while the page
                    // loads, because loadMore is now false.
                    list.getAdapter().notifyItemChanged(listData.size() - 1);
                    setDataMore();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps the text in a Spannable and, only when it holds emoji, passes it to SmileProcessor to
     * render them at the given pixel size; other text is returned unchanged.
     */
    public Spannable process2(@NotNull String txt, int size) {
        Spannable d = new SpannableString(txt);
        if (SmileProcessor.containsEmoji(d)) {
            return SmileProcessor.emoji().processEmojiCompatMutableEdit2(d, 1, size);
        }
        return d;
    }

    /**
     * Shared formats for formatDate: format2 prints month, day and year with a 12-hour time,
     * format3 leaves the year out.
     */
    static SimpleDateFormat format2 = new SimpleDateFormat("MMM''dd yyyy, HH:mma", Locale.ENGLISH);
    static SimpleDateFormat format3 = new SimpleDateFormat("MMM''dd, HH:mma", Locale.ENGLISH);

    /**
     * Loads the first page: shows four shimmer rows, fetches get_feeds, parses the reply off the
     * main thread, puts the user's pending uploads first, then rebuilds the adapter with the real
     * rows.
     */
    public void setData() {
        Glide.with(getActivity()).asGif().load(R.drawable.loading_gif);
        if (res == null)
            return;

        // A retry starts by hiding the no-connection view that an earlier failure may have shown.
        res.findViewById(R.id.no_connection).setVisibility(View.GONE);

        // Resetting loaded before the new adapter is set makes it report four placeholder rows and
        // inflate the shimmer layout.
        loaded = false;
        list.setAdapter(new FeedsAdapter());
        new ExecuteServices().execute("http://" + RootActivity.serverHost + ":3000/get_feeds/", new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(final String response) {
                // The reply comes back off the main thread; if the fragment has been detached
                // there is no activity to post to, so the reply is dropped.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The AsyncTask is created on the main thread through runOnUiThread so its
                        // onPreExecute and onPostExecute run there as AsyncTask requires.
                        new AsyncTask<Void, Void, Void>() {
                            ArrayList<FeedObject> feeds = new ArrayList<>();

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                if (list.getAdapter() != null)
                                    list.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // Each entry of "data" is one post with its latest comment
                                    // flattened into the same object: keys starting with "a"
                                    // belong to the post, the rest to the comment.
                                    JSONArray ar = new JSONObject(response).getJSONArray("data");
                                    for (int i = 0; i < ar.length(); i++) {
                                        JSONObject jb = ar.getJSONObject(i);
                                        // Media type defaults to "text_"; a non-empty "amedia"
                                        // that is not the string "null" makes it "vid_" when it
                                        // starts with that prefix and "img_" otherwise.
                                        String fileType = "text_";

                                        if (!TextUtils.isEmpty(jb.getString("amedia")) && !jb.getString("amedia").equalsIgnoreCase("null")) {
                                            if (jb.getString("amedia").startsWith("vid_"))
                                                fileType = "vid_";
                                            else
                                                fileType = "img_";
                                        }
                                        // A null "count" or "ckount" becomes "0", which keeps the
                                        // later Integer.parseInt of the reaction count from
                                        // failing; the post's status starts at 0.
                                        feeds.add(new FeedObject(jb.getString("atext1"), jb.getString("atext2"), jb.getString("amedia"),
                                                jb.getString("acreated_at"), jb.getString("auname"), jb.getString("aupic"), jb.getString("auphone"),
                                                jb.getString("aid"), jb.getString("auid"), new FeedCommentObject(jb.getString("comment"), jb.getString("post_id"),
                                                jb.getString("pid"),
                                                jb.getString("created_at"), jb.getString("uname"), jb.getString("upic"), jb.getString("uphone"),
                                                jb.getString("id"), jb.getString("uid")),
                                                jb.isNull("count") ? "0" : jb.getString("count"),
                                                jb.isNull("ckount") ? "0" : jb.getString("ckount"), jb.getInt("afile_size"), fileType, 0));
                                    }

                                    // Uploads stored on the device are added as well; each is
                                    // inserted at index 0, so they end up above the server posts
                                    // in reverse cursor order.
                                    Cursor c = FileStatusDatabase.getFeedUploads(AndroidContext.getContext());
                                    if (c != null && c.getCount() > 0) {
                                        c.moveToFirst();
                                        do {
                                            // Pending rows carry no avatar, no comment and zero
                                            // counts; their created_at holds a plain number, which
                                            // setUpFeed uses to recognise them as pending, and
                                            // their status comes from the database.
                                            feeds.add(0, new FeedObject(c.getString(c.getColumnIndex("text1")), c.getString(c.getColumnIndex("text2")),
                                                    c.getString(c.getColumnIndex("media")),
                                                    c.getString(c.getColumnIndex("created_at")), c.getString(c.getColumnIndex("uname")), "",
                                                    c.getString(c.getColumnIndex("uphone")),
                                                    c.getString(c.getColumnIndex("rid")), c.getString(c.getColumnIndex("uid")), null, "0", "0",
                                                    0, c.getString(c.getColumnIndex("c_type")), c.getInt(c.getColumnIndex("status"))));
                                        } while (c.moveToNext());
                                    }
                                    // The cursor is closed only when no JSONException was thrown
                                    // earlier in the try block.
                                    if (c != null)
                                        c.close();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed reply shows a short toast; the rows parsed
                                    // before the error are still shown by onPostExecute.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "woops Something wrong happen", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // loaded must be true before the new adapter is set so its rows
                                // use the full layout and its ViewHolders look up every view.
                                loaded = true;
                                listData.clear();
                                listData.addAll(feeds);
                                // A new adapter is set rather than notifying the old one, because
                                // holders made while loading were built from the shimmer layout
                                // without the other views.
                                list.setAdapter(new FeedsAdapter());
                                list.scrollToPosition(0);
                            }
                        }.execute();
                    }
                });
            }

            // On a network failure the no-connection view is shown on the main thread; the list
            // keeps its shimmer rows and loaded stays false.
            @Override
            public void onServiceExecutedFailed(String message) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        res.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Fetches the next page using the current row count as the offset, parses it off the main
     * thread, and appends it to listData.
     */
    public void setDataMore() {
        insertCount = 0;
        // When paging has already stopped this only restores loadMore; the request below still
        // runs with the current row count.
        if (stopLoadMore)
            loadMore = true;
        // Example: with 25 rows loaded the request path ends in /get_feeds_more/25.
        new ExecuteServices().execute("http://" + RootActivity.serverHost + ":3000/get_feeds_more/" + listData.size(), new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(final String response) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AsyncTask<Void, Void, Void>() {
                            ArrayList<FeedObject> more = new ArrayList<>();

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    JSONArray ar = new JSONObject(response).getJSONArray("data");
                                    // A page shorter than five entries is taken as the last one,
                                    // so stopLoadMore blocks further requests from the scroll
                                    // listener.
                                    if (ar.length() < 5)
                                        stopLoadMore = true;
                                    for (int i = 0; i < ar.length(); i++) {
                                        JSONObject jb = ar.getJSONObject(i);
                                        String fileType = "text_";

                                        if (!TextUtils.isEmpty(jb.getString("amedia")) && !jb.getString("amedia").equalsIgnoreCase("null")) {
                                            if (jb.getString("amedia").startsWith("vid_"))
                                                fileType = "vid_";
                                            else
                                                fileType = "img_";
                                        }
                                        more.add(new FeedObject(jb.getString("atext1"), jb.getString("atext2"), jb.getString("amedia"),
                                                jb.getString("acreated_at"), jb.getString("auname"), jb.getString("aupic"), jb.getString("auphone"),
                                                jb.getString("aid"), jb.getString("auid"), new FeedCommentObject(jb.getString("comment"), jb.getString("post_id"),
                                                jb.getString("pid"),
                                                jb.getString("created_at"), jb.getString("uname"), jb.getString("upic"), jb.getString("uphone"),
                                                jb.getString("id"), jb.getString("uid")),
                                                jb.isNull("count") ? "0" : jb.getString("count"),
                                                jb.isNull("ckount") ? "0" : jb.getString("ckount"), jb.getInt("afile_size"), fileType, 0));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "woops Something wrong happen", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Example: 20 rows and a page of 7 give insertCount 7 and 27 rows;
                                // row 19 is redrawn to drop its shimmer and rows 20 to 26 are
                                // announced as inserted.
                                insertCount = more.size();
                                listData.addAll(more);
                                // loadMore is restored before the redraw so setUpFeed no longer
                                // shows the shimmer on the old last row.
                                loadMore = true;
                                list.getAdapter().notifyItemChanged(listData.size() - insertCount - 1);
                                // An empty page inserts nothing; the old last row is still redrawn
                                // so its shimmer disappears.
                                if (insertCount > 0) {
                                    list.getAdapter().notifyItemRangeInserted(listData.size() - insertCount, insertCount);
                                }
                            }
                        }.execute();
                    }
                });
            }

            @Override
            public void onServiceExecutedFailed(String message) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed page request restores loadMore so the next scroll can try
                        // again, and redraws the last row to remove its shimmer.
                        loadMore = true;
                        list.getAdapter().notifyItemChanged(listData.size() - 1);
                        res.findViewById(R.id.no_connection).setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }

    /**
     * Builds a display label for a time: more than one day away gives a formatted date, one day
     * gives "Yesterday" with a 12-hour time, and the rest give "Now" or "Today" with a time.
     */
    public static String formatDate(Calendar dateEntered, boolean hasYear) {
        // The day difference comes from Strings.diffDays; hasYear set to true picks format3, which
        // leaves the year out, and false picks format2, which prints it.
        if (Strings.diffDays(dateEntered.getTimeInMillis(), new Date().getTime()) > 1) {
            if (hasYear)
                return format3.format(dateEntered.getTime());
            else
                return format2.format(dateEntered.getTime());
        } else {
            Calendar now = Calendar.getInstance();
            if (Strings.diffDays(dateEntered.getTimeInMillis(), new Date().getTime()) == 1) {
                // Calendar.HOUR is the 12-hour field, so 14:07 gives "2:07" followed by the short
                // AM/PM name; minutes below 10 are padded with a leading zero.
                return "Yesterday, " + dateEntered.get(Calendar.HOUR) + ":" + (dateEntered.get(Calendar.MINUTE) < 10 ? "0" + dateEntered.get(Calendar.MINUTE) : dateEntered.get(Calendar.MINUTE)) + " " + dateEntered.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.ENGLISH);
            }
            //same hour
            if (now.get(Calendar.HOUR) == dateEntered.get(Calendar.HOUR) && now.get(Calendar.AM_PM) == dateEntered.get(Calendar.AM_PM)) {
                // Same hour and same AM/PM half: example, now minute 42 and entry minute 39 give
                // 3, which is at most 5 and returns "Now"; a gap of 6 falls through to "Today".
                int minutesAgo = now.get(Calendar.MINUTE) - dateEntered.get(Calendar.MINUTE);
                if (minutesAgo <= 5) {
                    return "Now";
                }
            }
            ///today
            return "Today, " + dateEntered.get(Calendar.HOUR) + ":" + (dateEntered.get(Calendar.MINUTE) < 10 ? "0" + dateEntered.get(Calendar.MINUTE) : dateEntered.get(Calendar.MINUTE)) + " " + dateEntered.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.ENGLISH);
        }
    }

    /**
     * Sends the picked reaction for the feed at pos and plays a burst animation in that row; the
     * reaction index doubles as the reaction code and as the icon index in arrLikes.
     */
    void likeAnimation(int reaction, final int pos, final FeedsAdapter.ViewHolder viewHolder) {

        final View view = viewHolder.itemView;
        final ImageView ivStar = view.findViewById(R.id.ivStar);
        // The sender's name comes from the current user's UserVM, looked up by the user's own id.
        UserVM userVM = ActorSDKMessenger.users().get(ActorSDKMessenger.myUid());

        System.out.println("ding dong tkkkkknp jjkklzz pos *****" + pos + " k" + listData.get(pos)._id);

        // The reaction is sent through the messenger as a reaction to the user's own peer,
        // carrying the post id, the post owner's uid, the sender's phone and name; the final
        // argument is always 1 here.
        ActorSDKMessenger.messenger().sendReaction(Peer.fromUniqueId(ActorSDKMessenger.myUid()), listData.get(pos)._id, listData.get(pos).uid, ActorSDKMessenger.myUid() + "", ((RootActivity) getActivity())._phoneNumber, userVM.getName().get(), "", reaction, 1);

        // The reaction is registered as an upload under the post id; 300 ms later an
        // UploadVMCallback is bound to it, which adds one to the shown count when progress reaches
        // 1.0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHolder.uploadFileVM = ActorSDKMessenger.messenger().bindUpload(Long.parseLong(listData.get(pos)._id), new UploadVMCallback(pos));
            }
        }, 300);

        DotsView dotsView = view.findViewById(R.id.vDotsView);
        CircleViewAnim greenDot = view.findViewById(R.id.vCircle);
        // The animated star takes the picked reaction's icon, and the circle and dot progress
        // values are reset to 0 so a second tap replays the effect from the start.
        ivStar.setImageResource(arrLikes[reaction]);
        greenDot.setInnerCircleRadiusProgress(0);
        greenDot.setOuterCircleRadiusProgress(0);
        dotsView.setCurrentProgress(0);

        AnimatorSet animatorSet = new AnimatorSet();

        // Over 1500 ms the icon grows from nothing to 1.5 times, settles at normal size, swells
        // again and shrinks away, fading in and back out.
        ObjectAnimator starAnimator = ObjectAnimator.ofPropertyValuesHolder(ivStar,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.5f, 1f, 1.5f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.5f, 1f, 1.5f, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, .2f, 1f, 1f, 0.2f)
        );
        starAnimator.setDuration(1500);

        // The outer ring grows over 250 ms, the inner ring follows after 200 ms over 200 ms, and
        // the dots spread over 900 ms from 50 ms, all started together by playTogether.
        ObjectAnimator outerCircleAnimator =
                ObjectAnimator.ofFloat(greenDot,
                        CircleViewAnim.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
        outerCircleAnimator.setDuration(250);
        outerCircleAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator innerCircleAnimator =
                ObjectAnimator.ofFloat(greenDot,
                        CircleViewAnim.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
        innerCircleAnimator.setDuration(200);
        innerCircleAnimator.setStartDelay(200);
        innerCircleAnimator.setInterpolator(new DecelerateInterpolator());


        ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView,
                DotsView.DOTS_PROGRESS, 0, 1f);
        dotsAnimator.setDuration(900);
        dotsAnimator.setStartDelay(50);
        dotsAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet.playTogether(
                outerCircleAnimator,
                innerCircleAnimator,
                starAnimator,
                dotsAnimator
        );

        // The icon is only visible while the set runs; it is hidden again on both end and cancel
        // so it never stays on the row.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ivStar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivStar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ivStar.setVisibility(View.GONE);
            }
        });

        animatorSet.start();
    }

    /**
     * Posts a reaction for the post at pos as a multipart form with a blocking progress dialog,
     * and adds one to the shown count only when the reply reports success with data equal to 1.
     */
    void updateStatusReaction(String reaction, final int pos) {
        if (getActivity() == null)
            return;
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Sending Reaction...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        UserVM userVM = ActorSDKMessenger.users().get(ActorSDKMessenger.myUid());
        // The form sends the post id, the post owner's uid as ct_id, and the current user's id,
        // phone and name; upic is sent empty.
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("reaction", reaction)
                .addFormDataPart("post_id", listData.get(pos)._id)
                .addFormDataPart("ct_id", listData.get(pos).uid)
                .addFormDataPart("uid", String.valueOf(ActorSDKMessenger.myUid()))
                .addFormDataPart("uPhone", ((RootActivity) getActivity())._phoneNumber)
                .addFormDataPart("uname", userVM.getName().get())
                .addFormDataPart("upic", "")
                .build();
        new ExecuteServices().executePost("http://" + RootActivity.serverHost + ":3040/set_feed_reaction", new ExecuteServices.OnServiceExecute() {
            @Override
            public void onServiceExecutedResponse(final String response) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success") && jsonObject.getInt("data") == 1) {
                                // reaction_count is kept as a string, so it is parsed, increased
                                // and turned back into text before the row is redrawn.
                                listData.get(pos).reaction_count = String.valueOf(Integer.parseInt(listData.get(pos).reaction_count) + 1);
                                list.getAdapter().notifyItemChanged(pos);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onServiceExecutedFailed(String message) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog is closed and the count is left as it was.
                        pDialog.dismiss();
                    }
                });
            }
        }, requestBody);
    }

    /**
     * One icon in a row's horizontal reaction strip; tapping it reacts to the feed row it was
     * created for.
     */
    class ViewHolderLikes extends RecyclerView.ViewHolder {
        AppCompatImageView imv;

        /**
         * The feed holder and feed position are fixed when the icon holder is created, while the
         * icon's own adapter position, 0 to 6, picks the reaction.
         */
        public ViewHolderLikes(View itemView, final FeedsAdapter.ViewHolder viewHolder, final int pos) {
            super(itemView);
            imv = itemView.findViewById(R.id.ic_img);

            imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("ding dong tkkkkknp ViewHolderLikes pos *****" + pos + " fpoa" + pos);

                    likeAnimation(getAdapterPosition(), pos, viewHolder);
                }
            });
        }
    }

    /**
     * Adapter over listData with two modes: while loaded is false it shows four shimmer
     * placeholders, afterwards one full feed row per entry.
     */
    class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.ViewHolder> {
        /**
         * Width of the image's parent, cached on the first call to setAspectImage and reused for
         * every later image.
         */
        int imgWidth = 0;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The layout choice follows loaded at creation time, which is why setData installs a
            // new adapter once loading ends instead of reusing shimmer holders.
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(!loaded ? R.layout.public_feed_layout_shimmer : R.layout.public_feed_layout, (ViewGroup) list.getRootView(), false));
        }

        /**
         * Applies a text post's JSON, where "txt" holds the text and "bc" an index into clr for
         * the solid colour.
         */
        void setText(String txt, CircularTextView feedTxt) throws JSONException {
            JSONObject jsonObject = new JSONObject(txt);
            feedTxt.setSolidColor(clr[Integer.parseInt(jsonObject.getString("bc"))]);
            feedTxt.setText(jsonObject.getString("txt"));
        }

        /**
         * Holds one row's views and the file view models bound to it; the constructor wires every
         * click handler, each reading the row's current adapter position at click time.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View shimmer;

            TextView feedTime;
            TextView feedTxt;
            ImageView feedImage;
            ImageView download;
            View overlay;
            ImageView whatsapp;

            FileVM downloadFileVM;
            UploadFileVM uploadFileVM;
            UploadFileVM uploadFileVMFeed;
            TextView uName;
            AvatarView2 avatarView;
            BubbleContainerFeed container;
            TextView text;
            TextView anchorText;
            TextView no_comments;
            TextView cmmntName;
            RecyclerView listLikes;
            TextView time;
            TextView feedCounts;
            FrameLayout messageBubble;
            View progressBg;
            TextView progressValue;
            CircularView progressView;
            View card;
            ImageView imgPlaceholder;
            AdView adView;
            View adLayout;
            View load_more;
            ImageView delete;
            ImageView upload;

            /**
             * Detaches the download and feed-upload view models so a recycled row stops receiving
             * callbacks meant for its old entry.
             */
            public void unbind() {
                if (downloadFileVM != null) {
                    downloadFileVM.detach();
                    downloadFileVM = null;
                }
                if (uploadFileVMFeed != null) {
                    uploadFileVMFeed.detach();
                    uploadFileVMFeed = null;
                }
            }

            /**
             * Only the shimmer is looked up for placeholder rows; everything else is skipped
             * because the shimmer layout lacks those views.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                shimmer = itemView.findViewById(R.id.shimmer);
                if (!loaded)
                    return;
                listLikes = itemView.findViewById(R.id.listLikes);
                adView = itemView.findViewById(R.id.adViewItem);
                adLayout = itemView.findViewById(R.id.adLayout);
                delete = itemView.findViewById(R.id.delete);
                whatsapp = itemView.findViewById(R.id.whatsapp);
                imgPlaceholder = itemView.findViewById(R.id.imgPlaceholder);
                progressBg = itemView.findViewById(R.id.progressBg);
                progressValue = itemView.findViewById(R.id.progressValue);
                progressView = itemView.findViewById(R.id.progressView);
                // Progress, delete, upload and download views are tinted with the theme's action
                // bar colour once, when the holder is created.
                progressValue.setTextColor(color.toActionBarColor(AndroidContext.getContext()));
                progressView.setColor(color.toActionBarColor(AndroidContext.getContext()));
                delete.setColorFilter(color.toActionBarColor(AndroidContext.getContext()));
                container = itemView.findViewById(R.id.mainContainer);
                load_more = itemView.findViewById(R.id.load_more);
                card = itemView.findViewById(R.id.card);
                itemView.findViewById(R.id.stateIcon).setVisibility(View.GONE);
                text = itemView.findViewById(R.id.tv_text);
                no_comments = itemView.findViewById(R.id.noComments);
                download = itemView.findViewById(R.id.download);
                upload = itemView.findViewById(R.id.upload);
                upload.setColorFilter(color.toActionBarColor(AndroidContext.getContext()));
                download.setColorFilter(color.toActionBarColor(AndroidContext.getContext()));
                cmmntName = itemView.findViewById(R.id.tv_name);
                anchorText = itemView.findViewById(R.id.anchorText);
                text.setTextColor(ActorSDK.sharedActor().style.getConvTextColor());
                text.setTypeface(Fonts.regular());
                time = itemView.findViewById(R.id.tv_time);
                time.setTypeface(Fonts.regular());
                time.setTextColor(ActorSDK.sharedActor().style.getConvTimeColor());
                messageBubble = itemView.findViewById(R.id.fl_bubble);
                uName = itemView.findViewById(R.id.uName);
                overlay = itemView.findViewById(R.id.overlay_nm);
                feedCounts = itemView.findViewById(R.id.textView4);
                // Reaction counts get the emoticon icon and the no-comments label gets the comment
                // icon, both tinted in onActivityCreated.
                feedCounts.setCompoundDrawablesWithIntrinsicBounds(emoticonIcon, null, null, null);
                no_comments.setCompoundDrawablesWithIntrinsicBounds(commentIcon, null, null, null);
                feedImage = itemView.findViewById(R.id.img);
                avatarView = itemView.findViewById(R.id.avatarView);
                feedTxt = itemView.findViewById(R.id.text1);
                feedTime = itemView.findViewById(R.id.textView3);


                // Tapping the progress area toggles the download of this row's media through
                // downloadFeedMedia.
                itemView.findViewById(R.id.progressBg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        FeedObject feedObject = listData.get(getAdapterPosition());
                        downloadFeedMedia(feedObject, ViewHolder.this);
                    }
                });

                // Deleting a pending upload removes it from the messenger and from
                // FileStatusDatabase, then drops the row; the id is cast to int for the database.
                itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        long rid = Long.parseLong(listData.get(getAdapterPosition())._id);
                        ActorSDKMessenger.messenger().removeUpload(rid);
                        FileStatusDatabase.deleteUpload((int) rid, AndroidContext.getContext());
                        // The position is read once so the notify call and the list removal act on
                        // the same index.
                        int position = getAdapterPosition();
                        notifyItemRemoved(position);
                        listData.remove(position);
                    }
                });

                // Retries or resumes the upload for this row's id.
                itemView.findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        performUpload(ViewHolder.this, getAdapterPosition());
                    }
                });

                // For text posts this shares the text through a chooser; for media it shares the
                // local file when it exists and starts a download otherwise.
                itemView.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        final FeedObject feedObject = listData.get(getAdapterPosition());
                        // A text post is one whose text1 is non-empty and not the string "null";
                        // text1 must be the JSON with "txt", or nothing is shared.
                        if (!TextUtils.isEmpty(feedObject.text1) && !feedObject.text1.equalsIgnoreCase("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(feedObject.text1);
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // The shared text is the post's "txt" followed by a fixed
                                // signature line.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("txt") + "\n\n*Share By Chatter. Download http://get.example/app*");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share to:"));
                            } catch (JSONException e) {
                            }
                        } else {
                            if (Intents.feedMediaExist(feedObject.media)) {
                                // The second argument is true for anything not starting with
                                // "vid_", that is for images; the last argument, false, leaves the
                                // share open to any app.
                                Intents.shareFeedMedia(Intents.feedMediaDrawableUrl(feedObject.media, false), !feedObject.media.startsWith("vid_"), getActivity(), false);
                            } else {
                                downloadFeedMedia(feedObject, ViewHolder.this);
                            }
                        }
                    }
                });

                // Works like the download button, but the text share is pinned to one package and
                // the media share passes true as its last argument.
                whatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        final FeedObject feedObject = listData.get(getAdapterPosition());
                        if (!TextUtils.isEmpty(feedObject.text1) && !feedObject.text1.equalsIgnoreCase("null")) {
                            try {
                                JSONObject jsonObject = new JSONObject(feedObject.text1);
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // setPackage limits the send intent to that single package, so the
                                // chooser offers only that app.
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("txt") + "\n\n*Share By Chatter. Download http://get.example/app*");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share to:"));
                            } catch (JSONException e) {
                            }
                        } else {
                            if (Intents.feedMediaExist(feedObject.media)) {
                                Intents.shareFeedMedia(Intents.feedMediaDrawableUrl(feedObject.media, false), !feedObject.media.startsWith("vid_"), getActivity(), true);
                            } else {
                                // The position is recorded once so that, when the download
                                // completes, DownloadVMCallback shares the file with the same
                                // target.
                                if (!whatsList.contains(getAdapterPosition()))
                                    whatsList.add(getAdapterPosition());
                                downloadFeedMedia(feedObject, ViewHolder.this);
                            }
                        }
                    }
                });

                // Opening the comment area launches FeedDetailActivity with the row's FeedObject
                // and showComment set; the result returns to onActivityResult under request code
                // 101.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        clickedItem = getAdapterPosition();
                        // The static WhatStatusFragment.loadData flag is cleared before leaving
                        // for the detail screen.
                        WhatStatusFragment.loadData = false;
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed", listData.get(getAdapterPosition()));
                        intent.putExtra("showComment", true);
                        startActivityForResult(intent, 101);
                    }
                });

                // The notifications view opens the same detail screen without the showComment
                // extra.
                itemView.findViewById(R.id.notifications).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        clickedItem = getAdapterPosition();
                        WhatStatusFragment.loadData = false;
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed", listData.get(getAdapterPosition()));
                        startActivityForResult(intent, 101);
                    }
                });
                // The avatar is set up once per holder at 50 dp, with 22 passed as the second
                // argument.
                avatarView.init(Screen.dp(50), 22);
            }
        }

        /**
         * Resumes an upload the messenger still holds, or restarts one from its FileStatusDatabase
         * row; in both cases progress is bound to the holder 300 ms later.
         */
        void performUpload(final ViewHolder holder, final int pos) {
            final long rid = Long.parseLong(listData.get(pos)._id);
            // hasUpload means the messenger still knows this id, so resuming is enough and no new
            // request is built.
            if (ActorSDKMessenger.messenger().hasUpload(rid)) {
                ActorSDKMessenger.messenger().resumeUpload(rid);
                // Progress is only bound when the holder has no upload view model yet, which
                // avoids stacking a second callback on the same row.
                if (holder.uploadFileVMFeed == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.uploadFileVMFeed = ActorSDKMessenger.messenger().bindUpload(rid, new UploadVMCallbackFeed(holder, pos));
                        }
                    }, 300);
                }
            } else {
                // The stored status is set back to 0 before the row is read, matching the
                // "Uploading" state shown for status 0 in setUpFeed.
                FileStatusDatabase.updateUpload((int) rid, 0, AndroidContext.getContext());
                Cursor feedToUpload = FileStatusDatabase.getUpload((int) rid, AndroidContext.getContext());
                if (feedToUpload != null && feedToUpload.getCount() > 0) {
                    feedToUpload.moveToFirst();
                    // The row switches to its uploading state with 0 progress before the request
                    // is sent; the upload and delete controls are hidden until it ends.
                    Runtime.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.feedTime.setText("Uploading");
                            holder.progressValue.setVisibility(View.VISIBLE);
                            holder.progressBg.setVisibility(View.VISIBLE);
                            holder.progressView.setVisibility(View.VISIBLE);
                            holder.upload.setVisibility(View.GONE);
                            holder.delete.setVisibility(View.GONE);
                            holder.progressValue.setText("0");
                        }
                    });
                    // The upload is started through sendReaction using the stored phone, name and
                    // c_type; upload_type plus 2 is passed in both of the last two arguments.
                    ActorSDKMessenger.messenger().sendReaction(Peer.fromUniqueId(ActorSDKMessenger.myUid()), rid + "", String.valueOf(ActorSDKMessenger.myUid()), ActorSDKMessenger.myUid() + "", feedToUpload.getString(feedToUpload.getColumnIndex("uphone")), feedToUpload.getString(feedToUpload.getColumnIndex("uname")), feedToUpload.getString(feedToUpload.getColumnIndex("c_type")), feedToUpload.getInt(feedToUpload.getColumnIndex("upload_type")) + 2, feedToUpload.getInt(feedToUpload.getColumnIndex("upload_type")) + 2);
                    feedToUpload.close();

                    if (holder.uploadFileVMFeed == null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                holder.uploadFileVMFeed = ActorSDKMessenger.messenger().bindUpload(rid, new UploadVMCallbackFeed(holder, pos));
                            }
                        }, 300);
                    }
                }
            }
        }

        /**
         * Mirrors a feed upload's progress into one holder and, when it finishes, marks the entry
         * at the stored position with status 2.
         */
        private class UploadVMCallbackFeed implements UploadFileVMCallback {
            ViewHolder holder;
            int pos;

            UploadVMCallbackFeed(ViewHolder holder, int pos) {
                this.holder = holder;
                this.pos = pos;
            }

            @Override
            public void onNotUploaded() {
                holder.feedTime.setText("Error Upload");
                holder.upload.setVisibility(View.VISIBLE);
                holder.progressValue.setVisibility(View.GONE);
                holder.progressBg.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
            }

            /**
             * Progress -1 is handled as a block: the row says the user is blocked, an alert is
             * shown, progress is hidden and only delete stays visible.
             */
            @Override
            public void onUploading(final float v) {
                if (v == -1) {
                    holder.feedTime.setText("You are blocked on IM");
                    AlertDialogs.showBlockAlert();
                    holder.progressValue.setVisibility(View.GONE);
                    holder.progressBg.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.upload.setVisibility(View.GONE);
                    holder.delete.setVisibility(View.VISIBLE);
                    return;
                }
                // Otherwise the row shows "Uploading" with the progress value truncated to an int.
                holder.feedTime.setText("Uploading");
                holder.progressValue.setVisibility(View.VISIBLE);
                holder.progressBg.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.upload.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
                holder.progressValue.setText("" + (int) v);
            }

            @Override
            public void onUploaded() {
                holder.feedTime.setText("Now");
                // Status 2 is what getStatusUpload checks later to show the row as finished
                // without asking the messenger again.
                listData.get(pos).status = 2;
                holder.delete.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
                holder.progressBg.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.upload.setVisibility(View.GONE);
            }
        }

        /**
         * Sets up a pending row's controls from the messenger's upload state when it has one,
         * otherwise from the stored status and FileStatusDatabase.
         */
        void getStatusUpload(final ViewHolder holder, final int position) {
            // Pending rows show delete and hide the download, share and reaction controls,
            // whatever their state.
            holder.delete.setVisibility(View.VISIBLE);
            holder.download.setVisibility(View.GONE);
            holder.whatsapp.setVisibility(View.GONE);
            holder.listLikes.setVisibility(View.GONE);
            final long rid = Long.parseLong(listData.get(position)._id);
            if (ActorSDKMessenger.messenger().hasUpload(rid)) {
                // requestUploadState may reply off the main thread, so the not-uploading and
                // uploading branches post their view changes through Runtime.postToMainThread.
                ActorSDKMessenger.messenger().requestUploadState(rid, new UploadFileCallback() {
                    @Override
                    public void onNotUploading() {
                        Runtime.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.feedTime.setText("Error Upload");
                                holder.upload.setVisibility(View.VISIBLE);
                                holder.progressValue.setVisibility(View.GONE);
                                holder.progressBg.setVisibility(View.VISIBLE);
                                holder.progressView.setVisibility(View.GONE);
                                // Even a failed upload gets a progress callback bound after 300
                                // ms, so a retry started elsewhere updates this row.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.uploadFileVMFeed = ActorSDKMessenger.messenger().bindUpload(rid, new UploadVMCallbackFeed(holder, position));
                                    }
                                }, 300);
                            }
                        });
                    }

                    @Override
                    public void onUploading(final float progress) {
                        Runtime.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same -1 block case as UploadVMCallbackFeed, reached here
                                // from the state query rather than from live progress.
                                if (progress == -1) {
                                    holder.feedTime.setText("You are blocked on IM");
                                    AlertDialogs.showBlockAlert();
                                    holder.progressValue.setVisibility(View.GONE);
                                    holder.progressBg.setVisibility(View.GONE);
                                    holder.progressView.setVisibility(View.GONE);
                                    holder.upload.setVisibility(View.GONE);
                                    holder.delete.setVisibility(View.VISIBLE);
                                    return;
                                }
                                holder.feedTime.setText("Uploading");
                                holder.progressValue.setVisibility(View.VISIBLE);
                                holder.progressBg.setVisibility(View.VISIBLE);
                                holder.progressView.setVisibility(View.VISIBLE);
                                holder.upload.setVisibility(View.GONE);
                                holder.progressValue.setText("" + (int) progress);
                                // Live progress is bound 300 ms after the current value is drawn;
                                // later changes arrive through UploadVMCallbackFeed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.uploadFileVMFeed = ActorSDKMessenger.messenger().bindUpload(rid, new UploadVMCallbackFeed(holder, position));
                                    }
                                }, 300);
                            }
                        });
                    }

                    @Override
                    public void onUploaded() {
                        listData.get(position).status = 2;
                        holder.feedTime.setText("Now");
                        holder.upload.setVisibility(View.GONE);
                        holder.progressValue.setVisibility(View.GONE);
                        holder.progressBg.setVisibility(View.GONE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.delete.setVisibility(View.GONE);
                    }
                });
            } else {
                // Without a messenger upload, status 2 means the upload already finished in this
                // session and the row is shown as posted.
                if (listData.get(position).status == 2) {
                    holder.feedTime.setText("Now");
                    holder.upload.setVisibility(View.GONE);
                    holder.progressValue.setVisibility(View.GONE);
                    holder.progressBg.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.delete.setVisibility(View.GONE);
                    return;
                }
                // Check if in DB
                Cursor feedToUpload = FileStatusDatabase.getUpload((int) rid, AndroidContext.getContext());
                // A row still in the database was not finished, so it is offered for retry; with
                // no row left it is taken as posted and marked with status 2.
                if (feedToUpload != null && feedToUpload.getCount() > 0) {
                    holder.feedTime.setText("Error Upload");
                    holder.progressValue.setVisibility(View.GONE);
                    holder.progressBg.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.upload.setVisibility(View.VISIBLE);
                } else {
                    listData.get(position).status = 2;
                    holder.feedTime.setText("Now");
                    holder.upload.setVisibility(View.GONE);
                    holder.progressValue.setVisibility(View.GONE);
                    holder.progressBg.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.delete.setVisibility(View.GONE);
                }
                // The cursor is closed in both branches once the state has been read.
                if (feedToUpload != null)
                    feedToUpload.close();
            }
        }

        /**
         * Fills a full row from listData[position]: paging footer, ad slot, times, latest comment,
         * avatar, counts, then either the text body or the image or video with its download
         * binding.
         */
        void setUpFeed(final ViewHolder holder, final int position) {
            // The shimmer is hidden first, then shown again only on the last row while a page is
            // loading.
            holder.shimmer.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.download.setVisibility(View.VISIBLE);
            holder.whatsapp.setVisibility(View.VISIBLE);

            if (loadMore == false && position == listData.size() - 1) {
                holder.shimmer.setVisibility(View.VISIBLE);
            } else {
                if (holder.shimmer != null)
                    holder.shimmer.setVisibility(View.GONE);
            }
            holder.load_more.setVisibility(View.GONE);
            // Once paging has stopped, the last row shows the load_more view.
            if (stopLoadMore && position == listData.size() - 1) {
                holder.load_more.setVisibility(View.VISIBLE);
            }
            // Rows 8, 16, 24 and so on carry an ad; row 0 never does, and each bind of such a row
            // asks for a new ad.
            if (position != 0 && position % 8 == 0) {
                holder.adLayout.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.adView.loadAd(adRequest);
            } else {
                holder.adLayout.setVisibility(View.GONE);
            }

            // Nothing further is drawn once the fragment is detached, because the steps below need
            // the activity.
            if (getActivity() == null)
                return;

            FeedObject feedObject = listData.get(position);
            boolean isPending = false;
            try {
                // A created_at made only of digits marks a local pending upload whose time is
                // stored in milliseconds; anything else is a server timestamp to parse.
                isPending = UploadTask.isInteger(feedObject.created_at);
                if (!isPending) {
                    // The parsed time is shifted by the default zone's raw offset before it is
                    // labelled; post times use formatDate with hasYear false.
                    c.setTimeInMillis(format.parse(feedObject.created_at).getTime() + Calendar.getInstance().get(Calendar.ZONE_OFFSET));
                    holder.feedTime.setText(formatDate(c, false));

                    // The comment time is shown only when the latest comment has a created_at that
                    // is non-empty and not the string "null".
                    if (feedObject.feedComment != null && !TextUtils.isEmpty(feedObject.feedComment.created_at) && !feedObject.feedComment.created_at.equalsIgnoreCase("null")) {
                        c.setTimeInMillis(format.parse(feedObject.feedComment.created_at).getTime() + Calendar.getInstance().get(Calendar.ZONE_OFFSET));
                        holder.time.setText(formatDate(c, true));
                    }
                } else {
                    c.setTimeInMillis(Long.parseLong(feedObject.created_at));
                    // Status 0 reads "Uploading" and any other stored status "Error Upload", but a
                    // row already gone from the database reads "Now".
                    holder.feedTime.setText(feedObject.status == 0 ? "Uploading" : "Error Upload");
                    Cursor feedToUpload = FileStatusDatabase.getUpload(Integer.parseInt(feedObject._id), AndroidContext.getContext());
                    if (feedToUpload == null || feedToUpload.getCount() <= 0)
                        holder.feedTime.setText("Now");
                    if (feedToUpload != null)
                        feedToUpload.close();
                }
            } catch (ParseException e) {
                // A server time that cannot be parsed is shown as the raw string.
                holder.feedTime.setText(feedObject.created_at);
            }

            // Feed bubbles never show a date header or unread marker.
            holder.container.hideDate();
            holder.container.hideUnread();

            if (feedObject.feedComment != null && !TextUtils.isEmpty(feedObject.feedComment.created_at) && !feedObject.feedComment.created_at.equalsIgnoreCase("null")) {
                // The comment bubble is styled as inbound for the commenter's uid and name; the
                // uid is parsed as an int here.
                holder.container.makeInboundBubble(true, Integer.parseInt(feedObject.feedComment.uid), feedObject.feedComment.uname);
                holder.container.setVisibility(View.VISIBLE);
                holder.no_comments.setVisibility(View.GONE);
                holder.text.setText(feedObject.feedComment.comment);
                holder.cmmntName.setText(feedObject.feedComment.uname);
            } else {
                holder.container.setVisibility(View.GONE);
                holder.no_comments.setVisibility(View.VISIBLE);
            }

            // mutate gives this row its own drawable state, so tinting the bubble does not change
            // the shared resource for other rows.
            Drawable bubble = ContextCompat.getDrawable(getActivity(), R.drawable.bubble_in);
            bubble.mutate().setColorFilter(Color.parseColor("#C9ECFC"), PorterDuff.Mode.SRC_IN);
            holder.messageBubble.setBackgroundDrawable(bubble);

            // The avatar first shows the name placeholder; if looking up the UserVM throws, the
            // same placeholder is bound again.
            holder.avatarView.bind(null, feedObject.uname, Integer.parseInt(feedObject.uid));
            try {
                UserVM userVM = ActorSDKMessenger.users().get(Long.parseLong(feedObject.uid));
                holder.avatarView.bind(userVM);
            } catch (Exception e) {
                holder.avatarView.bind(null, feedObject.uname, Integer.parseInt(feedObject.uid));
            }

            holder.overlay.setVisibility(View.GONE);
            holder.feedTxt.setVisibility(View.GONE);
            holder.feedImage.setVisibility(View.GONE);

            holder.uName.setText(feedObject.uname);
            holder.feedCounts.setText(feedObject.reaction_count + " reaction & " + feedObject.comment_count + " comments");
            holder.listLikes.setVisibility(View.VISIBLE);
            // Pending rows are handed to getStatusUpload, which overrides the controls set up so
            // far.
            if (isPending)
                getStatusUpload(holder, position);

            // Text posts show the coloured text box with a share icon on the download button and
            // no progress views.
            if (!TextUtils.isEmpty(feedObject.text1) && !feedObject.text1.equalsIgnoreCase("null")) {
                holder.feedTxt.setVisibility(View.VISIBLE);
                if (!isPending) {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setImageDrawable(AppCompatResources.getDrawable(AndroidContext.getContext(), R.drawable.ic_share_black_24dp));
                }
                holder.progressView.setVisibility(View.GONE);
                holder.progressValue.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(feedObject.text1);
                    // The emoji size follows the text view's current text size in pixels.
                    holder.feedTxt.setText(process2(jsonObject.getString("txt"), (int) holder.feedTxt.getTextSize()));
                    holder.feedTxt.setBackgroundColor(clr[Integer.parseInt(jsonObject.getString("bc"))]);
                } catch (JSONException e) {
                    // Malformed text JSON ends the bind early, so the text2 caption below is left
                    // as it was.
                    return;
                }
            } else {
                // Video posts show a thumbnail with a play overlay and bind the download state so
                // the progress and icon follow it.
                if (feedObject.media_type.equalsIgnoreCase("vid_")) {
                    holder.feedImage.setVisibility(View.VISIBLE);
                    holder.overlay.setVisibility(View.VISIBLE);
                    if (!isPending) {
                        holder.download.setVisibility(View.VISIBLE);
                    }
                    holder.feedImage.setImageResource(0);
                    // The file id and access hash are both the media name's hashCode, so the same
                    // name always maps to the same file in the messenger.
                    final FileReference fileReference = new FileReference(new ApiFileLocation(feedObject.media.hashCode(), feedObject.media.hashCode()), feedObject.media, feedObject.size);
                    holder.downloadFileVM = ActorSDKMessenger.messenger().bindFile(fileReference, false, new DownloadVMCallback(holder, feedObject, position), true);
                    if (isPending || Intents.feedMediaExist(feedObject.media)) {
                        // Local or pending videos get a frame from 2000 microseconds in, which
                        // Glide's frame option takes in microseconds.
                        RequestOptions options = new RequestOptions().frame(2000);
                        Glide.with(getContext()).asBitmap().load(Intents.feedMediaDrawableUrl(feedObject.media, isPending)).apply(options).into(holder.feedImage);
                    } else {
                        // Remote videos use a thumbnail stored beside the video under the same
                        // name with ".png" added.
                        showGif(holder.feedImage, mediaUrl + feedObject.media + ".png", position, holder.imgPlaceholder);
                    }
                } else {
                    final FileReference fileReference = new FileReference(new ApiFileLocation(feedObject.media.hashCode(), feedObject.media.hashCode()), feedObject.media, feedObject.size);
                    holder.downloadFileVM = ActorSDKMessenger.messenger().bindFile(fileReference, false, new DownloadVMCallback(holder, feedObject, position), true);
                    if (!isPending)
                        holder.download.setVisibility(View.VISIBLE);
                    holder.feedImage.setVisibility(View.VISIBLE);
                    holder.feedImage.setImageResource(0);
                    // Images are loaded from the local copy when it exists or is pending,
                    // otherwise from mediaUrl plus the media name.
                    if (isPending || Intents.feedMediaExist(feedObject.media)) {
                        showGif(holder.feedImage, Intents.feedMediaDrawableUrl(feedObject.media, isPending), position, holder.imgPlaceholder);
                    } else {
                        showGif(holder.feedImage, mediaUrl + feedObject.media, position, holder.imgPlaceholder);
                    }
                }
            }

            // The caption in text2 is shown only when it is non-empty and not the string "null",
            // and then passes through emoji processing.
            holder.anchorText.setVisibility(TextUtils.isEmpty(feedObject.text2) || feedObject.text2.equalsIgnoreCase("null") ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(feedObject.text2) && !feedObject.text2.equalsIgnoreCase("null")) {
                holder.anchorText.setText(process2(feedObject.text2, (int) holder.anchorText.getTextSize()));

            }
        }

        /**
         * Reflects a media file's download state in one row; onDownloaded also shares the file
         * when its position was queued in whatsList.
         */
        private class DownloadVMCallback implements FileVMCallback {
            ViewHolder holder;
            FeedObject feed;
            int position;

            private DownloadVMCallback(ViewHolder holder, FeedObject feed, int position) {
                this.holder = holder;
                this.feed = feed;
                this.position = position;
            }

            @Override
            public void onNotDownloaded() {
                if (holder.download != null)
                    holder.download.setImageDrawable(AppCompatResources.getDrawable(AndroidContext.getContext(), R.drawable.ic_cloud_computing));
                goneView(holder.progressView);
                goneView(holder.progressValue);
            }

            @Override
            public void onDownloading(float progress) {
                goneView(holder.download);
                // Progress is a fraction, so 0.42 becomes 42 for both the label and the circular
                // view.
                int integerProgress = (int) (progress * 100);
                holder.progressValue.setText("" + integerProgress);
                holder.progressView.setValue(integerProgress);
                showView(holder.progressView);
                showView(holder.progressValue);
            }

            @Override
            public void onDownloaded(FileSystemReference reference) {
                showView(holder.download);
                if (holder.download != null)
                    holder.download.setImageDrawable(AppCompatResources.getDrawable(AndroidContext.getContext(), R.drawable.ic_share_black_24dp));
                // The boxed Integer is passed to remove so the value is removed, not the element
                // at that index.
                if (whatsList.contains(position)) {
                    whatsList.remove(Integer.valueOf(position));
                    Intents.shareFeedMedia(Intents.feedMediaDrawableUrl(feed.media, false), !feed.media.startsWith("vid_"), getActivity(), true);
                }
                goneView(holder.progressView);
                goneView(holder.progressValue);
            }
        }

        /**
         * Toggles the download of one post's media: starts it when absent, cancels it while
         * running, and restores the share icon when the file is already there.
         */
        void downloadFeedMedia(final FeedObject feedObject, final ViewHolder holder) {
            final FileReference fileReference = new FileReference(new ApiFileLocation(feedObject.media.hashCode(), feedObject.media.hashCode()), feedObject.media, feedObject.size);
            // The FileReference is built the same way as in setUpFeed, so the state query hits the
            // file bound to the row.
            ActorSDKMessenger.messenger().requestState(fileReference.getFileId(), new FileCallback() {
                @Override
                public void onNotDownloaded() {
                    goneView(holder.download);
                    showView(holder.progressView);
                    showView(holder.progressValue);
                    ActorSDKMessenger.messenger().startDownloading(fileReference, false, true);
                }

                // Tapping during a download cancels it and puts the download button back in place
                // of the progress.
                @Override
                public void onDownloading(float progress) {
                    showView(holder.download);
                    goneView(holder.progressView);
                    goneView(holder.progressValue);
                    ActorSDKMessenger.messenger().cancelDownloading(fileReference.getFileId());
                }

                // The completed branch posts its view changes to the main thread.
                @Override
                public void onDownloaded(FileSystemReference reference) {
                    Runtime.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showView(holder.download);
                            if (holder.download != null)
                                holder.download.setImageDrawable(AppCompatResources.getDrawable(AndroidContext.getContext(), R.drawable.ic_share_black_24dp));
                            goneView(holder.progressView);
                            goneView(holder.progressValue);
                        }
                    });
                }
            });
        }

        /**
         * Scales the bitmap to the width of the image's parent while keeping its aspect ratio.
         */
        void setAspectImage(Bitmap resource, ImageView imageView, int position) {
            // The parent width is cached the first time; if it is still 0 because layout has not
            // run, the next call reads it again.
            if (imgWidth == 0)
                imgWidth = ((View) imageView.getParent()).getWidth();
            // Example: a 1080x720 bitmap in a 540 px wide parent gives a ratio of 2.0 and a
            // 540x360 result.
            double heightRatio = (resource.getWidth() * 1.0) / (imgWidth * 1.0);
            // Scaling happens only when the width, the ratio and both bitmap sides are non-zero,
            // which avoids dividing by zero and creating an empty bitmap.
            if (imgWidth != 0 && heightRatio != 0 && resource.getHeight() != 0 && resource.getWidth() != 0)
                imageView.setImageBitmap(Bitmap.createScaledBitmap(resource, (int) (resource.getWidth() / heightRatio), (int) (resource.getHeight() / heightRatio), false));
        }

        /**
         * Plays the loading animation in the placeholder, then loads the image as a bitmap and
         * scales it into the image view through setAspectImage.
         */
        void showGif(final ImageView imageView, final String uri, final int position, final ImageView placeholder) {
            Glide.with(getActivity()).asGif().load(R.drawable.loading_gif).into(placeholder);
            // A custom target is used instead of loading straight into the view so the bitmap can
            // be resized to the row width before it is shown.
            Glide.with(getActivity())
                    .asBitmap()
                    .load(uri)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            setAspectImage(resource, imageView, position);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }

        /**
         * Plays the loading animation in the image view itself, then 200 ms after it is ready
         * calls showGif to replace it with the real image.
         */
        void showGifAfterLoading(final ImageView imageView, final String uri, final int position, final ImageView placeholder) {
            Glide.with(getActivity()).asGif().load(R.drawable.loading_gif).listener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    imageView.setImageDrawable(null);
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGif(imageView, uri, position, placeholder);
                        }
                    }, 200);

                    return false;
                }
            }).into(imageView);
        }

        /**
         * Placeholder rows only start their shimmer; real rows set up the reaction strip first and
         * then fill the rest through setUpFeed.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            if (!loaded) {
                ((ShimmerLayout) viewHolder.shimmer).startShimmerAnimation();
                return;
            }
            setLikesDatList(viewHolder, viewHolder.listLikes, i);
            System.out.println("ding dong tkkkkknp setLikesDatList pos *****" + i);
            setUpFeed(viewHolder, i);
        }

        @Override
        public int getItemCount() {
            // Four placeholder rows fill the screen while the first reply is loading.
            return loaded ? listData.size() : 4;
        }

        /**
         * Gives a row a horizontal strip of the seven reaction icons; a new adapter is created on
         * every bind so its holders carry this row's feed holder and position.
         */
        void setLikesDatList(final ViewHolder viewHolder, RecyclerView rvRecyclerView, final int pos) {
            rvRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            RecyclerView.Adapter adapter = new RecyclerView.Adapter<ViewHolderLikes>() {
                @NonNull
                @Override
                public ViewHolderLikes onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                    // Each icon holder keeps the feed holder and position of the row it was built
                    // for.
                    return new ViewHolderLikes(LayoutInflater.from(getActivity()).inflate(R.layout.item_likessmall, viewGroup, false), viewHolder, pos);
                }

                @Override
                public void onBindViewHolder(@NonNull ViewHolderLikes viewHolderLikes, int i) {
                    // Icon i is arrLikes[i], which matches the reaction code sent when it is
                    // tapped.
                    viewHolderLikes.imv.setImageResource(arrLikes[i]);
                }

                @Override
                public int getItemCount() {
                    return arrLikes.length;
                }
            };
            rvRecyclerView.setAdapter(adapter);
        }

        /**
         * Detaching the view models before recycling keeps callbacks for the old entry from
         * changing the row's next content.
         */
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            holder.unbind();
            super.onViewRecycled(holder);
        }
    }

    /**
     * Follows the upload registered for a sent reaction and adds one to the shown reaction count
     * when progress reaches exactly 1.0.
     */
    public class UploadVMCallback implements UploadFileVMCallback {

        int position;

        public UploadVMCallback(int position) {
            this.position = position;
        }

        @Override
        public void onUploading(float v) {
            System.out.println("ding dong tkkkkknp prg" + v);
            // Only a progress value equal to 1.0f raises the count; other values are ignored, and
            // the count stays a string that is parsed and rewritten.
            if (v == 1.0f) {
                listData.get(position).reaction_count = String.valueOf(Integer.parseInt(listData.get(position).reaction_count) + 1);
                list.getAdapter().notifyItemChanged(position);
            }
        }

        @Override
        public void onUploaded() {
            System.out.println("ding dong tkkkkknp uploaded*****");
        }

        @Override
        public void onNotUploaded() {
        }
    }

    /**
     * Saves one media file from mediaUrl into a downloads folder on external storage under a
     * progress dialog, then asks the media scanner to index it.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            if (getActivity() == null)
                return;
            pDialog2 = new ProgressDialog(getActivity());
            pDialog2.setMessage("Downloading... Please wait...");
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(false);
            pDialog2.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            File f = null;
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The folder is created if missing; mkdirs does nothing when it exists already.
                f = new File(path + "/Chatter-Messenger/downloads/");
                f.mkdirs();

                File target = new File(f, f_url[0]);
                String basePath = f.getCanonicalPath() + File.separator;
                // The target's canonical path must stay inside the downloads folder, so a name
                // with path steps that resolve elsewhere is rejected before any connection is
                // made.
                if (!target.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Invalid file name: " + f_url[0]);
                }

                System.out.println("Downloading");
                URL url = new URL(mediaUrl + f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();
                // The file is copied through a buffered stream in 1024-byte chunks until read
                // returns -1 at the end of the stream.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(target);

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
            }
            // The returned path is the folder plus the requested name; it is null only when the
            // folder could not be set up.
            return f != null ? f.getPath() + "/" + f_url[0] : null;
        }

        @Override
        protected void onPostExecute(final String file_url) {
            FileProvider.getUriForFile(AndroidContext.getContext(), AndroidContext.getContext().getApplicationContext().getPackageName() + ".my.package.name.provider", new File(file_url));
            pDialog2.dismiss();
            // The scan broadcasts are sent 200 ms later and skipped if the fragment has been
            // detached by then.
            if (file_url != null) {
                final File file = new File(file_url);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;
                        // Videos and images take the same scan request built from the file URI; a
                        // second request is then sent with the path parsed as a URI.
                        if (file.getName().startsWith("vid_")) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            getActivity().sendBroadcast(mediaScanIntent);
                        } else {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(Uri.parse(file_url));
                        getActivity().sendBroadcast(mediaScanIntent);
                    }
                }, 200);
            }
        }
    }

}
