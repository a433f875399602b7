/*
 * Shows a product review form from the web inside a WebView and returns to the previous screen
 * once the review is submitted. The product model code travels through the fragment arguments:
 * create() stores it, onCreate() reads it and onCreateView() appends it to the form URL after
 * wiping cookies and the WebView cache. WebClient shows the loader layer while each page loads. On
 * every finished page it injects a script from CleanerScriptBuilder that hides each element listed
 * in UndesirableElement. When a finished page is the reviews list, the callback shows a toast and
 * presses back.
 */
package ru.jalbetor.catalog.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.utils.Utils;

@SuppressWarnings("NullableProblems")
public class FragmentReviews extends BaseFragment {

    /**
     * Argument key written by create() and read back in onCreate().
     */
    public static final String KEY_PRODUCT_MODEL_CODE = "product_model";

    /**
     * Stays empty when the arguments lack the key, and the form URL then ends with an empty
     * productId.
     */
    private String productModelCode = "";

    private View loaderLayer;
    private WebView webView;


    /**
     * Passes the code through the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static FragmentReviews create(String modelCode) {
        FragmentReviews fragmentReviews = new FragmentReviews();
        Bundle argss = new Bundle();
        argss.putString(KEY_PRODUCT_MODEL_CODE, modelCode);

        fragmentReviews.setArguments(argss);
        return fragmentReviews;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            if (args.containsKey(KEY_PRODUCT_MODEL_CODE))
                productModelCode = getArguments().getString(KEY_PRODUCT_MODEL_CODE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr_web_review, container, false);

        View v = view.findViewById(R.id.loader);
        // The loader view is drawn by a LoaderDrawable built with a white color.
        v.setBackgroundDrawable(new LoaderDrawable(Color.WHITE));

        // From API 22 the async removeAllCookies plus flush() clears and persists the cookie
        // store. Older versions need a CookieSyncManager created before using CookieManager, with
        // the removal wrapped between startSync and sync. Either way the form opens without
        // cookies left from an earlier visit.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getActivity());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        webView = view.findViewById(R.id.web_view);
        loaderLayer = view.findViewById(R.id.loader_layer);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the javascript: URL injected in onPageFinished to run.
        webSettings.setJavaScriptEnabled(true);
        webView.clearCache(true);

        // The callback checks getActivity() because a page can finish loading after the fragment
        // is detached.
        webView.setWebViewClient(new WebClient(new OnReviewFinishCallback() {
            @Override
            public void onReviewFinished() {
                Activity activity = getActivity();
                if(activity != null) {
                    Toast.makeText(activity,R.string.review_submitted_successful,Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                }
            }
        }));

        // The model code is concatenated as-is, without URL encoding.
        webView.loadUrl("https://www.shop.example/ru/reviews.create/?productId=" + productModelCode);
        return view;
    }

    @Override
    public void onDestroyView() {
        // webView is null if onCreateView never ran.
        if(webView != null) {
            webView.stopLoading();
            webView.clearView();
            // Blanking the page stops the form from keeping work or display alive after the view
            // is gone.
            webView.loadUrl("about:blank");
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        // Hides a keyboard that may still be open from the form's input fields.
        if(activity != null)
            Utils.hideKeyboard(activity);
    }

    interface OnReviewFinishCallback{
        void onReviewFinished();
    }

    /**
     * An inner, non-static class, so it can read the fragment's loaderLayer.
     */
    class WebClient extends WebViewClient {

        private OnReviewFinishCallback onReviewFinishCallback;

        WebClient(OnReviewFinishCallback webCallback) {
            onReviewFinishCallback = webCallback;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (loaderLayer != null) {
                loaderLayer.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The cleaner script runs on every finished page, including the reviews list, before
            // the loader is hidden.
            view.loadUrl(getCleanerScript());
            super.onPageFinished(view, url);

            if (loaderLayer != null) {
                loaderLayer.setVisibility(View.GONE);
            }
            // Landing on the reviews list means the review was submitted
            if(url.startsWith("https://www.shop.example/ru/reviews.list/?productId=")) {
                // Reaching the list page fires the callback, which leaves this screen.
                if(onReviewFinishCallback != null)
                    onReviewFinishCallback.onReviewFinished();
            }
        }

        /**
         * A fresh builder is needed on each call because build() appends the closing text to its
         * buffer.
         */
        private String getCleanerScript() {

            CleanerScriptBuilder scriptBuilder = new CleanerScriptBuilder();

            scriptBuilder.hideElements(UndesirableElement.values());

            return scriptBuilder.build();
        }
    }

    // Builds a javascript: URL that hides page elements by their CSS class
    private class CleanerScriptBuilder {

        /**
         * Format templates that passParameter() fills with String.format.
         */
        private static final String ASSIGN_DISPLAY = ".style.display='%s';";
        private static final String DOCUMENT = "document";
        private static final String GET_ELEMENT_BY_CLASS_NAME = ".getElementsByClassName('%s')[0]";

        /**
         * For FOOTER alone, build() gives javascript:(function()
         * {(document.getElementsByClassName('gb-footer')[0]||{style:{}}).style.display='none';})()
         */
        private StringBuilder stringBuilder = new StringBuilder("javascript:(function() {");


        /**
         * The appended "||{style:{}}" supplies a stand-alone object with a style field when no
         * element has the class. The following display assignment then has a target, so the rest
         * of the script keeps running. Returns this so setDisplay can be chained.
         */
        CleanerScriptBuilder getElementByClass(String cssClassName){
            this.stringBuilder.append('(').append(DOCUMENT).append(passParameter(GET_ELEMENT_BY_CLASS_NAME, cssClassName)).append("||{style:{}})");
            return this;
        }

        /**
         * Completes the statement opened by getElementByClass, so it must always follow that call.
         */
        void setDisplay(DisplayValue displayValue){
            this.stringBuilder.append(passParameter(ASSIGN_DISPLAY, displayValue.value));
        }

        void hideElement(String className){
            getElementByClass(className).setDisplay(DisplayValue.NONE);
        }

        void hideElement(UndesirableElement element){
            hideElement(element.name);
        }

        /**
         * Emits one statement per element, in array order; passing values() covers every enum
         * constant.
         */
        public CleanerScriptBuilder hideElements(UndesirableElement[] undesirableElement) {
            for (UndesirableElement element : undesirableElement) {
                hideElement(element);
            }
            return this;
        }

        /**
         * Call once per builder, because each call appends the closing "})()".
         */
        public String build() {
            this.stringBuilder.append("})()");
            Log.d(getClass().getSimpleName(), "cleanerScript: " + this.stringBuilder.toString());
            return this.stringBuilder.toString();
        }

        /**
         * The parameter goes inside single quotes unescaped. The class names used here contain no
         * quotes.
         */
        private String passParameter(String select, String parameter) {
            return String.format(select, parameter);
        }
    }

    /**
     * Each name is a CSS class name, and only the first element carrying that class is hidden.
     */
    enum UndesirableElement {
        TOP_TOOLBAR("gb-gnb__bar"),
        TOP_BAR_COOKIE_ALERT("cookie-notice"),
        FOOTER("gb-footer"),
        RIGHT_FLOATING_REVIEW_ACTION_BUTTON("oo_tab_right"),
        TOP_BACK_TO_OVERVIEW_LINK("back-overview-link"),
        BUTTON_CANCEL("btn-cancel"),
        BUTTON_TERMS_LINK("btn-terms-link");

        String name;
        UndesirableElement(String name) {
            this.name = name;
        }
    }

    /**
     * Each value is the literal text assigned to style.display.
     */
    enum DisplayValue {
        HIDDEN("hidden"),
        VISIBLE("visible"),
        NONE("none");

        private String value;
        DisplayValue(String value) {
            this.value = value;
        }
    }
}
