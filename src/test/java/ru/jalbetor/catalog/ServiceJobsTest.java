/*
 * Runs the app's background jobs end to end against the replacement server: switching a push
 * theme, downloading the catalog for offline use, handling data pushes and the device token, and
 * reloading when the network comes back. Network loss is simulated by stopping the server,
 * clearing the shadow connectivity manager's active network and broadcasting the change. Pushes
 * are passed straight into FirebaseMessagingService, and their notifications are read back from
 * the shadow notification manager. Their effects show up later, so most checks first wait with
 * await and then assert the same condition again. The helpers at the end tap views by their
 * coordinates, build push intents and search a view tree for text.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import ru.jalbetor.catalog.commons.CatalogLoader;
import ru.jalbetor.catalog.commons.LoadCatalogService;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.TransparentActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fcm.FirebaseMessagingService;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentErrorDialog;
import ru.jalbetor.catalog.fragments.FragmentNews;
import ru.jalbetor.catalog.fragments.FragmentNewsItem;
import ru.jalbetor.catalog.fragments.FragmentNotifications;
import ru.jalbetor.catalog.listitems.ItemTheme;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.Settings;

/** Push topics, offline catalog download, push messages and token, reload when back online. */
public class ServiceJobsTest extends AppTest {

    /** The finished loader stays in the service's static field; later tests start without one. */
    @After
    public void forgetLoader() {
        LoadCatalogService.catalogLoader = null;
    }

    @Test
    public void toggledThemeIsKeptOnServer() throws Exception {
        MainActivity activity = start();
        openSection(activity, activity.getString(R.string.menu_notification));
        ListView list = ((FragmentNotifications) current(activity)).getView().findViewById(android.R.id.list);
        // Themes come from the server, so the list fills in later; the wait ends once any row
        // holds an ItemTheme.
        await(activity, () -> IntStream.range(0, list.getCount()).anyMatch(i -> list.getItemAtPosition(i) instanceof ItemTheme));
        int position = 0; // the first theme row, listed in the server's order
        while (!(list.getItemAtPosition(position) instanceof ItemTheme)) position++;
        // The starting state is read from the row, so the test works whichever way the server has
        // the theme set.
        boolean wasOn = ((ItemTheme) list.getItemAtPosition(position)).getTheme().isOn;
        // Reads the first theme straight from the server and not from the list; the row chosen
        // above is the first theme row, so both refer to the same theme as long as the list keeps
        // the server's order.
        BooleanSupplier onServer = () -> {
            try {
                return Requester.getThemes(false).themes[0].isOn;
            } catch (Exception e) {
                // getAsBoolean cannot throw a checked exception, so a failed request is wrapped in
                // an AssertionError, which fails the test.
                throw new AssertionError(e);
            }
        };

        // A tap on the row's text switches the theme, a tap on its check box switches it back.
        tap(list, list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.theme_name));
        // Waits until the server reports the switched value.
        await(activity, () -> onServer.getAsBoolean() != wasOn);
        assertEquals(!wasOn, onServer.getAsBoolean());
        // getChildAt counts only the visible children, so the first visible position is subtracted
        // from the list position to find the row's view.
        tap(list, list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.theme_is_on));
        await(activity, () -> onServer.getAsBoolean() == wasOn);
        assertEquals(wasOn, onServer.getAsBoolean());
    }

    /** A user's tap: a touch down and up at the middle of the view, dispatched to the list that holds it. */
    private static void tap(ListView list, View view) {
        // getLocationInWindow gives window coordinates; subtracting the list's own location makes
        // them relative to the list, which is what dispatchTouchEvent on the list expects. For
        // example, a 200 by 60 view at (40, 600) in a list at (0, 100) is tapped at (140, 530).
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + view.getWidth() / 2f;
        float y = at[1] - listAt[1] + view.getHeight() / 2f;
        // Down and up share a downTime and are 50 ms apart, short enough to count as a tap rather
        // than a long press.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        // Events from obtain come from a shared pool, so they are recycled once they have been
        // dispatched.
        down.recycle();
        up.recycle();
    }

    @Test
    public void downloadedCatalogOpensOffline() throws Exception {
        MainActivity activity = start();
        openSection(activity, activity.getString(R.string.menu_download));
        // The save button starts the download service, and isIsWork is already true right after
        // the click.
        current(activity).getView().findViewById(R.id.button_save).performClick();
        assertTrue(LoadCatalogService.isIsWork());
        View overlay = activity.findViewById(R.id.load_progress_fragment_view);
        // Waits for the service to finish and for the progress overlay to hide; the progress bar
        // keeps its last value, so a value above zero shows that progress was reported.
        await(activity, () -> !LoadCatalogService.isIsWork() && overlay.getVisibility() == View.GONE);
        assertTrue(((ProgressBar) overlay.findViewById(R.id.download_progress)).getProgress() > 0);
        assertEquals(View.GONE, overlay.getVisibility());
        // Categories 1 and 2 must be among the loaded ones, and getChildPromoProd(101) must start
        // with id 4.
        assertTrue(Database.getInst().getLoadCategories().containsAll(Arrays.asList(1L, 2L)));
        assertEquals(4, Database.getInst().getChildPromoProd(101)[0].id);
        // The server logs each stat it receives; the download tap must arrive exactly once, so the
        // count is checked only after the wait.
        await(activity, () -> server.stats().stream().anyMatch(s -> s.contains(" | gavirt/alert/TapDownload | ")));
        assertEquals(1, server.stats().stream().filter(s -> s.contains(" | gavirt/alert/TapDownload | ")).count());

        // With the server stopped and no active network, this category and its product can come
        // only from the downloaded data.
        server.stop();
        setNetwork(activity, null);
        openSection(activity, "Телевизоры");
        assertTrue(current(activity) instanceof FragmentCategory);
        await(activity, () -> withText(current(activity).getView(), "Q1 55") != null);
        assertNotNull(withText(current(activity).getView(), "Q1 55"));
    }

    @Test
    public void downloadCancelAndServerError() throws Exception {
        MainActivity activity = start();
        openSection(activity, activity.getString(R.string.menu_download));
        View save = current(activity).getView().findViewById(R.id.button_save);
        View overlay = activity.findViewById(R.id.load_progress_fragment_view);

        save.performClick();
        // Kept right after the click so that the wait below checks this run's loader, even if the
        // static field changes later.
        CatalogLoader loader = LoadCatalogService.catalogLoader;
        // Polls for up to 30 seconds (30_000_000_000 ns), sleeping 5 ms each round and then
        // running the main looper's pending tasks, until the overlay shows.
        for (long end = System.nanoTime() + 30_000_000_000L; overlay.getVisibility() != View.VISIBLE && System.nanoTime() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Cancelling must stop the loader, hide the overlay and leave no category recorded as
        // loaded.
        overlay.findViewById(R.id.cancel).performClick();
        await(activity, () -> !loader.isIsWork() && overlay.getVisibility() == View.GONE);
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(Database.getInst().getLoadCategories().isEmpty());

        // With the server down, a new save ends in an error dialog tagged error_dialog_2.
        server.stop();
        save.performClick();
        await(activity, () -> activity.getSupportFragmentManager().findFragmentByTag("error_dialog_2") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("error_dialog_2") instanceof FragmentErrorDialog);
    }

    @Test
    public void pushNotificationOpensItsNews() throws Exception {
        // The push intent is passed to MainActivity at launch, and the activity must open the news
        // item that news_id names.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, pushIntent("news_id", "1")).setup().get();
        await(activity, () -> withText(current(activity).getView(), "Новая линейка смартфонов") != null);
        assertTrue(current(activity) instanceof FragmentNewsItem);
        assertNotNull(withText(current(activity).getView(), "Новая линейка смартфонов"));
    }

    @Test
    public void pushTargetsOfferCategoryProductOrUrl() throws Exception {
        // Each key decides what the notification opens. With offer_id, news_is_news is false, and
        // the default true is passed so that a missing extra fails the check. category_id becomes
        // a long category_id extra, and product_id becomes a long productId.
        assertEquals(false, pushIntent("offer_id", "2").getExtras().getBoolean("news_is_news", true));
        assertEquals(21L, pushIntent("category_id", "21").getExtras().getLong("category_id"));
        assertEquals(202L, pushIntent("product_id", "202").getExtras().getLong("productId"));

        // A url push opens TransparentActivity, which then starts an ACTION_VIEW intent for that
        // url.
        Intent url = pushIntent("url", "https://example.com/sale");
        assertEquals(TransparentActivity.class.getName(), url.getComponent().getClassName());
        TransparentActivity transparent = Robolectric.buildActivity(TransparentActivity.class, url).setup().get();
        Intent view = shadowOf(transparent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/sale", view.getDataString());
    }

    @Test
    public void pushWhoseImageFailsToLoadIsStillShown() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("message", "Сообщение");
        data.put("push_id", "8");
        // The image path does not exist on the server, so loading it fails; the notification must
        // still be posted.
        data.put("image", host + "/no-such-image.png");
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the push_id value, 8.
        await(start(), () -> shadowOf(notifications).getNotification(8) != null);
        assertNotNull(shadowOf(notifications).getNotification(8));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void deviceTokenIsSentToServer() throws Exception {
        // With the shadow below, Play services count as present, and the app must store this token
        // under key_8.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        await(start(), () -> token.equals(Settings.inst.getStrValue("key_8", "")));
        assertEquals(token, Settings.inst.getStrValue("key_8", ""));
    }

    /** Play services present (Robolectric has no Play services package, so the real check says missing). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // Only this method is replaced; it reports Play services as available for any context.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void backOnlineReloadsOpenList() throws Exception {
        MainActivity activity = start();
        // The current network info is saved before it is cleared, so that it can be restored
        // later.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        server.stop();
        setNetwork(activity, null);
        openSection(activity, activity.getString(R.string.menu_news));
        assertTrue(current(activity) instanceof FragmentNews);
        // Offline, with the server stopped, the news list has no items, so the headline is not
        // found.
        assertNull(withText(current(activity).getView(), "Новая линейка смартфонов"));

        // Restarts the server on the same port, read from after the last colon of host, so a host
        // ending in :8080 gives 8080.
        server.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
        // Restoring the network and its broadcast is the only trigger here; no user action
        // follows, yet the open list must reload.
        setNetwork(activity, online);
        await(activity, () -> withText(current(activity).getView(), "Новая линейка смартфонов") != null);
        assertNotNull(withText(current(activity).getView(), "Новая линейка смартфонов"));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Sets the active network and sends the broadcast the system sends when it changes. */
    private static void setNetwork(MainActivity activity, NetworkInfo network) throws Exception {
        // The network may be null, which leaves the device with no active network.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // settle runs after the broadcast so its receivers have acted before the caller checks.
        settle(activity);
    }

    /** Delivers a data push with the given target key and returns the intent its notification opens. */
    private static Intent pushIntent(String key, String value) {
        // Every call uses push_id 7, which is also the notification id read back below, so each
        // call replaces the previous push's notification.
        Map<String, String> data = new HashMap<>();
        data.put("message", "Сообщение");
        data.put("push_id", "7");
        data.put(key, value);
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        // contentIntent is a PendingIntent; the shadow returns the Intent it wraps.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The first text view whose text contains the given text, or null. */
    private static TextView withText(View view, String text) {
        // Searches depth-first in child order and matches by containment, so part of a longer text
        // is enough; a view that matches nothing gives null.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
