/*
 * Shows an alert with only an OK button, saying the account is blocked. It uses whichever activity
 * the static front field holds at the time of the call.
 */
package com.seltarel.im.controllers.whatsapp.utills;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertDialogs {
    /** The screen in front, that alerts show on; RootActivity sets it. */
    public static Activity front;

    public static void showBlockAlert() {
        // A dialog needs a live window, so nothing is shown when no screen is in front or that
        // screen is finishing.
        if (front == null || front.isFinishing())
            return;
        new AlertDialog.Builder(front)
                .setTitle("You are blocked on IM")
                .setMessage("Your account is blocked: your statuses can't be posted.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
