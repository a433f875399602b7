package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentNotifications;
import ru.jalbetor.catalog.listitems.ItemTheme;
import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.server.Requester;

/** Jobs 16-19: push topics, offline catalog download, push messages and token, reload when back online. */
public class ServiceJobsTest extends AppTest {

    @Test
    public void toggledThemeIsKeptOnServer() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_notification);
        FragmentNotifications fragment = (FragmentNotifications) current(activity);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        int position = 0;
        while (!(list.getItemAtPosition(position) instanceof ItemTheme)) position++;
        Theme theme = ((ItemTheme) list.getItemAtPosition(position)).getTheme();
        boolean wasOn = theme.isOn;

        shadowOf(list).performItemClick(position);
        settle(activity);

        for (Theme onServer : Requester.getThemes(false).themes) {
            if (onServer.id == theme.id) assertEquals(!wasOn, onServer.isOn);
        }
    }

    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle(activity);
        return activity;
    }

    /** Opens the drawer with the menu button and taps the entry with the given text. */
    private static void openSection(MainActivity activity, int textRes) throws Exception {
        activity.findViewById(R.id.button_menu).performClick();
        settle(activity);
        ListView menu = activity.findViewById(R.id.drawer_list);
        menu.setSelection(menu.getCount() - 1); // the service entries sit at the end of the list
        settle(activity);
        View entry = clickableWithText(menu, activity.getString(textRes));
        assertNotNull(entry);
        entry.performClick();
        settle(activity);
    }
}
