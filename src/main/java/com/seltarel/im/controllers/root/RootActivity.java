/*
 * Starts the app: it reads the wall preferences and sets up the global context and the messenger
 * for the signed-in user. It then adds the status fragment once, and records itself as the front
 * activity each time it resumes.
 */
package com.seltarel.im.controllers.root;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.seltarel.core.Messenger;
import com.seltarel.core.viewmodel.UserVM;
import com.seltarel.im.controllers.whatsapp.WhatStatusFragment;
import com.seltarel.im.controllers.whatsapp.utills.AlertDialogs;
import com.seltarel.im.util.ActorSDKMessenger;
import com.seltarel.runtime.android.AndroidContext;

/**
 * The app's start. It reads the settings (the "wall" preferences: server_host, and the signed-in account's uid, name
 * and phone, written there by whoever signs in), sets the app up and shows the status screen.
 */
public class RootActivity extends AppCompatActivity {
    /** The feed server's host: the setting server_host, by default the server's own address. */
    public static String serverHost;
    public String _phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences wall = getSharedPreferences("wall", MODE_PRIVATE);
        serverHost = wall.getString("server_host", "203.0.113.10");
        _phoneNumber = wall.getString("phone", "");
        // All setup runs before super.onCreate, which recreates any saved fragments, so those
        // fragments find the messenger ready.
        AndroidContext.setContext(getApplicationContext());
        ActorSDKMessenger.setUp(new Messenger(getApplicationContext(), serverHost), new UserVM(wall.getLong("uid", 0), wall.getString("name", "")));
        super.onCreate(savedInstanceState);
        setTitle("Status");
        // Only on a fresh start; after a recreation the fragment manager restores the fragment
        // itself, and adding another would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WhatStatusFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AlertDialogs.front = this;
    }
}
