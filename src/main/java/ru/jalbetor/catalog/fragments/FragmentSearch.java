/*
 * Runs a live product search as the user types or speaks a query, showing results in a list. Text
 * changes are debounced for 300 ms on the main thread. They then go to SearchViewModel.load() and
 * into a query set kept for statistics. Results come back through LiveData observed in
 * onViewCreated and reach onResult(), which shows only those matching the latest query. In onStop
 * the collected queries are sent as analytics events and the set is cleared. compare() orders
 * products by display name length.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.koin.android.compat.ViewModelCompat;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.listitems.ShowListAdapter;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.search.SearchViewModel;
import ru.jalbetor.catalog.utils.SearchResult;
import ru.jalbetor.catalog.utils.Utils;

public class FragmentSearch extends BaseListFragment<SearchResult> implements TextWatcher, Comparator<Product> {
    /**
     * Main-looper handler used for debouncing. runnable is the search still waiting to run.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable runnable = null;
    /**
     * Keeps only the longest form of each typed prefix chain. For example, {"ph"} plus "pho"
     * becomes {"pho"}, and a later "ph" is not added because "pho" already starts with it.
     */
    private Set<String> searchSet = new HashSet<>();
    private String currentQuery = "";
    private View emptyView, clearButton, loaderCatalog = null, voiceButton;
    private ShowListAdapter showListAdapter;

    private SearchResult searchResult;
    private EditText searchInput;

    private void putSearchStringToStat(String query) {
        boolean mustPut = true;
        for (Iterator<String> iterator = searchSet.iterator(); iterator.hasNext(); ) {
            String item = iterator.next();
            // Removes stored shorter prefixes of the new query, but never an equal entry.
            if (query.startsWith(item) && !query.equals(item)) {
                iterator.remove();
            }
            // Also true for an equal entry or an empty query, so duplicates and "" are skipped
            // whenever the set is non-empty.
            if (item.startsWith(query)) {
                mustPut = false;
            }
        }
        if (mustPut) searchSet.add(query);
    }

    /**
     * Koin resolves the view model on the first getValue(), with this fragment as its owner.
     */
    private final Lazy<SearchViewModel> viewModelLazy = ViewModelCompat.viewModel(this, SearchViewModel.class);


    @Override
    public void onResume() {
        super.onResume();
        if (searchInput != null) {
            showKeyBoard(searchInput);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Created in onCreate so the same adapter and its data outlive view recreation.
        showListAdapter = new ShowListAdapter(layoutInflater, new ArrayList<>());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr_search, container, false);
        loaderCatalog = view.findViewById(R.id.loader_catalog);
        loaderCatalog.setBackgroundDrawable(new LoaderDrawable());

        emptyView = view.findViewById(R.id.empty_search_panel);
        clearButton = view.findViewById(R.id.clear_search);
        voiceButton = view.findViewById(R.id.voice_search);
        ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(showListAdapter);
        searchInput = view.findViewById(R.id.search_input);
        // The text is restored before the TextWatcher is attached, so restoring it does not start
        // a search. The cursor is placed at the end.
        if (searchResult != null && searchResult.query != null) {
            searchInput.setText(searchResult.query);
            searchInput.setSelection(searchResult.query.length());
        }
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(new SearchActionListener(searchInput));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes the keyboard only when the user starts a touch scroll, not on flings.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeKeyboard(searchInput);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        emptyView.setOnClickListener(v -> closeKeyboard(searchInput));
        // Acts only when the view's context is MainActivity.
        view.findViewById(R.id.close_search).setOnClickListener(v -> {
            if (v.getContext() instanceof MainActivity) {
                ((MainActivity) v.getContext()).closeSearchFragment();
                searchInput.setText("");
                showListAdapter.clearData();
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(v -> {
            // Setting null fires afterTextChanged with empty text, so load("") still runs after
            // the delay.
            searchInput.setText(null);
            showListAdapter.clearData();
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        });
        voiceButton.setOnClickListener(v -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            startActivityForResult(intent, MainActivity.REQUEST_CODE_VOICE_RECOGNIZER);
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.REQUEST_CODE_VOICE_RECOGNIZER) {
            if (resultCode == Activity.RESULT_OK) {
                // The first entry is the recognizer's best match. Setting it triggers the
                // debounced search, and the search action then closes the keyboard through
                // SearchActionListener.
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && results.size() > 0) {
                    searchInput.setText(results.get(0));
                    searchInput.setSelection(results.get(0).length());
                    searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                }
            }
        }
    }

    public void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each non-empty pruned query is reported twice, through sendEvent and sendSearchTerms.
        // The set is cleared afterwards so a later stop does not resend it.
        for (String searchStr : searchSet) {
            if (!TextUtils.isEmpty(searchStr)) {
                Application.sendEvent("gavirt/search-query/" + searchStr);
                Application.sendSearchTerms(searchStr);
            }
        }
        searchSet.clear();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the clear button while there is text and the voice button when the field is empty.
        if (s.length() > 0) {
            voiceButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Every edit cancels the pending search and reschedules it. Typing "t" then "v" within 300
        // ms loads only "tv". The lambda reads the Editable when it runs, so it sees the text at
        // that moment.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        runnable = () -> {
            // currentQuery changes when the load starts, and onResult compares against it.
            currentQuery = s.toString();
            viewModelLazy.getValue().load(currentQuery);
            putSearchStringToStat(currentQuery);
        };
        handler.postDelayed(runnable, 300);
    }

    @Override
    public int compare(Product lhs, Product rhs) {
        // A null product or name counts as length 0. "TV" (2) against "Phone" (5) returns -1, so
        // shorter names sort first.
        int lhsLen = (lhs == null || lhs.getDisplayName() == null) ? 0 : lhs.getDisplayName().length();
        int rhsLen = (rhs == null || rhs.getDisplayName() == null) ? 0 : rhs.getDisplayName().length();
        return (lhsLen > rhsLen)
                ? 1
                : (lhsLen == rhsLen) ? 0 : -1;

    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so results stop arriving once the view is destroyed.
        viewModelLazy.getValue().getSearchResult().observe(getViewLifecycleOwner(), state -> {
            onResult(state.getContent());
        });
    }

    @Override
    protected void onResult(SearchResult result) {
        if (result == null) return;
        // Drops stale results: a "tv" result arriving after the query became "tvs" is ignored.
        // TextUtils.equals also treats two nulls as equal.
        if (TextUtils.equals(result.query, currentQuery)) {
            showListAdapter.setData(result.items, true);
            // The empty panel shows only for queries of at least 2 characters with no items; a
            // one-letter query with no hits shows nothing. The no-results event uses the same
            // rule.
            emptyView.setVisibility(result.items.isEmpty() && currentQuery.length() >= 2 ? View.VISIBLE : View.GONE);
            Utils.setVisibility(loaderCatalog, View.GONE);
            if (result.items.isEmpty() && currentQuery.length() >= 2) {
                Application.sendEvent("gavirt/alert/NoSearch");
            }
        }
    }

    @Override
    protected void onFailure(Throwable t) {
        super.onFailure(t);
    }

    /**
     * Resets the screen the same way as the clear button.
     */
    public void clearSearchInput() {
        searchInput.setText("");
        showListAdapter.clearData();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public static class SearchActionListener implements TextView.OnEditorActionListener {
        private EditText editText;

        public SearchActionListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Consumes only the search action by closing the keyboard. Other actions return false
            // and get the default handling.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    Utils.closeKeyboard(editText);
                    return true;
                default:
                    return false;
            }
        }
    }
}
