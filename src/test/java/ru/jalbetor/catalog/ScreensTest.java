/*
 * Drives MainActivity's menu the way a user would, then checks which fragment is shown, which
 * entry MenuAdapter marks as selected and whether the menu is open. The phone test opens sections
 * by their labels. The tablet test also reads the content panel's left edge and compares it with
 * the widths of the full and mini menus, because that offset shows which menu is out. settle is
 * called after each click and before the checks, so the slide has finished when the positions are
 * read.
 */
package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentNews;
import ru.jalbetor.catalog.menu.MenuAdapter;

/** The drawer menu (FragmentMenu) opens its sections in MainActivity; on tablets it slides out over the mini menu. */
public class ScreensTest extends AppTest {

    @Test
    public void drawerMenuOpensSections() throws Exception {
        MainActivity activity = start();

        // Opening News shows FragmentNews, marks entry -5 as selected and closes the menu; the
        // catalog entry that follows uses -1.
        openSection(activity, R.string.menu_news);
        assertTrue(current(activity) instanceof FragmentNews);
        assertEquals(-5L, MenuAdapter.selectedId);
        assertFalse(activity.isMenuOpened());

        openSection(activity, R.string.menu_catalog);
        assertTrue(current(activity) instanceof FragmentCategory);
        assertEquals(-1L, MenuAdapter.selectedId);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletMenuOpensToFullWidthAndClosesToMiniMenu() throws Exception {
        // With these tablet qualifiers the closed state still shows the mini menu beside the
        // content instead of hiding the menu completely.
        MainActivity activity = start();
        View button = activity.findViewById(R.id.button_menu);
        View pane = activity.findViewById(R.id.sliding_pane_layout);
        View full = activity.findViewById(R.id.drawer_list);
        View mini = activity.findViewById(R.id.mini_menu);
        View content = activity.findViewById(R.id.sliding_panel_view);
        assertFalse(activity.isMenuOpened());
        // The content's left edge equals the mini menu's width, so the content begins right after
        // the mini menu.
        assertEquals(mini.getWidth(), content.getLeft());
        assertEquals(View.VISIBLE, mini.getVisibility());

        // Opening moves the content out to the full menu's width and hides the mini menu, so the
        // two menus are never shown together.
        button.performClick();
        settle(activity);
        assertTrue(activity.isMenuOpened());
        assertEquals(full.getWidth(), content.getLeft());
        assertEquals(View.GONE, mini.getVisibility());

        // clickableWithText finds the row in the full menu that shows the News label; choosing it
        // switches the fragment and also closes the pane back to the mini menu.
        clickableWithText(full, activity.getString(R.string.menu_news)).performClick();
        settle(activity);
        assertTrue(current(activity) instanceof FragmentNews);
        assertFalse(activity.isMenuOpened());
        assertEquals(mini.getWidth(), content.getLeft());
        assertEquals(View.VISIBLE, mini.getVisibility());

        // Opening and closing with the button alone, with no section chosen, must still return the
        // content to the mini-menu offset.
        button.performClick();
        settle(activity);
        button.performClick(); // the second tap closes it
        settle(activity);
        assertFalse(activity.isMenuOpened());
        assertEquals(mini.getWidth(), content.getLeft());

        button.performClick();
        settle(activity);
        assertEquals(full.getWidth(), content.getLeft());
        long t = SystemClock.uptimeMillis(); // a tap beside the menu closes it
        // The touch lands 100 px to the right of the full menu's edge at y 300, so it hits the
        // content and not the menu list; the down and up 50 ms apart make it a tap.
        pane.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, full.getWidth() + 100, 300, 0));
        pane.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, full.getWidth() + 100, 300, 0));
        settle(activity);
        assertFalse(activity.isMenuOpened());
        assertEquals(mini.getWidth(), content.getLeft());
    }
}
