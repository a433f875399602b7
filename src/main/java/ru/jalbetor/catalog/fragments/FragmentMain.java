/*
 * Builds the catalog home screen: a list fragment that asks a Koin-provided view model to load a
 * MainScreenAnswer, then turns that answer into rows for one or two ListViews. onCreate makes both
 * adapters before onCreateView binds them. onViewCreated subscribes to the view model's state and
 * starts the load, and each emitted state goes through onResult. When the layout has a right-hand
 * list, new products and articles go there and categories become a three-column grid; otherwise
 * every section stacks in one list and categories become a horizontal strip.
 */
package ru.jalbetor.catalog.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.coroutines.Continuation;

import org.koin.android.compat.ViewModelCompat;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.listitems.ItemArticleMain;
import ru.jalbetor.catalog.listitems.ItemHorizontalScroll;
import ru.jalbetor.catalog.listitems.ItemTextDivider;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.listitems.ShowListItemCardDouble;
import ru.jalbetor.catalog.listitems.ShowListItemPromo;
import ru.jalbetor.catalog.main.MainViewModel;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.MainScreenAnswer;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentMain extends BaseListFragment<MainScreenAnswer> {

    public static BaseFragment create()
    {
        return create(0);
    }
    /**
     * Only a nonzero fragmentBack is stored under "key_fragment_back", so the no-argument create
     * yields an empty argument bundle.
     */
    public static BaseFragment create(int fragmentBack)
    {
        Bundle args =  new Bundle();
        if ( fragmentBack!=0 ) args.putInt("key_fragment_back", fragmentBack);
        BaseFragment frag =  new FragmentMain();
        frag.setArguments(args);
        return frag;
    }

    public static void fillArray(int colsNum, ArrayList<ShowListItem> il, CardItem[] cards, boolean priceL, boolean priceS, boolean groups, boolean badge) {
        fillArray(colsNum, il, cards, priceL, priceS, null, groups, badge);
    }

    // Splits the cards into rows of colsNum items; the last row is padded with nulls
    public static void fillArray(int colsNum, ArrayList<ShowListItem> il, CardItem[] cards, boolean priceL, boolean priceS, Category category, boolean groups, boolean badge) {
        // Ceiling division: 7 cards in 3 columns gives 2 + min(1, 1) = 3 rows, while 6 cards gives
        // 2 + 0 = 2; an empty array gives no rows, and a colsNum of zero throws
        // ArithmeticException.
        final int size = cards.length / colsNum + Math.min(cards.length % colsNum, 1);
        for(int i=0; i<size; i++) {
            CardItem[] cc = new CardItem[colsNum];
            for (int k = 0; k < colsNum; k++) {
                int idx = i*colsNum + k;
                cc[k] = idx<cards.length ? cards[idx] : null;
            }
            // Each row becomes one item carrying the same flags; with 7 cards and 3 columns the
            // third row holds [card 6, null, null].
            il.add(new ShowListItemCardDouble(priceS, false, false, priceL, category, groups, badge, 0L, cc));
        }
    }

    private ShowListAdapter showListAdapterL;
    private ShowListAdapter showListAdapterR;
    private ListView listViewR = null;
    /**
     * Resolved through Koin's compat helper, so the view model is first obtained on getValue in
     * onViewCreated or reload.
     */
    private final Lazy<MainViewModel> viewModelLazy = ViewModelCompat.viewModel(this, MainViewModel.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are built here rather than in onCreateView, so they survive view recreation;
        // the right adapter exists even when the layout has no right list.
        showListAdapterL = new ShowListAdapter(LayoutInflater.from(getActivity()), null);
        showListAdapterR = new ShowListAdapter(LayoutInflater.from(getActivity()), null);
    }

    @Override
    public void onClickPanelErrorReload() {
        // Only redraws the left list from its current data; no new load is started.
        showListAdapterL.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Application.sendScreenName("MainScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Skipped when the fragment is detached and getActivity returns null.
        if( activity!=null ) activity.setSelectedMenu(-19L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_main, container, false);
        v.setBackgroundColor(Color.WHITE);

        ListView lv = v.findViewById(android.R.id.list);
        lv.setAdapter(showListAdapterL);
        lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Present only in the two-column layout
        listViewR = v.findViewById(R.id.list_right);
        // listViewR is reassigned on every view creation, and onResult picks the one- or two-list
        // arrangement from it.
        if( listViewR!=null ) {
            listViewR.setAdapter(showListAdapterR);
            listViewR.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        return v;
    }

    /**
     * Loading goes through the view model instead, so this hook does no work.
     */
    @Override
    public Object doInBackground(Continuation continuation) throws Exception { return null; }

    @Override
    protected void onResult(MainScreenAnswer answer) {
        if(answer==null) return;

        ArrayList<ShowListItem> il = new ArrayList<ShowListItem>();
        // With a single list, il2 aliases il, so products and articles append after the promo and
        // categories in the same list.
        ArrayList<ShowListItem> il2 = listViewR==null ? il : new ArrayList<ShowListItem>();

        if( !Utils.isEmpty(answer.mainPromo) ) {
            il.add(new ShowListItemPromo(answer.mainPromo));
        }

        if( !Utils.isEmpty(answer.categories) ) {
            if( listViewR==null ) {
                il.add(new ItemTextDivider(R.string.menu_catalog));
                il.add(new ItemHorizontalScroll(answer.categories, ItemHorizontalScroll.Type.CATEGORY));
            } else {
                il.add(new ItemTextDivider(R.string.menu_catalog));
                // Arguments set priceS true and the remaining flags false, with no category.
                fillArray(3, il, answer.categories, false, true, false, false);
            }
        }

        if( !Utils.isEmpty(answer.newProducts) ) {
            il2.add(new ItemTextDivider(R.string.main_screen_newitems));
            il2.add(new ItemHorizontalScroll(answer.newProducts, ItemHorizontalScroll.Type.PRODUCT));
        }

        if( !Utils.isEmpty(answer.articles) ) {
            il2.add(new ItemTextDivider(R.string.menu_articles));
            for(int i=0; i<answer.articles.length; i++) {
                il2.add(new ItemArticleMain(answer.articles[i], null));
            }
        }

        // In the single-list case il already holds every section, so only the left adapter needs
        // data.
        showListAdapterL.setData(il, false);
        if( listViewR!=null ) showListAdapterR.setData(il2, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is bound to the view's lifecycle, so it stops with the view; a null content
        // reaches onResult and is ignored there.
        viewModelLazy.getValue().getMainState().observe(getViewLifecycleOwner(), mainStateState -> onResult(mainStateState.getContent()));
        viewModelLazy.getValue().load();
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Linear interpolation used as the error panel's maximum height: fraction 0.5 from 0 to
        // 200 gives 100; the cast truncates toward zero.
        int mMax = (int) (startValue + fraction * (endValue - startValue));
        if( panelErrorInternet!=null ) {
            panelErrorInternet.setMaxH(mMax);
            panelErrorInternet.requestLayout();
        }
        return mMax;
    }

    @Override
    public void reload() {
        super.reload();
        // The base reload runs first; the new result arrives through the observer registered in
        // onViewCreated.
        viewModelLazy.getValue().load();
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public String getFragmentTag() {
        return "main_screen";
    }

    @Override
    protected String getTitle() {
        return null;
    }
}
