/*
 * Shows either the root list of article categories or the articles of one category, as list rows
 * under an optional promo carousel. The factory methods store the category ID, name and layout
 * type in the fragment arguments, and later steps read everything back from there. doInBackground
 * loads the category menu and/or the articles through the interactors, adds promos from the local
 * database, and returns them as an ArticleContainer. onResult turns that container into rows in
 * showListAdapter. When only an ID was passed, the background step first finds the category in the
 * menu and writes its name and layout type into the arguments.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.interactors.GetSfArticleByCategoriesIdInteractorImpl;
import ru.jalbetor.catalog.interactors.GetSfArticleByCategoryIdInteractor;
import ru.jalbetor.catalog.interactors.GetSfArticleCategoriesInteractor;
import ru.jalbetor.catalog.interactors.GetSfArticleCategoriesInteractorImpl;
import ru.jalbetor.catalog.listitems.ItemLoader;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.listitems.ShowListItemArticlesPromo;
import ru.jalbetor.catalog.listitems.ShowListItemCardArticleRow;
import ru.jalbetor.catalog.listitems.ShowListItemCardDouble;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleCategory;
import ru.jalbetor.catalog.model.sfiles.SfArticlePromo;
import ru.jalbetor.catalog.server.ApiException;
import ru.jalbetor.catalog.utils.ArticleContainer;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentSfArticleCategory extends BaseListFragment<ArticleContainer> {

	private static final String KEY_CATEGORY_ID = "key_category_id";
	private static final String KEY_CATEGORY_NAME = "key_category_name";

	private static final String KEY_LAYOUT_TYPE = "key_layout_type";
	private static final String KEY_PROMO_POS = "key_promo_pos";

	//Переданы только ID категории, без прочей информации
	private static final String KEY_PRELOAD_CAT = "key_preload_cat";

	/**
	 * Makes the screen name go out once per fragment instance, on the first non-empty result.
	 */
	private boolean needSend = true;

	/**
	 * Kept so onSaveInstanceState can read the page the promo carousel is on; it stays null when
	 * there were no promos to show.
	 */
	private ShowListItemArticlesPromo promoBlock = null;
	/**
	 * Page restored from saved state and applied each time onResult rebuilds the promo block.
	 */
	private int promoBlockInitialPage = 0;

	GetSfArticleCategoriesInteractor getSfArticleCategoriesInteractor = new GetSfArticleCategoriesInteractorImpl();
	GetSfArticleByCategoryIdInteractor getSfArticleByCategoryIdInteractor = new GetSfArticleByCategoriesIdInteractorImpl();

	public static FragmentSfArticleCategory create() {
		FragmentSfArticleCategory fragment = new FragmentSfArticleCategory();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The layout type is stored only for an SfArticleCategory; for other cards, isLayoutLines
	 * falls back to "tile" and the grid is used.
	 */
	public static FragmentSfArticleCategory create(CardItem category) {
		FragmentSfArticleCategory fragment = new FragmentSfArticleCategory();
		Bundle args = new Bundle();
		args.putLong(KEY_CATEGORY_ID, category.getId());
		args.putString(KEY_CATEGORY_NAME, category.getText());
		if (category instanceof SfArticleCategory) {
			args.putString(KEY_LAYOUT_TYPE, ((SfArticleCategory)category).getLayoutType());
		}
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets the preload flag, so doInBackground replaces the given name and sets the layout type
	 * from the server menu.
	 */
	public static FragmentSfArticleCategory create(long categoryId, String categoryName) {
		FragmentSfArticleCategory fragment = new FragmentSfArticleCategory();
		Bundle args = new Bundle();
		args.putLong(KEY_CATEGORY_ID, categoryId);
		args.putString(KEY_CATEGORY_NAME, categoryName);
		args.putBoolean(KEY_PRELOAD_CAT, true);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is created here, before any view exists, so onPreload and onResult always
		// have one; onCreateView only attaches it to the ListView.
		showListAdapter = new ShowListAdapter(LayoutInflater.from(getActivity()), null);

		if (savedInstanceState != null) {
			promoBlockInitialPage = savedInstanceState.getInt(KEY_PROMO_POS, 0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setSelectedMenu(-14L);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		if (promoBlock != null) {
			outState.putInt(KEY_PROMO_POS, promoBlock.getCurrentPos());
		}

		super.onSaveInstanceState(outState);
	}

	private static void fillArrayArticles(int articlesInRow, ArrayList<ShowListItem> arInWrapper, CardItem[] items, boolean isSections, boolean isFullScreen, Category header, boolean canLikeSection, boolean useRgbColor) {
		// Rows are the ceiling of items over articlesInRow: 7 items at 3 per row gives 2 + min(1,
		// 1) = 3 rows, and the last row holds item 6 followed by two nulls. An empty array gives
		// zero rows.
		int rows =  items.length / articlesInRow + Math.min(items.length % articlesInRow, 1);
		for (int i = 0; i < rows; i++) {
			CardItem[] data = new CardItem[articlesInRow];
			for (int j = 0; j < articlesInRow; j++) {
				int index = i * articlesInRow + j;
				data[j] = index < items.length ? items[index] : null;
			}

			// The second argument is true for every row except the last one.
			ShowListItemCardDouble card = new ShowListItemCardDouble(isFullScreen, i < rows - 1, isSections, header, canLikeSection, useRgbColor, 67L, data);
			arInWrapper.add(card);
		}
	}

	//TODO дублирование. подумать, как объединить с предыдущим
	private static void fillArrayArticlesRow(int articlesInRow, ArrayList<ShowListItem> arInWrapper, CardItem[] items) {
		// Uses the same chunking as fillArrayArticles, but each chunk becomes a plain row item;
		// onResult calls it with one article per row.
		int rows =  items.length / articlesInRow + Math.min(items.length % articlesInRow, 1);
		for (int i = 0; i < rows; i++) {
			CardItem[] data = new CardItem[articlesInRow];
			for (int j = 0; j < articlesInRow; j++) {
				int index = i * articlesInRow + j;
				data[j] = index < items.length ? items[index] : null;
			}

			ShowListItemCardArticleRow card = new ShowListItemCardArticleRow(data);
			arInWrapper.add(card);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_sf_article_category, parent, false);
		view.setBackgroundColor(Color.WHITE);

		ListView listView = view.findViewById(android.R.id.list);
		listView.setAdapter(showListAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		return view;
	}

	@Override
	protected void onPreload() {

		super.onPreload();

		// When offline, no loader is shown.
		if (!ReceiverConnectivity.getInternetAvailable()) {
			return;
		}

		// Show a loader unless the last item already is one
		Utils.runOnUi(new Runnable() {
			@Override
			public void run() {
				// Leaves the list alone if it already ends with a loader, so repeated preloads do
				// not stack spinners.
				if (showListAdapter.getCount() > 0 && showListAdapter.getItem(showListAdapter.getCount() - 1).getViewType() == ShowListItem.ITEM_LOADER) {
					return;
				}
				ArrayList<ShowListItem> ar = new ArrayList<>();
				ar.add(new ItemLoader());
				showListAdapter.setData(ar, false);
			}
		});
	}

	@Override
	public Object doInBackground(Continuation $completion) throws Exception {
		SfArticleCategory[] menu = null;
		// The menu is needed for the root screen (ID 0) and for resolving a category that was
		// passed by ID only.
		if (isNeedPreloadCat() || getCategoryId() == 0) {
			menu = JavaCoroutineUtils.getFromInteractorOrNull(getSfArticleCategoriesInteractor, $completion);
			if (isNeedPreloadCat()) {
				SfArticleCategory cat = null;
				// An empty menu, or a menu without the requested ID, stops the load with
				// ApiException instead of showing a category with no layout or name.
				if (Utils.isEmpty(menu)) {
					throw new ApiException();
				}
				for (SfArticleCategory tempCat : menu) {
					if (getCategoryId() == tempCat.getId()) {
						cat = tempCat;
						break;
					}
				}
				if (cat == null) {
					throw new ApiException();
				}
				// Written into the arguments because getCategoryName, getTitle and isLayoutLines
				// read only from there.
				getArguments().putString(KEY_LAYOUT_TYPE, cat.getLayoutType());
				getArguments().putString(KEY_CATEGORY_NAME, cat.getText());
				// After resolving, the menu is dropped so the container for a category screen
				// carries articles, not categories.
				menu = null;
			}
		}
		SfArticle[] articles = null;
		// The root screen (ID 0) loads no articles, only the menu.
		if (getCategoryId() != 0) {
			articles = JavaCoroutineUtils.getFromInteractorOrNull(getSfArticleByCategoryIdInteractor, new GetSfArticleByCategoryIdInteractor.Params(getCategoryId()), $completion);
		}
		// Promos come from the local database and are looked up by category ID, including 0 for
		// the root.
		SfArticlePromo[] promos = Database.getInst().getSfArticlesPromos(getCategoryId());
		ArticleContainer articleContainer = new ArticleContainer(menu, articles, promos);

		//Переход из меню в пустую категорию
		if (articleContainer.isEmpty()) {
			Activity activity = getActivity();
			if (activity != null) {
				Utils.runOnUi(new Runnable() {
					@Override
					public void run() {
						activity.onBackPressed();
					}
				});
				return null;
			}
		}

		return articleContainer;
	}

	@Override
	protected void onResult(ArticleContainer result) {

		// Null (after going back) or empty results leave an empty list instead of stale rows.
		if (result == null || result.isEmpty()) {
			showListAdapter.setData(new ArrayList<ShowListItem>(), true);
			return;
		}

		if (needSend) {
			long categoryId = getCategoryId();
			// Example: category 12 is reported as "ArticleCategoryScreen-12".
			if (getCategoryId() == 0) {
				Application.sendScreenName("ArticleCategoriesListScreen");
			} else {
				Application.sendScreenName("ArticleCategoryScreen-" + categoryId);
			}
			needSend = false;
		}

		// Number of columns used for the tile grid.
		int columnCount = Utils.getColumnsInCategory(this, true);

		ArrayList<ShowListItem> ar = new ArrayList<>();

		if (result.promos != null && result.promos.length > 0) {
			promoBlock = new ShowListItemArticlesPromo(result.promos);
			// Restores the saved carousel page on the new promo block.
			promoBlock.setCurrentPos(promoBlockInitialPage);
			ar.add(promoBlock);
		}

		// Categories always use the column grid; articles use one per row when the layout type is
		// "list", otherwise the same grid.
		if (result.isCategories()) {
			fillArrayArticles(columnCount, ar, result.categories, true, true, null, false, false);
		} else if (isLayoutLines()) {
			fillArrayArticlesRow(1, ar, result.articles);
		} else {
			fillArrayArticles(columnCount, ar, result.articles, true, true, null, false, false);
		}

		showListAdapter.setData(ar, true);
		// The title is set after the data, because in the preload case the name is only known once
		// doInBackground has run.
		getActivity().setTitle(getTitle());
	}

	public Long getCategoryId() {
		return getArguments().getLong(KEY_CATEGORY_ID, 0);
	}

	private String getCategoryName() {
		return getArguments().getString(KEY_CATEGORY_NAME);
	}

	private boolean isLayoutLines() {
		// A missing layout type counts as "tile", so only an explicit "list" gives single rows.
		return getArguments().getString(KEY_LAYOUT_TYPE, "tile").equals("list");
	}

	@Override
	protected String getTitle() {
		// The root has no category name, so it uses the parent's title.
		return isRoot() ? super.getTitle() : getCategoryName();
	}

	@Override
	public boolean isRoot() {
		return getCategoryId() == 0;
	}

	private boolean isNeedPreloadCat() {
		return getArguments().getBoolean(KEY_PRELOAD_CAT, false);
	}

	@Override
	public String getFragmentTag() {
		// The tag includes the category ID, so each category gets its own tag; the root is
		// "sf_category_0".
		return "sf_category_" + getCategoryId();
	}

	@Override
	protected int getTitleRes() {
		return R.string.menu_articles;
	}

}
