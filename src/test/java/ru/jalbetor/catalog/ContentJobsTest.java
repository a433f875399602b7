package ru.jalbetor.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;

/** Content jobs from the app's start: search, news and offers, articles, support. */
public class ContentJobsTest extends AppTest {

    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle(activity);
        return activity;
    }

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + (v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v.getVisibility() != View.VISIBLE ? " [" + v.getVisibility() + "]" : "")
                + (v.hasOnClickListeners() ? " CLICK" : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private void openSection(MainActivity activity, int textRes) throws Exception {
        activity.findViewById(R.id.button_menu).performClick();
        settle(activity);
        View entry = clickableWithText(activity.findViewById(R.id.drawer_list), activity.getString(textRes));
        assertNotNull(entry);
        entry.performClick();
        settle(activity);
    }

    @Test
    public void news() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_news);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
        ListView list = current(activity).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle(activity);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
        openSection(activity, R.string.menu_sales);
        list = current(activity).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        settle(activity);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
    }

    @Test
    public void articles() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_articles);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
        clickableWithText(current(activity).getView(), "Обзоры").performClick();
        settle(activity);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
        clickableWithText(current(activity).getView(), "Обзор смартфона S9").performClick();
        settle(activity);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
        current(activity).getView().findViewById(R.id.btn_like).performClick();
        settle(activity);
        current(activity).getView().findViewById(R.id.btn_favorite).performClick();
        settle(activity);
        clickableWithText(current(activity).getView(), activity.getString(R.string.article_comment_show)).performClick();
        settle(activity);
        dump(current(activity).getView(), "");
    }

    @Test
    public void support() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_support);
        System.out.println("CUR " + current(activity));
        dump(current(activity).getView(), "");
    }
}
