/*
 * Opens the app the way a user does. Host.start first prepares the backend, gateway, certificate
 * and ANDROID_ID. The test then builds the splash screen, waits for it to launch its next screen,
 * builds that screen from the same intent and lets its background work settle. Finally it prints
 * every visible text view with its hint, walking the view tree depth first, and draws the window
 * into target/start.png.
 */
package com.dormevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Gateway;

import static org.robolectric.Shadows.shadowOf;

/** The start: the app opened as a user opens it, from its launcher screen, on this machine's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.start(new Gateway());
        Activity splash = Robolectric.buildActivity(MainSplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array is used because the lambda can't assign a local variable. If the
        // splash starts nothing within Host.until's 15 seconds, next[0] stays null and the next
        // line throws.
        Host.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        Host.settle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // The decor view's width and height come from the layout pass done by setup; createBitmap
        // rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: target/start.png");
    }

    private static void print(View view) {
        // isShown is false for a view that is hidden itself or sits under a hidden ancestor, so
        // only text a user could see is printed.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
