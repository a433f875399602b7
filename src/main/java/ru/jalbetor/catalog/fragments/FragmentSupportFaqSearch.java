/*
 * Shows a list of FAQ articles passed in the arguments and filters them by title as the user
 * types. onCreate copies the articles into mArticles, and onViewCreated shows them all. The text
 * watcher then rebuilds the list on every edit: queries of up to two characters show everything,
 * and longer ones keep titles containing the query regardless of case. The search field cannot
 * take focus until it is touched, and its hint shows only while it is unfocused and empty. Each
 * row opens its article page in BrowserActivity through ClickListener.
 */
package ru.jalbetor.catalog.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.BrowserActivity;
import ru.jalbetor.catalog.listitems.support.ItemDivider;
import ru.jalbetor.catalog.listitems.support.ItemFAQSearch;
import ru.jalbetor.catalog.listitems.support.SupportListItem;
import ru.jalbetor.catalog.model.support.Article;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentSupportFaqSearch extends BaseListFragment {

    private EditText mSearch;
    private TextView mSearchHint;
    /**
     * Null when the arguments are missing or hold no articles; then the watcher returns early and
     * the list stays empty.
     */
    private Article[] mArticles;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchWord = s.toString();
            if (mArticles == null) {
                return;
            }
            // Short queries restore the full list. "ab" (length 2) shows every article; "abc"
            // switches to filtering.
            if (s.length() <= 2) {
                List<SupportListItem> items1 = new ArrayList<SupportListItem>();
                for (int i = 0; i < mArticles.length; i++) {
                    ItemFAQSearch article = new ItemFAQSearch(mArticles[i], null);
                    article.setOnClickListener(new ClickListener(mArticles[i]));
                    items1.add(article);
                    items1.add(new ItemDivider());
                }
                showListAdapter.setData(items1, false);
                return;
            }
            List<Article> list = new ArrayList<Article>();
            for (Article article:mArticles) {
                // Both sides are lowercased, so "Abc" matches a title such as "ABCD settings".
                if (article.title.toLowerCase().contains(searchWord.toLowerCase())) {
                    list.add(article);
                }
            }
            List<SupportListItem> items1 = new ArrayList<SupportListItem>();
            for (int i = 0; i < list.size(); i++) {
                ItemFAQSearch article = new ItemFAQSearch(list.get(i), null);
                article.setOnClickListener(new ClickListener(list.get(i)));
                items1.add(article);
                items1.add(new ItemDivider());
            }
            // Only this branch clears the adapter before setting new data.
            showListAdapter.clearData();
            showListAdapter.setData(items1,false);
        }
    };

    public FragmentSupportFaqSearch() {
    }

    public static FragmentSupportFaqSearch create(Article[] articles) {
        FragmentSupportFaqSearch fragment = new FragmentSupportFaqSearch();
        Bundle bundle = new Bundle();
        // A null array may be stored; onCreate then leaves mArticles null.
        bundle.putParcelableArray("key_articles", articles);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        Parcelable[] articles = args.getParcelableArray("key_articles");
        if (Utils.isEmpty(articles)) {
            return;
        }
        mArticles = new Article[articles.length];
        // The array comes back typed Parcelable[], so each element is cast into a new Article[].
        for (int i = 0; i < articles.length; i++) {
            mArticles[i] = (Article) articles[i];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fr_support_faq_more, container, false);

        mSearch = root.findViewById(R.id.search);
        // The field starts unfocusable so it does not grab focus when the screen opens.
        mSearch.setFocusable(false);
        mSearch.setFocusableInTouchMode(false);
        mSearch.clearFocus();
        mSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearch.setFocusable(true);
                mSearch.setFocusableInTouchMode(true);
                // Returning false lets the EditText handle the touch itself, so it takes focus on
                // this tap now that focus is allowed.
                return false;
            }
        });
        mSearchHint = root.findViewById(R.id.search_hint);
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint hides while the field has focus; on losing focus it returns only if the
                // field is empty.
                if (!(v instanceof EditText)) {
                    return;
                }
                if (hasFocus) {
                    mSearchHint.setVisibility(View.GONE);
                    return;
                }
                int textSize = ((EditText) v).getText().toString().length();
                mSearchHint.setVisibility(textSize == 0 ? View.VISIBLE : View.GONE);
            }
        });
        mSearch.addTextChangedListener(mTextWatcher);

        ListView list = root.findViewById(android.R.id.list);
        list.setAdapter(showListAdapter);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // No articles means no initial rows, matching the watcher's early return.
        if (Utils.isEmpty(mArticles)) {
            return;
        }

        List<SupportListItem> items = new ArrayList<SupportListItem>();
        for (int i = 0; i < mArticles.length; i++) {
            ItemFAQSearch article = new ItemFAQSearch(mArticles[i], null);
            article.setOnClickListener(new ClickListener(mArticles[i]));
            items.add(article);
            items.add(new ItemDivider());
        }
        showListAdapter.setData(items, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.title_faq));
    }

    /**
     * Binds one article to its row; a click builds the FAQ URL from seqId and opens it in
     * BrowserActivity under the FAQ title.
     */
    private class ClickListener implements View.OnClickListener {

        private final Article article;

        public ClickListener(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(View v) {
            String  url = "http://www.samsung.com/ru/support/skp/faq/" + article.seqId + "/";
            Intent intent = BrowserActivity.create(v.getContext(), url, getString(R.string.title_faq));
            Utils.showActivity(getActivity(), intent);
        }
    }
}
