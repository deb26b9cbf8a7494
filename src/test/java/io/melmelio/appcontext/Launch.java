/*
 * Runs one app activity in Robolectric from the command line and dumps what it shows. launch
 * builds the intent from system properties, gives the package a signing certificate, starts the
 * activity, then drains the main looper several times so background work can post its results.
 * show lays out a view tree at phone size, prints its texts through printTexts and saves a PNG of
 * it. This happens once for the activity window and once for each dialog still showing.
 */
package io.melmelio.appcontext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs one activity of the app the way Android would, prints the texts on screen and
 * writes PNGs of the activity and of the showing dialog under target/. Surefire runs it only when
 * named: mvn -q test -Dtest=Launch -Dactivity=MainActivity [-Daction=...] [-Dextras=key=value,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The simple class name under the activities package; an unknown name makes Class.forName
        // throw ClassNotFoundException.
        final String name = System.getProperty("activity", "MainActivity");
        final Application app = RuntimeEnvironment.getApplication();
        // Android always lists the signing certificate; give the installed package one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        final Intent intent = new Intent(app, Class.forName("io.melmelio.appcontext.activities." + name));
        final String action = System.getProperty("action");
        // An empty action property is ignored rather than set on the intent.
        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        }
        final String extras = System.getProperty("extras");
        if (extras != null) {
            final Bundle bundle = new Bundle();
            // Extras are comma-separated key=value pairs, all stored as strings. A pair without
            // '=' is skipped, and only the first '=' splits, so "a=b=c" gives key a and value
            // "b=c".
            for (String pair : extras.split(",")) {
                if (pair.contains("=")) {
                    bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            intent.putExtras(bundle);
        }
        // setup() runs create, start, postCreate, resume and visible, so the layout and any
        // dialogs shown during start-up exist afterwards.
        final Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                "io.melmelio.appcontext.activities." + name), intent).setup().get();
        // Five rounds of idling, each followed by a real 200 ms pause, let background threads
        // finish and post to the main looper. The final idle runs whatever the last pause let them
        // post.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + name + " ==");
        show(activity.getWindow().getDecorView(), new File("target/launch-" + name + ".png"));
        int shown = 0;
        // The shown-dialog list also keeps dialogs that were dismissed, so only those still
        // showing are pictured, numbered from 1.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog " + ++shown + " ==");
                show(dialog.getWindow().getDecorView(), new File("target/launch-" + name + "-dialog" + shown + ".png"));
            }
        }
    }

    private static void show(View root, File png) throws Exception {
        // Width is exactly 1080 px and height at most 1920 px, so the picture is as tall as the
        // content, up to that limit.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        printTexts(root);
        // Bitmap.createBitmap rejects a zero width or height, so an empty view still gets a 1x1
        // picture.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png.getPath() + ")");
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with their whole subtree, and TextViews
        // with empty text print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
