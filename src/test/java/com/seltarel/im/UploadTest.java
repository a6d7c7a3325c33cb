package com.seltarel.im;

import android.content.ContentValues;
import android.view.View;

import com.seltarel.core.modules.file.FileStatusDatabase;
import com.seltarel.messenger.R;
import com.seltarel.stub.FeedServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account's own posts that wait to upload. */
public class UploadTest extends AppTest {
    /** Puts an own post in the database as the composer does: failed (status 1), of the signed-in account. */
    static void waiting(int rid, String text1, String type, String media) {
        ContentValues row = new ContentValues();
        row.put("rid", rid);
        row.put("text1", text1);
        row.put("media", media);
        row.put("c_type", type);
        row.put("created_at", System.currentTimeMillis() + rid);
        row.put("uname", "Ann Lee");
        row.put("uphone", "+1001");
        row.put("uid", 1);
        row.put("status", 1);
        FileStatusDatabase.db(RuntimeEnvironment.getApplication()).insert(FileStatusDatabase.TABLE, null, row);
    }

    static int rows() {
        return FileStatusDatabase.getFeedUploads(RuntimeEnvironment.getApplication()).getCount();
    }

    @Test
    public void aFailedPostShowsFirstAndUploadSendsItWithItsFile() throws Exception {
        textPost("7", "Bo", "Old news", "0");
        File photo = folder.newFile("photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        waiting(42, null, "img_", photo.getPath());
        start();
        assertEquals("Error Upload", text(row(0), R.id.textView3));
        assertEquals("Bo", text(row(1), R.id.uName));
        row(0).findViewById(R.id.upload).performClick();
        waitFor(() -> text(row(0), R.id.textView3).equals("Now"));
        assertEquals(0, rows());
        assertTrue(feeds().contains("\"amedia\":\"img_2.png\""));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(media, "img_2.png").toPath()));
    }

    @Test
    public void deleteRemovesTheWaitingPostFromTheDatabaseAndTheList() {
        waiting(42, "{\"txt\":\"Draft\",\"bc\":\"1\"}", "text_", null);
        waiting(43, "{\"txt\":\"Second\",\"bc\":\"1\"}", "text_", null);
        start();
        assertEquals("Second", text(row(0), R.id.text1));
        View delete = row(0).findViewById(R.id.delete);
        delete.performClick();
        delete.performClick();
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("Draft", text(row(0), R.id.text1));
        assertEquals(1, rows());
    }

    @Test
    public void aBlockedAccountIsToldAndAlerted() throws Exception {
        server.stop();
        server = new FeedServer(media, Collections.singletonList("1"));
        server.start("127.0.0.1");
        waiting(42, "{\"txt\":\"Hi\",\"bc\":\"1\"}", "text_", null);
        start();
        row(0).findViewById(R.id.upload).performClick();
        waitFor(() -> text(row(0), R.id.textView3).equals("You are blocked on IM"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.delete).getVisibility());
        assertEquals(1, rows());
    }
}
