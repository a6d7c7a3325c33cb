/*
 * Shows or hides a view through its visibility; a null view is ignored, so callers can pass views
 * that are not bound.
 */
package com.seltarel.im.controllers;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    public void goneView(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    public void showView(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }
}
