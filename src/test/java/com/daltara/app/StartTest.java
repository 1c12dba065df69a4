package com.daltara.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daltara.app.activities.RegistrationActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: the launcher, with no account stored, routes to the intro pager. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startWithoutAccountShowsRegistration() throws Exception {
        launch(new Intent());
        advance(2000);
        Activity registration = next(RegistrationActivity.class);
        System.out.println("== " + registration.getClass().getSimpleName() + " shows ==\n"
                + screenText(registration.getWindow().getDecorView()));
        File png = screenshot(registration, "target/start.png");
        assertTrue(png.length() > 0);
    }

    /** Draws the activity's window into a PNG file. */
    static File screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
