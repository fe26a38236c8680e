/*
 * Runs the app's launcher activity under Robolectric with native graphics and reports what ended
 * up on screen. start() brings the activity up and pumps the main looper against wall-clock time
 * so that work on other threads can finish. It then passes each window's decor view to print,
 * which uses collect to walk the view tree depth first. The same decor views are painted into one
 * bitmap, with each dialog centred over the activity window.
 */
package com.renbevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.views.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/**
 * The start command (see the README): Robolectric is the app's host. It starts the stand-in
 * servers, launches the app's MAIN/LAUNCHER activity, runs the main looper for start.seconds
 * (default 15) of real time, then prints the visible texts, the open dialogs and the toasts, and
 * writes a PNG of the window to start.png (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIns.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // The connectivity broadcast is sent as sticky before launch, so receivers registered
        // while the activity is being created get it at once.
        ctx.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The launch intent names the activity only by class name, so the class is loaded by
        // reflection. A package without a launcher entry makes launch null, and this line then
        // throws.
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through creation to a resumed, visible state before the timed
        // run begins.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        // start.seconds is read as a long system property. For example, -Dstart.seconds=30 gives
        // 30 * 1000 = 30000 ms of run time.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 15) * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The test sleeps for real and then advances the paused looper by the same 50 ms. This
            // keeps the scheduled main-thread tasks roughly in step with work done on other
            // threads, such as network answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        System.out.println("== screen: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        List<Dialog> dialogs = new ArrayList<>();
        // Only dialogs that are still showing are kept. The same filtered list is used for
        // printing and for drawing, so the two outputs agree.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) dialogs.add(dialog);
        for (Dialog dialog : dialogs) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            System.out.println("== toast");
            print(toast.getView());
        }

        // The bitmap takes the decor's laid-out size. A decor with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK); // the screen behind the window
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            // Each dialog is centred on the window. For a 1080-wide window and a 600-wide dialog,
            // the horizontal shift is (1080 - 600) / 2 = 240 px.
            canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png);
    }

    /**
     * Each text is printed indented, with newlines turned into " | " so that every text stays on
     * one output line.
     */
    static void print(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        for (String text : texts) System.out.println("  " + text.replace("\n", " | "));
    }

    static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with its whole subtree.
        if (view == null || !view.isShown()) return;
        // MarqueeView extends View, not TextView, and keeps its text in the content field, so it
        // gets a branch of its own. Empty texts of either kind are not collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof MarqueeView && !((MarqueeView) view).content.isEmpty()) {
            texts.add(((MarqueeView) view).content);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
