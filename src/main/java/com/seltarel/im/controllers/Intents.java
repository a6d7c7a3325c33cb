/*
 * Finds feed media files by name and shares one through the system chooser with a read grant.
 */
package com.seltarel.im.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.seltarel.im.util.ActorSDKMessenger;

import java.io.File;

public class Intents {
    public static boolean feedMediaExist(String name) {
        return ActorSDKMessenger.messenger().getFeedFile(name).exists();
    }

    /** The path of a feed media file: downloaded to the feed folder, or, for a post still to upload, its own. */
    public static String feedMediaDrawableUrl(String name, boolean pending) {
        // A pending name is returned as it is, since it already holds the post's own file path.
        return pending ? name : ActorSDKMessenger.messenger().getFeedFile(name).getPath();
    }

    public static void shareFeedMedia(String path, boolean isImage, Activity activity, boolean toWhatsApp) {
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".my.package.name.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With toWhatsApp set, the intent is limited to one fixed package, so only that app is
        // offered.
        if (toWhatsApp)
            intent.setPackage("com.whatsapp");
        activity.startActivity(Intent.createChooser(intent, "Share to:"));
    }
}
