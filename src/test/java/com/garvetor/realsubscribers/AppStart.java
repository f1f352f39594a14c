/*
 * Renders the first screen from a real launch and reports it both as text and as a PNG. Native
 * graphics mode lets draw() produce actual pixels, and print walks the view tree for the visible
 * texts.
 */
package com.garvetor.realsubscribers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetor.realsubscribers.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): launches UserLoginActivity in Robolectric with
 * the stub API server running, prints what the first screen shows and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        UserLoginActivity activity = start();
        System.out.println("API server: " + activity.getString(R.string.base_url));
        System.out.println("First screen: " + activity.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist; otherwise FileOutputStream throws and the
        // launch fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start-screen.png");
    }

    private static void print(View view) {
        // A view that is not visible skips its whole subtree, so nothing inside a hidden layout is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText extends TextView, so it is checked first and shown by its hint, which still
            // identifies the field when it is empty.
            String shown = view instanceof EditText ? "field: " + text.getHint() : text.getText().toString();
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
