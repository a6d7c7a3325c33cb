package com.seltarel.im;

import android.content.Intent;
import android.net.Uri;

import com.seltarel.im.controllers.Intents;
import com.seltarel.im.util.ActorSDKMessenger;
import com.seltarel.messenger.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, share to WhatsApp, download. */
public class MediaTest extends AppTest {
    /** Posts a media file of this type and size to the server as a client would; returns its name there. */
    String mediaPost(String type, String extension, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("uid", "7")
                .addFormDataPart("uname", "Bo").addFormDataPart("c_type", type)
                .addFormDataPart("media", "file" + extension, RequestBody.create(null, data)).build();
        String answer = call(new Request.Builder().url("http://127.0.0.1:3040/set_feed").post(form).build());
        return type + answer.replaceAll("\\D", "") + extension;
    }

    /** The intent that the chooser last started offers. */
    Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    void waitForDownload(String name) {
        waitFor(() -> Intents.feedMediaExist(name) && row(0).findViewById(R.id.download).isShown()
                && !row(0).findViewById(R.id.progressView).isShown());
    }

    @Test
    public void aTextPostIsSharedAsItsText() throws Exception {
        textPost("7", "Bo", "Good morning", "3");
        start();
        row(0).findViewById(R.id.download).performClick();
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Good morning\n"));
    }

    @Test
    public void anImageIsDownloadedFirstThenSharedAsAFile() throws Exception {
        String name = mediaPost("img_", ".png", 50_000);
        start();
        row(0).findViewById(R.id.download).performClick();
        waitForDownload(name);
        File file = ActorSDKMessenger.messenger().getFeedFile(name);
        assertArrayEquals(Files.readAllBytes(new File(media, name).toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        row(0).findViewById(R.id.download).performClick();
        Intent send = shared();
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://com.seltarel.messenger.my.package.name.provider/feed/" + name), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aVideoSentToWhatsAppIsDownloadedThenSharedToIt() throws Exception {
        String name = mediaPost("vid_", ".mp4", 80_000);
        start();
        row(0).findViewById(R.id.whatsapp).performClick();
        waitForDownload(name);
        Intent send = shared();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
    }

    @Test
    public void aTapOnTheProgressAreaWhileDownloadingCancels() throws Exception {
        String name = mediaPost("img_", ".jpg", 48 << 20);
        start();
        row(0).findViewById(R.id.download).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(row(0).findViewById(R.id.progressView).isShown());
        row(0).findViewById(R.id.progressBg).performClick();
        pass(1500);
        File file = ActorSDKMessenger.messenger().getFeedFile(name);
        assertFalse(file.exists() || new File(file.getPath() + ".part").exists());
        assertTrue(row(0).findViewById(R.id.download).isShown());
    }
}
