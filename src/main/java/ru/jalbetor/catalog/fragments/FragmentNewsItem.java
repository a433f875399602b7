/*
 * Shows the detail of one news item or offer as a list of title, validity, image and text rows. A
 * News object passed in the arguments is used directly. When it is absent, doInBackground fetches
 * the full list from the news or offers interactor and picks the entry whose id matches the stored
 * id. The rows are built in doInBackground and handed unchanged to the adapter in onResult, and
 * the title bar shows the headline when the object came with the arguments.
 */
package ru.jalbetor.catalog.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.interactors.GetNewsInteractor;
import ru.jalbetor.catalog.interactors.GetNewsInteractorImpl;
import ru.jalbetor.catalog.interactors.GetOffersInteractor;
import ru.jalbetor.catalog.interactors.GetOffersInteractorImpl;
import ru.jalbetor.catalog.listitems.ItemNewsItem;
import ru.jalbetor.catalog.listitems.ItemSpaceNews;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.model.Content;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.L;

public class FragmentNewsItem extends BaseListFragment<ArrayList<ShowListItem>> {

    private static final String KEY_IS_NEWS = "key_is_news";
    private static final String KEY_NEWS = "key_news";
    private static final String KEY_NEWS_ID = "key_news_id";

    /**
     * news may be null, in which case newsId alone must identify the item; both are stored so the
     * screen can be rebuilt from its arguments.
     */
    public static FragmentNewsItem create(News news, boolean isNews, int newsId) {
        FragmentNewsItem fragment = new FragmentNewsItem();
        Bundle argument = new Bundle();
        argument.putParcelable(KEY_NEWS, news);
        argument.putBoolean(KEY_IS_NEWS, isNews);
        argument.putInt(KEY_NEWS_ID, newsId);
        fragment.setArguments(argument);
        return fragment;
    }


    GetNewsInteractor getNewsInteractor = new GetNewsInteractorImpl();
    GetOffersInteractor getOffersInteractor = new GetOffersInteractorImpl();

    public boolean isNews() {
        return getArguments().getBoolean(KEY_IS_NEWS, true);
    }

    public int getNewsId() {
        // Returns 0 when the key is missing.
        return getArguments().getInt(KEY_NEWS_ID);
    }

    private News getNewsFromArgs() {
        return getArguments().getParcelable(KEY_NEWS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics event names the section and the item id, e.g. "News/42" or "Offers/42".
        Application.sendEvent((isNews() ? "News/" : "Offers/") + getNewsId());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setSelectedMenu(isNews() ? -5L : -6L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_news_item, container, false);
        ((ListView) v.findViewById(android.R.id.list)).setAdapter(showListAdapter);
        return v;
    }

    @Override
    protected String getTitle() {
        // With no News in the arguments the headline is unknown at this point, so the section name
        // is shown instead.
        News news = getNewsFromArgs();
        if (news == null) {
            return isNews() ? getString(R.string.menu_news) : getString(R.string.menu_sales);
        } else {
            return news.headline;
        }
    }

    @Override
    protected void onResult(ArrayList<ShowListItem> result) {
        showListAdapter.setData(result, true);
    }

    @Override
    public Object doInBackground(@NonNull Continuation continuation) throws Exception {
        ArrayList<ShowListItem> showListItems = new ArrayList<>();
        News news = getNewsFromArgs();

        // Fallback path: the fetched list is scanned for the first non-null entry with the
        // matching id. If nothing matches, news stays null and no rows are produced.
        if (news == null) {
            try {
                int newsId = getNewsId();
                News[] allNews = isNews() ? JavaCoroutineUtils.getFromInteractorOrNull(getNewsInteractor, continuation) : JavaCoroutineUtils.getFromInteractorOrNull(getOffersInteractor, continuation);
                for (News newsItem : allNews) {
                    if (newsItem != null && newsItem.id == newsId) {
                        news = newsItem;
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception during the fetch or the scan is logged here. It leaves news null
                // and yields an empty row list instead of a failed load.
                L.e(e);
            }
        }
        if (news != null) {
            // Blank headlines produce no title row. The headline is trimmed directly, so it is
            // expected to be non-null.
            if (!TextUtils.isEmpty(news.headline.trim())) {
                showListItems.add(new ItemNewsItem(news.headline, ItemNewsItem.Type.title, news.showValidity));
            }
            if (news.showValidity && news.hasValidityTime()) {
                // The start date omits the year and the end date includes it, and both use the
                // default locale's month names.
                SimpleDateFormat sdfStart = new SimpleDateFormat("dd MMMM");
                SimpleDateFormat sdfEnd = new SimpleDateFormat("dd MMMM yyyy");
                String startDate = sdfStart.format(new Date(news.getValidityStartTime()));
                String endDate = sdfEnd.format(new Date(news.getValidityEndTime()));
                String validityText = getContext().getString(R.string.validity_text, startDate, endDate);
                showListItems.add(new ItemNewsItem(validityText, ItemNewsItem.Type.validity, news.showValidity));
            }
            if (news.contents != null) {
                for (Content content : news.contents) {
                    // Each content block yields at most one row, chosen by its type. Blocks of
                    // other types are ignored, and blank urls or texts are skipped.
                    if ("image".equals(content.type) && !TextUtils.isEmpty(content.url.trim())) {
                        showListItems.add(new ItemNewsItem(content.url, ItemNewsItem.Type.image, news.showValidity));
                    }
                    if ("text".equals(content.type) && !TextUtils.isEmpty(content.text.trim())) {
                        showListItems.add(new ItemNewsItem(content.text, ItemNewsItem.Type.text, news.showValidity));
                    }
                }
                // The trailing spacer is added whenever the contents list exists, even if every
                // block in it was skipped.
                showListItems.add(new ItemSpaceNews());
            }
        }
        return showListItems;
    }

}
