/*
 * Shows either the news list or the offers list, chosen by a boolean argument stored at creation
 * and reread by isNews on every call. The base list fragment runs doInBackground to fetch a News
 * array from the matching interactor and passes it to onResult. onResult drops expired entries,
 * builds list rows and fills the shared adapter. Tapping a phone-layout row opens the detail
 * screen, and a second loader view is hidden whenever the base class reports a connection error.
 */
package ru.jalbetor.catalog.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.interactors.GetNewsInteractor;
import ru.jalbetor.catalog.interactors.GetNewsInteractorImpl;
import ru.jalbetor.catalog.interactors.GetOffersInteractor;
import ru.jalbetor.catalog.interactors.GetOffersInteractorImpl;
import ru.jalbetor.catalog.listitems.ItemNews;
import ru.jalbetor.catalog.listitems.ItemNewsTablet;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.model.News;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentNews extends BaseListFragment<News[]> {

	/**
	 * Argument key read by isNews; a missing key counts as news.
	 */
	public static final String IS_NEWS_KEY = "key_is_news";
	public View loaderNews2 = null;

	/**
	 * The flag goes into the arguments Bundle so it survives the fragment being recreated by the
	 * system.
	 */
	public static FragmentNews create(boolean isNews) {
		FragmentNews fragmentNews = new FragmentNews();
		Bundle argument = new Bundle();
		argument.putBoolean(IS_NEWS_KEY, isNews);
		fragmentNews.setArguments(argument);
		return fragmentNews;
	}

	GetNewsInteractor getNewsInteractor = new GetNewsInteractorImpl();
	GetOffersInteractor getOffersInteractor = new GetOffersInteractorImpl();

	public boolean isNews() {
		return getArguments().getBoolean(IS_NEWS_KEY, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.sendScreenName(isNews() ? "NewsScreen" : "OffersScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setSelectedMenu(isNews() ? -5L : -6L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_news, container, false);
		ListView listViewNews = v.findViewById(android.R.id.list);
		listViewNews.setAdapter(showListAdapter);
		listViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only ItemNews rows open details; the ItemNewsTablet rows built for landscape
				// tablets are not handled here.
				if (showListAdapter.getItem(position) instanceof ItemNews) {
					ItemNews itemNews = (ItemNews) showListAdapter.getItem(position);
					// Both the News object and its id are passed, so the detail screen can render
					// without fetching the list again.
					Utils.showFragment(FragmentNewsItem.create(itemNews.news, isNews(), itemNews.news.id), (MainActivity) getActivity(), true);
				}
			}
		});

		loaderNews2 = v.findViewById(R.id.loader_news_2);
		// The initial visibility mirrors the current error state, and later changes arrive through
		// setConnectionError.
		loaderNews2.setVisibility(isConnectionError() ? View.GONE : View.VISIBLE);

		View empty = v.findViewById(R.id.loader_news);
		if (Utils.isTablet()) {
			empty.setBackgroundDrawable(new LoaderDrawable(Color.WHITE));

		} else {
			empty.setBackgroundDrawable(new LoaderDrawable());
		}
		// The view with the loader drawable serves as the list's empty view, so it shows until the
		// adapter receives rows.
		listViewNews.setEmptyView(empty);

		return v;
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	protected int getTitleRes() {
		if (isNews()) {
			return R.string.menu_news;
		} else {
			return R.string.menu_sales;
		}
	}

	@Override
	protected void onResult(News[] result) {
		// Null or empty input clears the list, which brings the empty view back.
		if (result == null || result.length == 0) {
			showListAdapter.setData(new ArrayList<ShowListItem>(), true);
			return;
		}

		List<News> notExpiredNewsList = new ArrayList<>();
		List<News> expiredNewsList = new ArrayList<>();
		int countNews = 0;
		for (int i = 0; i < result.length; i++) {
			if (result[i].isExpired()) {
				expiredNewsList.add(result[i]);
			} else {
				notExpiredNewsList.add(result[i]);
				countNews++;
			}
		}

		// News always drops expired entries. Offers drop them only when more than five unexpired
		// ones remain, so 4 valid and 3 expired offers keep all 7.
		if (isNews()) {
			result = notExpiredNewsList.toArray(new News[notExpiredNewsList.size()]);
		} else {
			if (countNews > 5) {
				result = notExpiredNewsList.toArray(new News[notExpiredNewsList.size()]);
			}
		}

		List<ShowListItem> newsList = new ArrayList<>();
		if (Utils.isTablet() && Utils.isLand()) {
			// Rows needed for two items per row, rounded up. For example, 5 items give 2 + 1 = 3
			// rows, and the last row pairs result[4] with null.
			int size = (result.length / 2) + Math.min(result.length % 2, 1);
			for (int i = 0; i < size; i++) {
				newsList.add(new ItemNewsTablet(result[i * 2], (i * 2 + 1 < result.length) ? result[i * 2 + 1] : null, isNews()));
			}
		} else {
			for (News news : result) {
				newsList.add(new ItemNews(news));
			}
		}
		showListAdapter.setData(newsList, true);
	}

	@Override
	public Object doInBackground(@NonNull Continuation continuation) throws Exception {
		return isNews() ? JavaCoroutineUtils.getFromInteractorOrNull(getNewsInteractor, continuation) : JavaCoroutineUtils.getFromInteractorOrNull(getOffersInteractor, continuation);
	}

	@Override
	public void setConnectionError(final boolean connectionError) {
		super.setConnectionError(connectionError);

		// The visibility change is posted to the UI thread because the error flag may be set from
		// the background load.
		Utils.runOnUi(new Runnable() {
			@Override
			public void run() {
				Utils.setVisibility(loaderNews2, connectionError ? View.GONE : View.VISIBLE);
			}
		});

	}
}
