package ru.jalbetor.catalog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.base.BaseCoroutinesFragment;
import ru.jalbetor.catalog.commons.DataFacade;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.favorite.FavoriteFragment;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.menu.AbsMenuItem;
import ru.jalbetor.catalog.menu.MenuAdapter;
import ru.jalbetor.catalog.menu.MenuDivider;
import ru.jalbetor.catalog.menu.MenuStandard;
import ru.jalbetor.catalog.menu.MenuTopCategory;
import ru.jalbetor.catalog.menu.MiniMenuStandard;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

/**
 * The sections menu: the drawer on phones (drawer_list), plus the narrow menu on tablets
 * (mini_menu). A tapped entry opens its section and closes the menu; the current section is
 * highlighted (MenuAdapter.selectedId).
 */
public class FragmentMenu extends BaseCoroutinesFragment<Category> implements AbsMenuItem.OnMenuItemClicked {

    /**
     * The ids the screens pass to MainActivity.setSelectedMenu. Notifications and the catalog
     * download set none themselves, so the menu sets theirs when it opens them.
     */
    private static final long ID_MAIN = -19L;
    private static final long ID_CATALOG = -1L;
    private static final long ID_FAVOURITES = -2L;
    private static final long ID_NOTIFICATIONS = -3L;
    private static final long ID_NEWS = -5L;
    private static final long ID_SALES = -6L;
    private static final long ID_SUPPORT = -9L;
    private static final long ID_ARTICLES = -14L;
    private static final long ID_DOWNLOAD = -20L;

    private ListView listView;
    private MenuAdapter menuAdapter;
    private MenuAdapter miniMenuAdapter;

    /** Top catalog categories, shown under the catalog entry once loaded. */
    private Category[] topCategories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setBackgroundResource(R.color.background_color);
        listView.setDivider(null);
        menuAdapter = new MenuAdapter(inflater, createItems());
        listView.setAdapter(menuAdapter);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        executeLoad();
    }

    /**
     * The mini menu (tablets only) is a sibling view laid out after this fragment, so it is found
     * here rather than while the fragment's own view is created.
     */
    @Override
    public void onStart() {
        super.onStart();
        ListView miniMenu = requireActivity().findViewById(R.id.mini_menu);
        if (miniMenu != null && miniMenuAdapter == null) {
            miniMenuAdapter = new MenuAdapter(getLayoutInflater(), createMiniItems());
            miniMenu.setAdapter(miniMenuAdapter);
        }
    }

    /** Called by MainActivity when the menu has opened. */
    public void openedMenu() {
        // Categories that failed to load (for example offline at start) are asked for again.
        if (topCategories == null) {
            executeLoad();
        }
        menuAdapter.notifyDataSetChanged();
    }

    /** Called by MainActivity when the menu has closed: the next opening starts at the top. */
    public void closedMenu() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {
        // -1 is the catalog root; its sub-categories are the top categories.
        return DataFacade.getCategoryByIdThrowable(-1L);
    }

    @Override
    protected void onResult(Category result) {
        if (result == null || getView() == null) {
            return;
        }
        topCategories = result.subCategories;
        menuAdapter.setData(createItems(), false);
        if (miniMenuAdapter != null) {
            miniMenuAdapter.setData(createMiniItems(), false);
        }
    }

    @Override
    protected void onFailure(Throwable e) {
        L.e(e);
    }

    private List<ShowListItem> createItems() {
        List<ShowListItem> items = new ArrayList<>();
        items.add(new MenuStandard(ID_MAIN, R.drawable.ic_menu_main, R.string.menu_main, this, 0, null));
        items.add(new MenuStandard(ID_CATALOG, R.drawable.ic_menu_catalog, R.string.menu_catalog, this, 0, null));
        if (topCategories != null) {
            for (Category category : topCategories) {
                items.add(new MenuTopCategory(category, this));
            }
        }
        items.add(new MenuDivider(MenuDivider.DIVIDER_TYPE_NEW_MENU));
        items.add(new MenuStandard(ID_NEWS, R.drawable.ic_menu_news, R.string.menu_news, this, 0, null));
        items.add(new MenuStandard(ID_SALES, R.drawable.ic_menu_sales, R.string.menu_sales, this, 0, null));
        items.add(new MenuStandard(ID_FAVOURITES, R.drawable.ic_menu_favourites, R.string.favourites, this, 0, null));
        items.add(new MenuStandard(ID_ARTICLES, R.drawable.ic_menu_articles, R.string.menu_articles, this, 0, null));
        items.add(new MenuStandard(ID_SUPPORT, R.drawable.ic_menu_support, R.string.menu_support, this, 0, null));
        items.add(new MenuDivider(MenuDivider.DIVIDER_TYPE_NEW_MENU));
        items.add(new MenuStandard(ID_NOTIFICATIONS, R.drawable.ic_menu_notifications, R.string.menu_notification, this, 0, null));
        items.add(new MenuStandard(ID_DOWNLOAD, R.drawable.ic_menu_download, R.string.menu_download, this, 0, null));
        return items;
    }

    /** The same entries as icons only, for the narrow tablet menu. */
    private List<ShowListItem> createMiniItems() {
        List<ShowListItem> items = new ArrayList<>();
        items.add(new MiniMenuStandard(ID_MAIN, R.drawable.ic_menu_main, null, this));
        items.add(new MiniMenuStandard(ID_CATALOG, R.drawable.ic_menu_catalog, null, this));
        if (topCategories != null) {
            for (Category category : topCategories) {
                // The category's own icon is loaded from its URL.
                items.add(new MiniMenuStandard(category.id, R.color.background_color, category, this));
            }
        }
        items.add(new MiniMenuStandard(ID_NEWS, R.drawable.ic_menu_news, null, this));
        items.add(new MiniMenuStandard(ID_SALES, R.drawable.ic_menu_sales, null, this));
        items.add(new MiniMenuStandard(ID_FAVOURITES, R.drawable.ic_menu_favourites, null, this));
        items.add(new MiniMenuStandard(ID_ARTICLES, R.drawable.ic_menu_articles, null, this));
        items.add(new MiniMenuStandard(ID_SUPPORT, R.drawable.ic_menu_support, null, this));
        items.add(new MiniMenuStandard(ID_NOTIFICATIONS, R.drawable.ic_menu_notifications, null, this));
        items.add(new MiniMenuStandard(ID_DOWNLOAD, R.drawable.ic_menu_download, null, this));
        return items;
    }

    @Override
    public void onMenuItemClicked(long id, AbsMenuItem item, Object object) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        BaseFragment fragment;
        if (object instanceof Category) {
            Category category = (Category) object;
            // Opened as a root: Back then leads to the parent category, not to the previous screen.
            fragment = FragmentCategory.create(category.id, category.title, true);
        } else if (id == ID_MAIN) {
            fragment = FragmentMain.create();
        } else if (id == ID_CATALOG) {
            fragment = FragmentCategory.create(-1L, getString(R.string.menu_catalog));
        } else if (id == ID_NEWS || id == ID_SALES) {
            fragment = FragmentNews.create(id == ID_NEWS);
        } else if (id == ID_FAVOURITES) {
            fragment = FavoriteFragment.Companion.create(ID_FAVOURITES, getString(R.string.favourites), true);
        } else if (id == ID_ARTICLES) {
            fragment = FragmentSfArticleCategory.create();
        } else if (id == ID_SUPPORT) {
            fragment = FragmentSupport.create();
        } else if (id == ID_NOTIFICATIONS) {
            fragment = FragmentNotifications.create();
        } else {
            fragment = FragmentLoadCatalog.create();
        }
        activity.setSelectedMenu(id);
        Utils.showFragment(fragment, activity, true);
        activity.closeMenu();
    }
}
