/*
 * Shows the support screen as a list. doInBackground fetches the support answer through an
 * interactor, and onResult turns it into an optional promo header followed by rows of category
 * cards, COLUMN_COUNT cards per row. The rows go to showListAdapter, which onCreateView attaches
 * to the layout's list.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.container.SupportContainer;
import ru.jalbetor.catalog.interactors.GetSupportAnswerInteractor;
import ru.jalbetor.catalog.interactors.GetSupportAnswerInteractorImpl;
import ru.jalbetor.catalog.listitems.ShowListItem;
import ru.jalbetor.catalog.listitems.ShowListItemCardDoubleSupport;
import ru.jalbetor.catalog.listitems.ShowListItemPromo;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.utils.JavaCoroutineUtils;
import ru.jalbetor.catalog.utils.Utils;

/** Экран поддержки */
public class FragmentSupport extends BaseListFragment<SupportContainer> {

    public static FragmentSupport create() {
        return new FragmentSupport();
    }

    GetSupportAnswerInteractor getSupportAnswerInteractor = new GetSupportAnswerInteractorImpl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_support, container, false);
        ((ListView) v.findViewById(android.R.id.list)).setAdapter(showListAdapter);

        return v;
    }

    // ========================================================================

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The title is set on every resume, and only while attached to an activity.
        if (activity != null) activity.setTitle(getString(R.string.title_support));
    }

    // ========================================================================

    @Override
    public Object doInBackground(Continuation continuation) throws Exception {
        SupportContainer result = new SupportContainer();

        // A failed fetch leaves supportAnswer null, and onResult then shows only what the null
        // checks allow, which can be an empty list.
        result.supportAnswer = JavaCoroutineUtils.getFromInteractorOrNull(getSupportAnswerInteractor, continuation);

        return result;
    }

    @Override
    protected void onResult(SupportContainer cat) {
        ArrayList<ShowListItem> list = new ArrayList<>();

        // promo header
        if (cat != null && cat.supportAnswer != null && !Utils.isEmpty(cat.supportAnswer.promos)) {
            list.add(new ShowListItemPromo(cat.supportAnswer.promos));
        }

        // The number of cards per row comes from Utils for this fragment.
        final int COLUMN_COUNT = Utils.getColumnsInCategory(FragmentSupport.this, true);

        if (cat != null && cat.supportAnswer != null && !Utils.isEmpty(cat.supportAnswer.categories)) {
            // нужное кол-во строк
            int rows = cat.supportAnswer.categories.length / COLUMN_COUNT + Math.min(cat.supportAnswer.categories.length % COLUMN_COUNT, 1);
            for (int r = 0; r < rows; r++) {
                CardItem[] items = new CardItem[COLUMN_COUNT];
                for (int c = 0; c < COLUMN_COUNT; c++) {
                    int index = r * COLUMN_COUNT + c;
                    // Slots past the last category are null. In the example, the second row holds
                    // categories 3 and 4 and then null.
                    items[c] = index < cat.supportAnswer.categories.length ? cat.supportAnswer.categories[index] : null;
                }
                // The flag is true for every row except the last, and each row also gets the
                // answer's info.
                list.add(new ShowListItemCardDoubleSupport((r < rows - 1), cat.supportAnswer.info, items));
            }
        }

        showListAdapter.setData(list, true);
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
