package ru.jalbetor.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.androidbus.core.Bus;

import catalogserver.CatalogServer;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.Settings;

/**
 * Base of the app's tests: the replacement server on a free loopback port, the app's host setting pointed at it
 * (as the server-settings screen does), terms accepted, and Koin stopped after each test (the Application starts it).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected CatalogServer server;
    protected String host;

    @Before
    public void startServer() throws Exception {
        resetSettings();
        server = new CatalogServer();
        host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.start(0);
        Requester.baseHost = Requester.host = host;
        Settings.inst.storeStrValue("key_base_host", host);
        Settings.inst.storeBoolValue("key_3", true);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        DefaultContextExtKt.stopKoin();
        Field editor = Settings.class.getDeclaredField("EDITOR");
        editor.setAccessible(true);
        editor.set(null, null);
        Field database = Database.class.getDeclaredField("inst");
        database.setAccessible(true);
        if (database.get(null) != null) ((Database) database.get(null)).close();
        database.set(null, null);
        // The test's activities are never destroyed, so their fragments would stay on the Bus and take the next
        // test's results (a reload when back online, say); the app's process ends with them.
        Field subscribers = Bus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((List<?>) subscribers.get(null)).clear();
    }

    /**
     * Each test has a new Application, but Settings and Database keep the first one's preferences and file: the app
     * has a single Application, so this happens only in tests. Both are made anew on the current one.
     */
    private static void resetSettings() throws Exception {
        Constructor<Settings> create = Settings.class.getDeclaredConstructor();
        create.setAccessible(true);
        Settings.inst = create.newInstance();
    }

    /**
     * Lets background loads finish and their results reach the main thread; drawing the window
     * moves animations such as the drawer's slide on.
     */
    protected static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 20; i++) tick(activity);
    }

    /**
     * Settles the activity, then goes on until the condition holds, for at most 30 s: a load from the server may take
     * longer on a busy machine. A condition that throws (a view not made yet) does not hold yet. The caller then
     * asserts what it waited for, so a result that never comes still fails.
     */
    protected static void await(Activity activity, BooleanSupplier condition) throws InterruptedException {
        settle(activity);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!holds(condition) && System.nanoTime() < end) tick(activity);
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    private static void tick(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
        Thread.sleep(20);
    }

    /** The nearest clickable view holding the given text, or null. */
    protected static View clickableWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts MainActivity as the app does and lets its first screen load. */
    protected static MainActivity start(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    protected static MainActivity start() throws Exception {
        return start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    protected static void openSection(MainActivity activity, int textRes) throws Exception {
        openSection(activity, activity.getString(textRes));
    }

    /** Opens the drawer with the menu button and taps the entry with the given text. */
    protected static void openSection(MainActivity activity, String text) throws Exception {
        activity.findViewById(R.id.button_menu).performClick();
        ListView menu = activity.findViewById(R.id.drawer_list);
        View[] entry = {null};
        await(activity, () -> (entry[0] = rowShowing(menu, text)) != null);
        assertTrue(activity.isMenuOpened());
        assertNotNull(text, entry[0]);
        clickableWithText(entry[0], text).performClick();
        settle(activity);
    }

    /** Scrolls the list row by row until a laid-out row shows the text, and returns that row; null if none does. */
    protected static View rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            scrollTo(list, i);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (shows(list.getChildAt(c), text)) return list.getChildAt(c);
            }
        }
        return null;
    }

    /** Selects the position and lays the list out at once. */
    protected static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Whether the view, or one inside it, shows exactly the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Visible texts of every row of the list, each row laid out at the list's width. */
    protected static List<String> listTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), 0);
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            out.addAll(texts(row));
        }
        return out;
    }

    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    protected static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
