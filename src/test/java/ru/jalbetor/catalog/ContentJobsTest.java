/*
 * Runs MainActivity through search, news and sales, articles and support, and checks which
 * fragment each tap opens and what server content it shows. Most steps go through tap, which waits
 * for a row with the text, clicks either the matching view or the row through the list, and then
 * settles. Screens that MainActivity starts as activities are built by hand from the started
 * intent. The article test also drives the page's WebView client directly, since Robolectric
 * records loaded HTML without rendering it.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.jalbetor.catalog.commons.BrowserActivity;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.SupportFaqActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.FragmentNewsItem;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.fragments.FragmentSupportFaq;
import ru.jalbetor.catalog.fragments.FragmentSupportFindAnswer;
import ru.jalbetor.catalog.server.Requester;

/** Search, news and offers, articles, support. */
public class ContentJobsTest extends AppTest {

    @Test
    public void searchGroupsResultsAndOpensProduct() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.button_search).performClick();
        settle(activity);
        View search = activity.findViewById(R.id.search_fragment_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        EditText input = search.findViewById(R.id.search_input);
        // A query with no match in the data shows the empty panel instead of a list.
        input.setText("холодильник");
        View empty = search.findViewById(R.id.empty_search_panel);
        await(activity, () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        input.setText("смартфон");
        ListView list = search.findViewById(android.R.id.list);
        // Results are grouped, so the category header "Смартфоны" appears above the matching
        // products.
        await(activity, () -> shows(list, "Смартфоны"));
        assertTrue(shows(list, "Смартфоны"));
        // Clearing the query empties the result list completely.
        input.setText("");
        await(activity, () -> list.getCount() == 0);
        assertEquals(0, list.getCount());

        input.setText("смартфон");
        // settle lets the new results lay out before a product row is looked for.
        settle(activity);
        tap(activity, list, "Смартфон S9");
        assertTrue(current(activity) instanceof FragmentProductInfo);
        // Opening the product hides the search view by setting its alpha to zero, not by changing
        // its visibility.
        assertEquals(0f, search.getAlpha(), 0f);
    }

    @Test
    public void newsAndOffersOpenTheirItems() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_news);
        tap(activity, list(activity), "Новая линейка смартфонов");
        assertTrue(current(activity) instanceof FragmentNewsItem);
        await(activity, () -> shows(list(activity), "Складной Z3 можно оформить по предзаказу."));
        assertTrue(shows(list(activity), "Складной Z3 можно оформить по предзаказу."));
        // A news item has no validity view at all, while the sales item below shows one.
        assertEquals(null, list(activity).findViewById(R.id.text_validity));

        openSection(activity, R.string.menu_sales);
        tap(activity, list(activity), "Телевизор в подарок");
        assertTrue(current(activity) instanceof FragmentNewsItem);
        await(activity, () -> shows(list(activity), "Количество подарков ограничено."));
        assertTrue(list(activity).findViewById(R.id.text_validity).isShown());
        assertTrue(shows(list(activity), "Количество подарков ограничено."));
    }

    @Test
    public void articleLikeFavouriteAndCommentPages() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_articles);
        tap(activity, list(activity), "Советы");
        tap(activity, list(activity), "Как продлить работу аккумулятора");
        assertTrue(current(activity) instanceof FragmentSfArticleItem);
        View page = current(activity).getView();
        WebView content = page.findViewById(R.id.web_view);
        await(activity, () -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        // Like count on the server before the tap, so the test can check that it rises by exactly
        // one.
        int likes = Requester.getSfArticleById(3).likes;

        page.findViewById(R.id.btn_like).performClick();
        await(activity, () -> Database.getInst().isSfArticleLiked(3)); // set once the server has the like
        assertTrue(Database.getInst().isSfArticleLiked(3));
        assertEquals(likes + 1, Requester.getSfArticleById(3).likes);

        page.findViewById(R.id.btn_favorite).performClick(); // the row is drawn anew with the new state
        await(activity, () -> activity.getString(R.string.in_fav_sf).contentEquals(((TextView) page.findViewById(R.id.btn_favorite)).getText()));
        assertTrue(Database.getInst().getSfArticlesFavouriteCache().contains(3L));
        assertEquals(activity.getString(R.string.in_fav_sf), ((TextView) page.findViewById(R.id.btn_favorite)).getText());

        clickableWithText(page, activity.getString(R.string.article_comment_show)).performClick();
        await(activity, () -> shows(page, "Хорошо бы ещё про зарядку ночью."));
        assertTrue(shows(page, "Хорошо бы ещё про зарядку ночью."));
        // Before more is tapped, only the first comment is shown.
        assertFalse(shows(page, "Коротко и по делу."));
        View more = clickableWithText(page, activity.getString(R.string.article_comment_more));
        more.performClick();
        await(activity, () -> shows(page, "Коротко и по делу."));
        assertTrue(shows(page, "Коротко и по делу."));
        // The more button hides once every comment is shown.
        assertFalse(more.isShown());

        // The article HTML holds an in-app link; the test calls the client's
        // shouldOverrideUrlLoading with that URL itself, because the page is never rendered.
        String link = "<a href=\"article:1\">Обзор смартфона S9</a>";
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains(link));
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "article:1");
        await(activity, () -> shows(current(activity).getView(), "Обзор смартфона S9"));
        // The link opens article 1 in a page of the same fragment type.
        assertEquals(1, ((FragmentSfArticleItem) current(activity)).getArticleId());
        assertTrue(shows(current(activity).getView(), "Обзор смартфона S9"));
    }

    @Test
    public void supportFaqSearchContactsAndWebPage() throws Exception {
        MainActivity activity = start();
        openSection(activity, R.string.menu_support);
        tap(activity, list(activity), "Телевизоры и смартфоны");
        assertTrue(current(activity) instanceof FragmentSupportFaq);

        tap(activity, list(activity), "Как обновить прошивку");
        // A FAQ row starts BrowserActivity; its web view is the first child of main_container, and
        // the URL it loaded ends with the question's path.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.main_container)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/faq/1002/"));

        tap(activity, list(activity), activity.getString(R.string.support_more));
        Intent more = shadowOf(activity).getNextStartedActivity();
        SupportFaqActivity faq = Robolectric.buildActivity(SupportFaqActivity.class, more).setup().get();
        ((EditText) faq.findViewById(R.id.search)).setText("ПРОШИВ");
        // The upper-case stem still finds "Как обновить прошивку", so the search ignores case,
        // while an unrelated question drops out.
        ListView found = faq.findViewById(android.R.id.list);
        await(faq, () -> shows(found, "Как обновить прошивку") && !shows(found, "Телевизор не включается"));
        assertTrue(shows(found, "Как обновить прошивку"));
        assertFalse(shows(found, "Телевизор не включается"));

        tap(activity, list(activity), activity.getString(R.string.support_button_find_answer));
        assertTrue(current(activity) instanceof FragmentSupportFindAnswer);
        tap(activity, list(activity), activity.getString(R.string.support_find_answer_chat_text));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // The chat row starts BrowserActivity with the chat address passed in the KEY_URL extra.
        assertEquals("https://catalog.example/chat", chat.getStringExtra(BrowserActivity.KEY_URL));
    }

    private static ListView list(MainActivity activity) {
        return current(activity).getView().findViewById(android.R.id.list);
    }

    /** Waits until the list, scrolled row by row, shows the text, and taps its row (its own listener, else the list's). */
    private static void tap(Activity activity, ListView list, String text) throws Exception {
        // The wait ends once rowShowing finds the row; assertNotNull then fails with the text as
        // its message if the wait ran out instead.
        await(activity, () -> rowShowing(list, text) != null);
        View row = rowShowing(list, text);
        assertNotNull(text, row);
        View clickable = clickableWithText(row, text);
        // A view in the row with its own click handling is preferred; otherwise the list's item
        // click runs, using the row's position.
        if (clickable != null) {
            clickable.performClick();
        } else {
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        // settle lets the screen that the tap opened attach before the caller checks it.
        settle(activity);
    }
}
