package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentNews;
import ru.jalbetor.catalog.menu.MenuAdapter;

/** The drawer menu (FragmentMenu) opens its sections in MainActivity. */
public class ScreensTest extends AppTest {

    @Test
    public void drawerMenuOpensSections() throws Exception {
        MainActivity activity = start();

        openSection(activity, R.string.menu_news);
        assertTrue(current(activity) instanceof FragmentNews);
        assertEquals(-5L, MenuAdapter.selectedId);
        assertFalse(activity.isMenuOpened());

        openSection(activity, R.string.menu_catalog);
        assertTrue(current(activity) instanceof FragmentCategory);
        assertEquals(-1L, MenuAdapter.selectedId);
    }
}
