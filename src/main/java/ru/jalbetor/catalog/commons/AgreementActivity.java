/*
 * Shows the user agreement text, fetched from the server, inside a WebView, with a retry panel for
 * when nothing could be loaded. onCreate sets up the toolbar, restores any earlier text and starts
 * loadAgreement, which drives the LoaderManager callbacks. onCreateLoader builds a loader that
 * calls Requester.getAgreement. onLoadFinished either shows the error panel or wraps the text in
 * an HTML page. The agreementData field is shared by every step: it is restored in onCreate, used
 * as the fallback when the request fails, replaced on each load result and saved in
 * onSaveInstanceState.
 */
package ru.jalbetor.catalog.commons;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;

public class AgreementActivity extends FcmActivity
        implements LoaderManager.LoaderCallbacks<String>, View.OnClickListener {

    /**
     * Bundle key under which the last loaded agreement text survives recreation.
     */
    private final static String KEY_AGREEMENTS = "key_agreements";
    /**
     * Right padding of the title, in dp; onCreate converts it to pixels.
     */
    private final static int TITLE_RIGHT_PADDING = 48;
    /**
     * The loader from the latest onCreateLoader call, kept so onStop and a later onCreateLoader
     * can cancel its background work.
     */
    private AsyncTaskLoader<String> mAsyncTask;
    private String agreementData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The portrait lock is requested before super.onCreate and applies to phones only; tablets
        // may rotate.
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_agreement);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.not_logo_background));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            ViewGroup upView = (ViewGroup) LayoutInflater.from(this)
                    .inflate(R.layout.action_bar_title, null, false);
            TextView titleTextView = upView.findViewById(R.id.title);
            actionBar.setCustomView(upView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleTextView.setText(R.string.agreement_title);
            // Converts dp to pixels with truncation, for example 48 × 1.5 = 72 px and 48 × 2.75 =
            // 132 px.
            int pixelRightPadding = (int) (TITLE_RIGHT_PADDING
                    * getResources().getDisplayMetrics().density);
            titleTextView.setPadding(
                    titleTextView.getPaddingLeft(),
                    titleTextView.getPaddingTop(),
                    pixelRightPadding,
                    titleTextView.getPaddingBottom());
        }

        findViewById(R.id.welcome_internet_error_button).setOnClickListener(this);

        // Restoring the text first lets the loader fall back to it if the new request throws.
        agreementData = savedInstanceState != null
                ? savedInstanceState.getString(KEY_AGREEMENTS) : null;
        loadAgreement();

        Application.sendScreenName(Application.SCREEN_TERM_CONDITION);
    }

    @Override
    public void onStop() {
        if (mAsyncTask != null) {
            mAsyncTask.cancelLoadInBackground();
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null or empty text is not saved, so a restart after a failed load begins with no
        // fallback.
        if (!TextUtils.isEmpty(agreementData)) {
            outState.putString(KEY_AGREEMENTS, agreementData);
        }
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        if (mAsyncTask != null) {
            mAsyncTask.cancelLoadInBackground();
        }
        // On any exception the loader returns the last known text, which may be null, so a failed
        // refresh keeps what was already shown.
        mAsyncTask = new AsyncTaskLoader<String>(this) {
            @Override
            public String loadInBackground() {
                try {
                    return Requester.getAgreement();
                } catch (final Exception e) {
                    return agreementData;
                }
            }
        };
        return mAsyncTask;
    }

    @Override
    public void onLoadFinished(Loader<String> loader, String agreementData) {
        // Null or empty text counts as a failure: the action bar is hidden and the retry panel is
        // shown in place of the page.
        ActionBar actionBar = getSupportActionBar();
        this.agreementData = agreementData;
        if (TextUtils.isEmpty(agreementData)) {
            if (actionBar != null) {
                actionBar.hide();
            }
            setErrorPanelVisibility(View.VISIBLE);
        } else {
            if (actionBar != null) {
                actionBar.show();
            }
            setErrorPanelVisibility(View.GONE);

            WebView webView = findViewById(R.id.web_view);
            webView.setHorizontalScrollBarEnabled(false);
            // Returning true for ACTION_MOVE consumes drag events, so the WebView gets no move
            // gestures; other touch actions still reach it.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            // The text is put inside a fixed HTML head and body whose style justifies paragraphs
            // and breaks long words. A null base URL means relative links have no base.
            webView.loadDataWithBaseURL(null, "<html xmlns=\"http://www.w3.org/TR/REC-html40\">" +
                    "<head>" +
                    "<meta http-equiv=Content-Type " +
                    "content=\"text/html; charset=windows-1251\">" +
                    "<meta name=ProgId content=Word.Document>" +
                    "<meta name=Generator content=\"Microsoft Word 12\">" +
                    "<meta name=Originator content=\"Microsoft Word 12\">" +
                    "</head>" +
                    "<style>p {text-align: justify;" +
                    "font-size: 11.0pt;" +
                    "word-wrap: break-word;}</style>" +
                    "<body lang=RU style='tab-interval: 35.4pt'>" +
                    agreementData + "</body></html>", "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {

    }

    @Override
    public void onClick(View view) {
        // The retry button on the error panel runs the same load path as onCreate.
        if (view.getId() == R.id.welcome_internet_error_button) {
            loadAgreement();
        }
    }

    private void setErrorPanelVisibility(final int visibility) {
        // The visibility change is passed to Utils.runOnUi instead of being set directly.
        Utils.runOnUi(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.welcome_internet_error_panel).setVisibility(visibility);
            }
        });
    }

    private void loadAgreement() {
        // initLoader with id 0 reuses an existing loader rather than creating a new one, and
        // forceLoad then starts a fresh background load, so a retry does not create a second
        // loader.
        getSupportLoaderManager().initLoader(0, null, this).forceLoad();
    }

}
