package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentNews;
import ru.jalbetor.catalog.menu.MenuAdapter;

/** The drawer menu (FragmentMenu) opens its sections in MainActivity. */
public class ScreensTest extends AppTest {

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
}
