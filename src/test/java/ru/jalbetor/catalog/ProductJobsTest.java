package ru.jalbetor.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;

@Config(qualifiers = "w360dp-h2000dp")
public class ProductJobsTest extends AppTest {

    @Test
    public void productPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle(activity);
        activity.findViewById(R.id.button_menu).performClick();
        settle(activity);
        ListView menu = activity.findViewById(R.id.drawer_list);
        clickableWithText(menu, activity.getString(R.string.menu_catalog)).performClick();
        settle(activity);
        tap(activity, "Смартфоны и планшеты");
        tap(activity, "Смартфоны");
        tap(activity, "Смартфон S9");
        System.out.println("CURRENT " + current(activity));
        dump(activity.getWindow().getDecorView(), "");
    }

    private void tap(MainActivity activity, String text) throws Exception {
        View v = clickableWithText(activity.getWindow().getDecorView(), text);
        System.out.println("TAP " + text + " -> " + v);
        if (v == null) {
            ListView lv = findList(activity.getWindow().getDecorView(), text);
            System.out.println("LIST " + lv);
        } else v.performClick();
        settle(activity);
    }

    private static ListView findList(View v, String text) { return null; }

    static void dump(View v, String ind) {
        if (!v.isShown()) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + t + (v.hasOnClickListeners() ? " [C]" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
