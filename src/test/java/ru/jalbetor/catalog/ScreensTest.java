package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.time.Duration;

import catalogserver.CatalogServer;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentNews;
import ru.jalbetor.catalog.menu.MenuAdapter;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.Settings;

/** The drawer menu (FragmentMenu) opens its sections in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private CatalogServer server;

    @Before
    public void setUp() throws Exception {
        server = new CatalogServer();
        String host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.start(0);
        Requester.baseHost = Requester.host = host;
        Settings.inst.storeStrValue("key_base_host", host);
        // Terms already accepted: MainActivity does not start the welcome screen.
        Settings.inst.storeBoolValue("key_3", true);
    }

    @After
    public void tearDown() {
        server.stop();
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void drawerMenuOpensSections() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle(activity);

        openSection(activity, R.string.menu_news);
        assertTrue(current(activity) instanceof FragmentNews);
        assertEquals(-5L, MenuAdapter.selectedId);
        assertFalse(activity.isMenuOpened());

        openSection(activity, R.string.menu_catalog);
        assertTrue(current(activity) instanceof FragmentCategory);
        assertEquals(-1L, MenuAdapter.selectedId);
    }

    /** Opens the drawer with the menu button and taps the entry with the given text. */
    private static void openSection(MainActivity activity, int textRes) throws Exception {
        activity.findViewById(R.id.button_menu).performClick();
        settle(activity);
        assertTrue(activity.isMenuOpened());
        ListView menu = activity.findViewById(R.id.drawer_list);
        View entry = clickableWithText(menu, activity.getString(textRes));
        assertNotNull(entry);
        entry.performClick();
        settle(activity);
    }

    private static View clickableWithText(View view, String text) {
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

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Lets background loads finish and their results reach the main thread; drawing the window
     * moves the drawer's slide on (it advances while the views are drawn).
     */
    private static void settle(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
            Thread.sleep(20);
        }
    }
}
