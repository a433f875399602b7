/*
 * Checks how the app's Bus delivers events: a favourite change made in the Database reaches an
 * annotated subscriber only once the main looper runs, and a request sent through the Bus cancels
 * a catalog load. The first test subscribes a receiver, changes the data, runs the looper, then
 * reads what arrived. The second registers a LoadCatalogService listener, sets a stored flag,
 * sends the request, then checks the listener's end call and the flag. Each test unsubscribes or
 * removes its listener straight after the call under test, because both registries are static and
 * shared with later tests.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.androidbus.core.Bus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.commons.CatalogLoader;
import ru.jalbetor.catalog.commons.LoadCatalogService;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Settings;

public class BusTest extends AppTest {

    /**
     * Keeps the output bundle of each delivered event in arrival order, so the test can check both
     * how many events came and which came first.
     */
    public static class CategoriesReceiver {
        final List<Bundle> received = new ArrayList<>();

        @Bus.EventTakerResult(100)
        public void onCategories(Bus.BusEvent event) {
            received.add(event.bundleOutput);
        }
    }

    @Test
    public void favouriteChangeReachesSubscriberOnMainLooper() {
        CategoriesReceiver receiver = new CategoriesReceiver();
        Bus.subscribe(receiver);
        Database.getInst().addToFavourite(7L, 5L);
        // Nothing has arrived yet, so delivery is queued on the main looper and is not made inside
        // addToFavourite.
        assertTrue(receiver.received.isEmpty());

        // Robolectric's paused main looper runs the queued deliveries only here; unsubscribing
        // right after keeps events from later tests away from this receiver.
        shadowOf(Looper.getMainLooper()).idle();
        Bus.unSubscribe(receiver);

        // One favourite change yields two events: the first names category 5 and carries the
        // favourite-change flag, the second names -2.
        assertEquals(2, receiver.received.size());
        assertEquals(5L, receiver.received.get(0).getLong("key_category_id"));
        assertEquals(-2L, receiver.received.get(1).getLong("key_category_id"));
        assertTrue(receiver.received.get(0).getBoolean("key_is_favourite_change"));
    }

    @Test
    public void cancelRequestReachesLoadCatalogService() {
        final List<Boolean> ends = new ArrayList<>();
        ImageUrlUtils.CatalogLoaderListener listener = new ImageUrlUtils.CatalogLoaderListener() {
            @Override
            public void onStartLoad(CatalogLoader catalogLoader) {
            }

            @Override
            public void onCatalogLoad(int progress, CatalogLoader catalogLoader) {
            }

            @Override
            public void onEndLoad(CatalogLoader catalogLoader, boolean ok) {
                ends.add(ok);
            }
        };
        LoadCatalogService.addCatalogListener(listener);
        // Setting the flag to true first lets the last assert show that the request cleared it,
        // not that it was never set.
        Settings.inst.storeBoolValue("key_10", true);

        // Handled during the call: the listener is removed on the next line, yet it has already
        // seen exactly one onEndLoad, with ok false.
        Bus.sendRequest(103);
        LoadCatalogService.removeCatalogListener(listener);

        assertEquals(1, ends.size());
        assertFalse(ends.get(0));
        assertFalse(Settings.inst.getBoolValue("key_10", true));
    }
}
