/*
 * Runs the app under Robolectric against a CatalogServer started on the port of the app.host
 * address, then types that address into the server-settings screen and saves it. It then follows
 * each activity that the current activity started, building it with the recorded intent, letting
 * its loads run, and printing its visible fragments and texts. The last activity reached is drawn
 * into target/start-screen.png, and the server is stopped whether or not a step fails.
 */
package ru.jalbetor.catalog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import catalogserver.CatalogServer;
import ru.jalbetor.catalog.commons.ServerSettingsActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the host. Starts the replacement server on the loopback address given as
 * -Dapp.host (default http://127.0.0.1:8080), launches the manifest's launcher activity, types that address
 * on the server-settings screen and presses Save, follows the activities the app starts by itself, then prints
 * what the user sees and writes target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Only the port of this address is used to start the server; the whole address is what the
        // app is given.
        String host = System.getProperty("app.host", "http://127.0.0.1:8080");
        CatalogServer server = new CatalogServer();
        server.start(URI.create(host).getPort());
        try {
            // setup runs the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
            System.out.println("activity: " + activity.getClass().getName());
            settle(1);
            printTexts(activity.getWindow().getDecorView());
            EditText field = activity.findViewById(R.id.baseHost);
            field.setText(host);
            // The loop below follows whatever activity the save starts.
            activity.findViewById(R.id.button_save).performClick();
            Intent next;
            // getNextStartedActivity takes the oldest intent that the shadowed activity started
            // and removes it; only the newest activity is asked, so the loop follows one chain
            // until an activity starts nothing.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                // Builds the class named in the intent with that same intent, so the new activity
                // sees its extras.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                System.out.println("activity: " + activity.getClass().getName());
                settle(5);
                printFragments(activity);
                printTexts(activity.getWindow().getDecorView());
            }
            View root = activity.getWindow().getDecorView();
            // The decor view's laid-out size sets the size of the picture.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lets background loads finish and their results reach the main thread. */
    private static void settle(int seconds) throws InterruptedException {
        // seconds * 10 rounds of 100 ms each: settle(5) runs 50 rounds.
        for (int i = 0; i < seconds * 10; i++) {
            // Runs the main-looper tasks already due; the sleep then gives background threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void printFragments(Activity activity) {
        if (!(activity instanceof FragmentActivity)) return;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) System.out.println("  fragment: " + f.getClass().getName());
        }
    }

    private static void printTexts(View view) {
        // Skips hidden and unlaid-out subtrees, so only what the user can see is printed.
        if (!view.isShown() || view.getHeight() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
