/*
 * Starts the app through AppHost, lays the window out at a fixed 1080 by 2000 pixels and draws it
 * into a bitmap saved as target/screen.png. It then prints every shown text, so the start screen
 * can be looked at without a device.
 */
package com.lannolia.power_su;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the launcher activity, the service it starts and the
 * DSP stand-in paired; writes target/screen.png and prints the texts on screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        View root = host.activity.get().getWindow().getDecorView();
        // Measure and layout must come before draw, or the views have no size to draw into. The
        // EXACTLY specs force the root to exactly 1080 by 2000.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        // close joins the worker threads so they do not run on into the next test.
        host.close();
    }

    private static void printTexts(View view) {
        // Buttons are TextViews, so their labels print too. isShown also checks the ancestors, so
        // text inside a hidden group is skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
