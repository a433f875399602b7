/*
 * Drives the product page, the full-screen gallery, the compare screen and the favourites list
 * under Robolectric. Tests open MainActivity either plainly and tap down through the catalog, or
 * with an intent that points straight at a product or a category. Product page rows live in the
 * list1 ListView, which only creates views for rows on screen, so find scrolls position by
 * position before it looks a view up. Activities the app starts, such as the gallery and compare
 * screens, are built from the recorded intent and checked on their own.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalbetor.catalog.commons.CompareActivity;
import ru.jalbetor.catalog.commons.GalleryActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.fragments.favorite.FavoriteFragment;

/** Product page, full-screen gallery, compare and favourites, from MainActivity against the replacement server. */
public class ProductJobsTest extends AppTest {

    /** The Database lives in a static field; each test starts with an empty one. */
    @Test
    public void productPageColourSpecsBuyFavouriteCompare() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_catalog);
        tapInList(activity, "Смартфоны и планшеты");
        tapInList(activity, "Смартфоны");
        tapInList(activity, "Смартфон S9");
        assertTrue(current(activity) instanceof FragmentProductInfo);
        // The product page's rows: photos, colour swatches, buttons, features and related items.
        ListView list = activity.findViewById(R.id.list1);
        List<String> related = Arrays.asList(activity.getString(R.string.related_products), "Смартфон A5",
                activity.getString(R.string.featured_article), "Обзор смартфона S9");
        await(activity, () -> listTexts(list).containsAll(related));
        assertTrue(listTexts(list).containsAll(related)); // related items under the features

        ((ViewGroup) find(list, R.id.container)).getChildAt(1).performClick(); // the white variant
        TextView title = activity.findViewById(R.id.title);
        // Picking the other colour loads that variant and retitles the page.
        await(activity, () -> "Смартфон S9, белый".contentEquals(title.getText()));
        assertEquals("Смартфон S9, белый", title.getText().toString());

        // The characteristics switch shows the full specifications, including the variant's code.
        find(list, R.id.switch_button_characters).performClick();
        List<String> specs = Arrays.asList("Камера", "200 Мп", "PH-S9-WH");
        await(activity, () -> listTexts(list).containsAll(specs));
        assertTrue(listTexts(list).containsAll(specs));

        // The buy button opens a browser view intent whose URL ends with the lower-cased variant
        // code: "PH-S9-WH" becomes "ph-s9-wh".
        find(list, R.id.blue_button).performClick();
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertTrue(buy.getDataString(), buy.getDataString().endsWith("/product/ph-s9-wh"));

        find(list, R.id.favorite_button).performClick();
        find(list, R.id.compare_button).performClick();
        TextView hint = activity.findViewById(R.id.compare_hint);
        // Both updates are awaited together: the panel hint counting one product, and the compare
        // button showing its in-compare text.
        await(activity, () -> hint.getText().toString().startsWith("1 товар")
                && activity.getString(R.string.in_compare).contentEquals(((TextView) find(list, R.id.compare_button)).getText()));
        assertEquals(activity.getString(R.string.in_fav), ((TextView) find(list, R.id.favorite_button)).getText().toString());
        assertEquals(activity.getString(R.string.in_compare), ((TextView) find(list, R.id.compare_button)).getText().toString());
        assertTrue(hint.getText().toString().startsWith("1 товар"));
    }

    @Test
    public void galleryPagesAndClose() throws Exception {
        MainActivity activity = start(MainActivity.createIntentForShowProduct(RuntimeEnvironment.getApplication(),
                202, "Смартфон S9", false, true, 1));
        ListView list = activity.findViewById(R.id.list1);
        await(activity, () -> find(list, R.id.promo_paged_view) != null);
        ViewGroup pager = (ViewGroup) find(list, R.id.promo_paged_view);
        // Only the page whose left edge is at zero, the one in view, is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) pager.getChildAt(i).performClick(); // the first page
        }
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView title = gallery.findViewById(R.id.title);
        // The counter reads position and total, here the first of two images.
        assertEquals("1 из 2", title.getText().toString());

        gallery.findViewById(R.id.btn_right).performClick();
        settle(gallery);
        assertEquals("2 из 2", title.getText().toString());
        // On the last page the right button is hidden, so the pager cannot go past the end.
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_right).getVisibility());

        gallery.findViewById(R.id.btn_action_left).performClick();
        // The left action button finishes the gallery.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void compareTwoProductsAndRemoveOne() throws Exception {
        MainActivity activity = start(MainActivity.createIntentForShowCategory(RuntimeEnvironment.getApplication(),
                21, "Смартфоны", false, 0));
        tapInList(activity, "Смартфон A5");
        tapWhenShown(activity, R.id.compare_button);
        // Back returns to the category list, so the second product can be added to the same
        // compare list.
        activity.onBackPressed();
        settle(activity);
        tapInList(activity, "Смартфон S9");
        tapWhenShown(activity, R.id.compare_button);
        View panel = activity.findViewById(R.id.compare_container);
        // The hint counts both products before the compare screen is opened.
        await(activity, () -> ((TextView) panel.findViewById(R.id.compare_hint)).getText().toString().startsWith("2 товара"));

        panel.findViewById(R.id.compare_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The compare screen is started for a result with request code 2.
        assertEquals(2, request.requestCode);
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, request.intent).setup().get();
        await(compare, () -> deleteButtons(compare).size() == 2);
        assertEquals(2, deleteButtons(compare).size()); // one column per product
        deleteButtons(compare).get(0).performClick(); // A5's ×
        await(compare, () -> deleteButtons(compare).size() == 1);
        assertEquals(1, deleteButtons(compare).size());
        // Only S9, id 202, stays in the compare list after A5 is deleted.
        assertEquals(Arrays.asList(202L), Database.getInst().getCompareProducts(-4L));
    }

    @Test
    public void favouritesFromServerAndDelete() throws Exception {
        Database.getInst().addToFavourite(201, 21);
        Database.getInst().addToFavourite(221, 22);
        Database.getInst().addToFavourite(999, 21); // no longer on the server: left out of the list
        MainActivity activity = start();
        openSection(activity, R.string.favourites);
        assertTrue(current(activity) instanceof FavoriteFragment);
        ListView list = activity.findViewById(android.R.id.list);
        // Favourites are grouped under their category headers, each followed by its products.
        List<String> favourites = Arrays.asList("Смартфоны", "Смартфон A5", "Планшеты", "Планшет T9");
        await(activity, () -> listTexts(list).containsAll(favourites));
        assertTrue(listTexts(list).containsAll(favourites));

        find(list, R.id.delete).performClick(); // the A5 card's ×
        await(activity, () -> !listTexts(list).contains("Смартфон A5"));
        List<String> texts = listTexts(list);
        // Deleting a category's only product also removes its header, so "Смартфоны" goes while
        // "Планшеты" and its tablet stay.
        assertTrue(texts.contains("Планшет T9") && !texts.contains("Смартфон A5") && !texts.contains("Смартфоны"));
        assertFalse(Database.getInst().getFavoritesIds().contains(201L));
    }

    /** Waits until the screen's list, scrolled row by row, shows a row with the text, and taps it. */
    private static void tapInList(Activity activity, String text) throws Exception {
        // A one-element array lets the lambda store the row it found for use after the wait.
        View[] row = {null};
        await(activity, () -> (row[0] = rowShowing(activity.findViewById(android.R.id.list), text)) != null);
        assertNotNull(text, row[0]);
        clickableWithText(row[0], text).performClick();
        settle(activity);
    }

    /** Waits until the product page's list shows a view with the id, and taps it. */
    private static void tapWhenShown(Activity activity, int id) throws Exception {
        await(activity, () -> find(activity.findViewById(R.id.list1), id) != null);
        find(activity.findViewById(R.id.list1), id).performClick();
    }

    /** Scrolls the list until a shown view with the id is laid out; null if there is none. */
    private static View find(ListView list, int id) {
        // Scrolls to each position in turn, because rows off screen have no views; a view that
        // exists but is hidden is skipped.
        for (int i = 0; i < list.getCount(); i++) {
            scrollTo(list, i);
            View v = list.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static List<View> deleteButtons(Activity compare) {
        List<View> out = new ArrayList<>();
        // Collects every touchable view in the window and keeps the delete buttons, which the
        // compare screen adds one per product column.
        for (View v : compare.getWindow().getDecorView().getTouchables()) if (v.getId() == R.id.delete_button) out.add(v);
        return out;
    }
}
