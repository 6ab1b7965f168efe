/*
 * Walks the app screen by screen. For each started Intent it builds and sets up the named activity
 * with that Intent, lets the main looper run for one second, then prints and saves the screen. The
 * next Intent that screen started becomes the next screen, and the loop ends when a screen starts
 * nothing. shown counts the saved images and numbers their file names in order.
 */
package com.valrofen.az;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as a device would (README: "Run the app"): the stand-in server, the Firebase provider, then the
 * launcher activity; it follows each screen opened, prints its name and visible texts and saves a PNG of it under
 * target/screens. On Login it signs in with the seed's VALCO admin, where the licence server ends the run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends StandInTest {
    /**
     * Count of images saved so far, also used as the file-name prefix: the third image is named
     * like "03-Login.png".
     */
    private int shown;

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.valrofen.az.firebaseinitprovider");
        // A connected Wi-Fi network is reported so screens that check connectivity go on as on a
        // device.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The launcher Intent declared for this package starts the walk.
        Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (next != null) {
            // The class is loaded by name from the Intent's component; asSubclass throws if it is
            // not an Activity.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs work posted to the main looper within one second, so what a screen shows after
            // startup is captured.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            show(screen, screen.getWindow().getDecorView());
            if (screen instanceof Login) {
                ((EditText) screen.findViewById(R.id.CompnayName)).setText("VALCO");
                ((EditText) screen.findViewById(R.id.UsrID)).setText("admin");
                ((EditText) screen.findViewById(R.id.Password)).setText("1234");
                screen.findViewById(R.id.LoginBtn).performClick();
                // Polls until a dialog with a non-empty title shows the server's answer to the
                // sign-in.
                waitUntil(() -> dialogTitle() != null && !dialogTitle().isEmpty());
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The dialog has its own window, so its decor view is drawn and saved as a
                // separate image.
                show(screen, dialog.getWindow().getDecorView());
            }
            // Returns null when the screen started nothing, which ends the loop.
            next = shadowOf(screen).getNextStartedActivity();
        }
        // At least three images must have been saved.
        assertTrue(shown >= 3);
    }

    private void show(Activity screen, View root) throws IOException {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        // Measures at exactly 480 px wide and at most 800 px high, so tall screens are cut at 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero width or
        // height from an empty view.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shown, screen.getClass().getSimpleName()));
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field falls back to its hint, so blank inputs still show what they ask for.
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the texts follow the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
