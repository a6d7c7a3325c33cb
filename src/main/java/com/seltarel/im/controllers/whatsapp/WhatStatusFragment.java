/*
 * Hosts the feed fragment in a plain FrameLayout with the id R.id.feed. It asks that fragment to
 * reload through setData whenever the screen comes back after a pause, unless the static loadData
 * flag was cleared before leaving. onPause and onResume share the paused flag, and the reset of
 * loadData after the check means a cleared flag skips only one reload.
 */
package com.seltarel.im.controllers.whatsapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seltarel.im.controllers.BaseFragment;
import com.seltarel.messenger.R;

/** The status screen: it holds the feed, and reloads it when it comes back to the front. */
public class WhatStatusFragment extends BaseFragment {
    /** The feed clears it before it opens a post's detail, so that the detail's result stands; set again on resume. */
    public static boolean loadData = true;
    /**
     * Starts false, so the first onResume after creation does not reload a feed that has only just
     * been added.
     */
    private boolean paused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        frame.setId(R.id.feed);
        // On recreation the child fragment manager restores the feed itself, and adding another
        // one here would stack a second feed in the same frame.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(R.id.feed, new WhatStatusFragmentFeed()).commit();
        return frame;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused && loadData)
            ((WhatStatusFragmentFeed) getChildFragmentManager().findFragmentById(R.id.feed)).setData();
        loadData = true;
        paused = false;
    }
}
