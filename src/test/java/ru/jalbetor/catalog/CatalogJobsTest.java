/*
 * Drives MainActivity under Robolectric through the home list, category navigation, sorting,
 * layout switching, the compare panel, and value and range filters on both phone and tablet
 * layouts. Each step taps a view found by its text, then waits with await or settle until the
 * expected rows appear, and asserts only after the wait. Screens such as the filter settings are
 * not started by Robolectric, so the test builds each one from the intent MainActivity asked to
 * start and hands its result back by hand. names reduces a list to its product titles, so the
 * checks compare plain ordered lists of strings.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalbetor.catalog.commons.FilterSettingsActivity;
import ru.jalbetor.catalog.commons.FilterValueActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.listitems.ShowListItemPromo;

/** Home screen, catalog and filters, from MainActivity against the replacement server's data. */
public class CatalogJobsTest extends AppTest {

    /**
     * The Smartphones category in its default order; tests compare against it after opening the
     * category and again after a filter reset.
     */
    private static final List<String> PHONES = Arrays.asList("Смартфон A5", "Смартфон S9", "Смартфон Z3 складной");

    @Test
    public void homeShowsServerDataAndOpensCategory() throws Exception {
        MainActivity activity = start();
        ListView list = activity.findViewById(android.R.id.list); // FragmentMain's
        List<String> home = Arrays.asList("Телевизоры", "Смартфон S9", "Обзор смартфона S9");
        await(activity, () -> listTexts(list).containsAll(home));
        // The first adapter item is the promo row, shown ahead of the server's categories and
        // products.
        assertTrue(list.getAdapter().getItem(0) instanceof ShowListItemPromo);
        assertTrue(listTexts(list).containsAll(home));

        // Tapping the category replaces the home list with that category's products and sets the
        // screen title to the category name.
        clickableWithText(list, "Телевизоры").performClick();
        List<String> tvs = Arrays.asList("Телевизор Q1 55\"", "Телевизор U9 75\" 8K", "Телевизор N5 43\"");
        await(activity, () -> tvs.equals(names(productList(activity))));
        assertEquals("Телевизоры", title(activity));
        assertEquals(tvs, names(productList(activity)));
    }

    @Test
    public void catalogTreeSortAndGridUnderComparePanel() throws Exception {
        Database.getInst().setCompare(21, 202); // as the product page's compare button does
        MainActivity activity = openSmartphones();
        View panel = activity.findViewById(R.id.compare_container);
        // A translation of zero means the compare panel is fully shown, because one product is
        // already in the compare list.
        assertEquals(0f, panel.getTranslationY(), 0f);
        assertTrue(texts(panel).get(0).startsWith("1 товар в сравнении"));
        ListView list = productList(activity);
        assertEquals(PHONES, names(list));

        // The sort row opens its options in the left container; settle lets them lay out before
        // the descending option is tapped.
        clickableWithText(list, activity.getString(R.string.sort)).performClick();
        settle(activity);
        activity.findViewById(R.id.left_container).findViewById(R.id.sort_descending).performClick();
        List<String> descending = Arrays.asList("Смартфон Z3 складной", "Смартфон S9", "Смартфон A5");
        await(activity, () -> descending.equals(names(list)));
        assertEquals(descending, names(list));

        // Row count before the layout switch: with three products, going from one card per row to
        // two per row takes three rows down to two, so the total drops by exactly one.
        int rows = list.getAdapter().getCount();
        list.findViewById(R.id.check_box).performClick();
        await(activity, () -> list.getAdapter().getCount() == rows - 1);
        assertEquals(rows - 1, list.getAdapter().getCount()); // 3 cards: 2 rows of 2 columns, not 3 rows

        // Cancel empties the compare list, and the panel then slides away.
        panel.findViewById(R.id.cancel_button).performClick();
        await(activity, () -> Database.getInst().getCompareProducts(-4L).isEmpty());
        assertTrue(Database.getInst().getCompareProducts(-4L).isEmpty());
        // Once hidden, the panel is moved down by exactly its own height.
        assertEquals(activity.getResources().getDimension(R.dimen.compare_container_height), panel.getTranslationY(), 0f);
    }

    @Test
    public void valueAndRangeFiltersNarrowTheListAndReset() throws Exception {
        MainActivity activity = openSmartphones();
        ListView list = productList(activity);
        clickableWithText(list, activity.getString(R.string.filter_title)).performClick();
        // Robolectric records started activities without launching them, so the test takes the
        // intent and builds FilterSettingsActivity itself.
        Intent toSettings = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilterSettingsActivity settings = Robolectric.buildActivity(FilterSettingsActivity.class, toSettings).setup().get();
        ListView filters = settings.findViewById(android.R.id.list);
        tapWhenShown(settings, filters, "Встроенная память");
        Intent toValue = shadowOf(settings).getNextStartedActivityForResult().intent;
        FilterValueActivity value = Robolectric.buildActivity(FilterValueActivity.class, toValue).setup().get();
        tapWhenShown(value, value.findViewById(android.R.id.list), "256 ГБ");
        // The right action button confirms the choice; returnResult then passes the chosen value
        // back to the settings screen.
        value.findViewById(R.id.btn_action_right).performClick();
        returnResult(value, settings, toValue);

        // getChildAt counts only laid-out rows, so this relies on the diagonal range row being the
        // sixth visible row without scrolling.
        View range = filters.getChildAt(5);
        assertEquals("Диагональ, дюймы", ((TextView) range.findViewById(R.id.range_name)).getText().toString());
        View bar = range.findViewById(R.id.range_seek_bar);
        drag(bar, bar.getWidth() - 1, bar.getWidth() / 2f); // 6.5..6.9 -> 6.5..6.7
        TextView apply = settings.findViewById(R.id.btn_apply_filter);
        // The apply button shows the matching count before anything is applied; it must drop to
        // two once both the memory value and the narrowed range count.
        await(settings, () -> "Показать 2 товара".contentEquals(apply.getText()));
        assertEquals("Показать 2 товара", apply.getText().toString());

        apply.performClick();
        // The original toSettings intent is passed as the request, so MainActivity sees the reply
        // to the request it made.
        returnResult(settings, activity, toSettings);
        List<String> filtered = Arrays.asList("Смартфон S9", "Смартфон S9, белый");
        await(activity, () -> filtered.equals(names(list)));
        assertEquals(filtered, names(list));
        // The first text in the list is the summary row, which names each chosen filter with its
        // value or range.
        String summary = texts(list).get(0);
        assertTrue(summary, summary.contains("Встроенная память - 256 ГБ") && summary.contains("Диагональ, дюймы - 6.5 - 6.7"));

        // Removing the filters brings back the full unfiltered list.
        list.findViewById(R.id.btn_filter_menu_remove).performClick();
        await(activity, () -> PHONES.equals(names(list)));
        assertEquals(PHONES, names(list));
    }

    /**
     * The tablet landscape qualifiers give MainActivity two panes and an in-window sliding filter
     * panel, so no separate filter activities are started here.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletSidePanelFiltersTheRightList() throws Exception {
        MainActivity activity = start();
        ListView home = current(activity).getView().findViewById(android.R.id.list);
        // More than two rows must exist before the list can be scrolled past the promo.
        await(activity, () -> home.getCount() > 2);
        home.setSelection(2); // below the promo
        tapWhenShown(activity, current(activity).getView(), "Смартфоны и планшеты");
        settle(activity);
        tapWhenShown(activity, activity.findViewById(R.id.right_container), "Смартфоны");
        settle(activity); // a new two-pane FragmentCategory: "Смартфоны и планшеты" | "Смартфоны"
        View right = activity.findViewById(R.id.right_container);
        tapWhenShown(activity, right, activity.getString(R.string.filter_title));
        settle(activity);
        View panel = activity.findViewById(R.id.sliding_view);
        tapWhenShown(activity, panel, "Встроенная память");
        tapWhenShown(activity, panel, "256 ГБ");
        // Save stores the value choice in the panel; apply then filters the right list and closes
        // the panel.
        panel.findViewById(R.id.save).performClick();
        settle(activity);
        panel.findViewById(R.id.btn_apply_filter).performClick();
        // Only the memory filter is set here, with no diagonal range, so the folding Z3 stays in
        // the result.
        List<String> filtered = Arrays.asList("Смартфон S9", "Смартфон S9, белый", "Смартфон Z3 складной");
        await(activity, () -> filtered.equals(names(right.findViewById(android.R.id.list))));
        assertFalse(activity.isFilterPanelOpen());
        assertEquals(filtered, names(right.findViewById(android.R.id.list)));
    }

    /** Drawer → Catalog → "Смартфоны и планшеты" → "Смартфоны". */
    private MainActivity openSmartphones() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_catalog);
        // Each level is tapped and its title checked in turn, so a wrong step fails where it
        // happens and not at the end.
        for (String category : new String[]{"Смартфоны и планшеты", "Смартфоны"}) {
            tapWhenShown(activity, productList(activity), category);
            settle(activity);
            assertEquals(category, title(activity));
        }
        // Returns only once the product list has loaded, so callers can assert on it at once.
        await(activity, () -> PHONES.equals(names(productList(activity))));
        return activity;
    }

    /** Waits until the view holds a clickable view with the text, and taps it. */
    private static void tapWhenShown(Activity activity, View view, String text) throws Exception {
        // The view is looked up again after the wait, because the lambda's result is not kept.
        await(activity, () -> clickableWithText(view, text) != null);
        clickableWithText(view, text).performClick();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private static ListView productList(MainActivity activity) {
        // The list inside the left pane of the current fragment, which holds the category's rows
        // and products.
        return current(activity).getView().findViewById(R.id.left_container).findViewById(android.R.id.list);
    }

    /** Hands the finished activity's result to its caller, as the system does. */
    private static void returnResult(Activity finished, Activity caller, Intent request) throws Exception {
        // The finished screen must have called finish after setting its result; the code and data
        // are then delivered to the caller as a reply to request.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle(caller);
    }

    private static void drag(View view, float fromX, float toX) {
        // Down and up share one down time and are 50 ms apart, with no move events between them,
        // so the view must act on the position of the up event.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 1, 0));
    }

    /** Product titles shown in the list, in order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The pattern needs a space after the stem, so a header such as "Смартфоны" is left out; a
        // title drawn by several views is added only once.
        for (String s : listTexts(list)) if (s.matches("(Смартфон|Телевизор) .*") && !out.contains(s)) out.add(s);
        return out;
    }
}
