package ru.jalbetor.catalog;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.commons.MainActivity;

/** Home screen, catalog and filters, run from MainActivity against the replacement server. */
public class CatalogJobsTest extends AppTest {

    @Test
    public void homeScreenShowsServerData() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle(activity);
        System.out.println("FRAG " + current(activity));
        List<String> t = texts(activity.findViewById(R.id.main_container));
        System.out.println("TEXTS " + t);
        System.out.println("LIST " + listTexts(activity.findViewById(android.R.id.list)));
    }

    @Test
    public void catalogTreeToProducts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle(activity);
        activity.findViewById(R.id.button_menu).performClick();
        settle(activity);
        clickableWithText(activity.findViewById(R.id.drawer_list), activity.getString(R.string.menu_catalog)).performClick();
        settle(activity);
        System.out.println("FRAG " + current(activity) + " title " + activity.getTitle());
        android.widget.ListView list = current(activity).getView().findViewById(R.id.left_container).findViewById(android.R.id.list);
        System.out.println("LIST " + listTexts(list));
        clickableWithText(list, "Смартфоны и планшеты").performClick();
        settle(activity);
        System.out.println("FRAG " + current(activity) + " title " + activity.getTitle());
        list = current(activity).getView().findViewById(R.id.left_container).findViewById(android.R.id.list);
        System.out.println("LIST " + listTexts(list));
        clickableWithText(list, "Смартфоны").performClick();
        settle(activity);
        System.out.println("FRAG " + current(activity) + " title " + activity.getTitle());
        list = current(activity).getView().findViewById(R.id.left_container).findViewById(android.R.id.list);
        System.out.println("LIST " + listTexts(list));
        System.out.println("VIS " + texts(list));
    }

    /** Texts of every row of the list, each row laid out at the list's width. */
    static List<String> listTexts(android.widget.ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            collect(row, out);
        }
        return out;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 ) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
