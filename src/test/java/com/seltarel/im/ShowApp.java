package com.seltarel.im;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltarel.im.controllers.root.RootActivity;
import com.seltarel.messenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a person would, not a test: RootActivity under Robolectric against the feed server running on
 * 127.0.0.1, signed in as -Duid and -Dname. It prints the texts on screen and writes target/screen.png, then scrolls
 * to the end, loading the rest, and prints every row of the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp-xhdpi")
public class ShowApp {
    @Test
    public void show() throws IOException {
        RootActivity activity = AppTest.launch(Long.getLong("uid", 1), System.getProperty("name", "Ann Lee")).get();
        AppTest.pass(3000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("==== On screen:\n" + AppTest.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.smoothScrollToPosition(i);
            AppTest.pass(300);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            System.out.println("==== Row " + i + ":\n" + (row == null ? "" : AppTest.texts(row.itemView)));
        }
    }
}
