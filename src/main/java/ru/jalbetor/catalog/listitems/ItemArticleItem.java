/*
 * Renders one row of an article screen, with the layout and binding chosen by Type: promo image,
 * title with date, HTML body in a WebView, comment or answer with author name, comment section
 * heading, or like row. getView inflates the layout for the type, keeps a Holder in the view tag
 * and also remembers it in cache so onPause can blank a text row's web view. getViewType gives
 * each Type its own constant, so a recycled view comes back with the layout its Holder expects.
 * Holder.fill sets up and loads the WebView once per holder until clearWebView resets its flag.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.LoaderDrawable;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ItemArticleItem implements ShowListItem {

    private final Type type;
    private final String text;
    private final String secondText;
    /**
     * Only like rows use this listener, and only when secondText is null.
     */
    private View.OnClickListener onClickListener;
    /**
     * Holder from the most recent getView; null until the first bind, and read only by onPause.
     */
    private Holder cache = null;

    /**
     * secondText depends on type: the date for title rows, the author name for comment and answer
     * rows, and for like rows any non-null value hides the like button.
     */
    public ItemArticleItem(String text, String secondText, Type type) {
        this.text = text;
        this.secondText = secondText;
        this.type = type;
    }

    public ItemArticleItem(String text, Type type) {
        this.text = text;
        this.secondText = null;
        this.type = type;
    }

    /**
     * Must stay in step with getViewType: a recycled view is cast to Holder and filled for this
     * type, so its layout has to hold the ids that branch uses.
     */
    private static int getLayoutResByType(Type type) {
        switch (type) {
            case promoImage:
                return R.layout.layout_sf_article_promo_image;
            case text:
                return R.layout.layout_sf_article_item_text;
            case comment:
                return R.layout.layout_sf_article_item_comment;
            case answer:
                return R.layout.layout_sf_article_item_answer;
            case comment_title:
                return R.layout.layout_sf_article_item_comment_title;
            case like:
                return R.layout.layout_sf_article_item_like;
            case title:
            default:
                return R.layout.layout_sf_article_item_title;
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        View view;
        Holder holder;
        if (oldView == null) {
            view = inflater.inflate(getLayoutResByType(type), parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            view = oldView;
            holder = (Holder) view.getTag();
        }
        // Kept so onPause can reach the web view bound last, even though the adapter owns the
        // view.
        cache = holder;

        holder.fill(text, secondText, type, onClickListener);
        return view;
    }

    @Override
    public int getViewType() {
        switch (type) {
            case promoImage:
                return ITEM_ARTICLE_ITEM_PROMO;
            case text:
                return ITEM_ARTICLE_ITEM_TEXT;
            case comment:
                return ITEM_ARTICLE_ITEM_COMMENT;
            case answer:
                return ITEM_ARTICLE_ITEM_ANSWER;
            case comment_title:
                return ITEM_ARTICLE_ITEM_COMMENT_TITLE;
            case like:
                return ITEM_ARTICLE_ITEM_LIKE;
            case title:
            default:
                return ITEM_ARTICLE_ITEM_TITLE;
        }
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * Only text rows have a web view. Clearing it stops loading and resets the holder's flag, so
     * the next bind loads the HTML again.
     */
    public void onPause() {
        if (type.equals(Type.text)) {
            if (cache != null) cache.clearWebView();
        }
    }

    /**
     * Looks up every id any article layout may hold; ids absent from the inflated layout leave
     * null fields, and fill touches only the fields its type needs. promo and imageView both read
     * R.id.image.
     */
    private static class Holder {
        private boolean webViewInitialized = false;
        public TextView commentName;
        public TextView commentText;
        public AsyncImageView promo;
        public TextView title;
        public TextView date;
        public TextView summary;
        public TextView validity;
        public AsyncImageView imageView;
        public WebView webView;
        public View webViewLoader;
        public View likeBtn;

        private Holder(View view) {
            commentName = view.findViewById(R.id.comment_name);
            commentText = view.findViewById(R.id.comment_text);
            promo = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            summary = view.findViewById(R.id.text_description);
            validity = view.findViewById(R.id.text_validity);
            imageView = view.findViewById(R.id.image);
            webView = view.findViewById(R.id.web_view);
            webViewLoader = view.findViewById(R.id.loader);
            likeBtn = view.findViewById(R.id.like_btn);
        }

        /**
         * Acts only after fill has set up the web view; resetting the flag makes the next fill of
         * a text row install the client and load the page again.
         */
        protected void clearWebView() {
            if (webViewInitialized) {
                webView.stopLoading();
                webView.clearView();
                webView.loadUrl("about:blank");
                webViewInitialized = false;
            }
        }

        public void fill(String text, String secondText, Type type, View.OnClickListener onClickListener) {
            switch (type) {
                case text:
                    // Later binds of the same holder skip setup and loading, so the page stays the
                    // one loaded at the first bind after setup or clearing.
                    if (webViewInitialized) break;
                    webViewInitialized = true;

                    webViewLoader.setBackgroundDrawable(new LoaderDrawable());

                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // "article:" links open the article screen inside the app:
                            // substring(8) drops the eight-character prefix, so "article:42" gives
                            // id 42, and an event records the tap. A non-numeric remainder throws
                            // from parseInt outside the try that guards the other branch.
                            if (url.startsWith("article:")) {
                                int id = Integer.parseInt(url.substring(8));
                                SfArticle article = new SfArticle("", id);
                                Utils.showFragment(FragmentSfArticleItem.create(article, article.getId(), false),
                                        (MainActivity) webView.getContext(), true);
                                Application.sendEvent("gavirt/alert/TapSfPromo/" + article.getId());
                            } else try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                webView.getContext().startActivity(i);
                            } catch (Exception e) {
                                L.e(e);
                            }
                            return true;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            // Clearing resets the flag so the next bind retries the load;
                            // meanwhile the loader stays visible and the web view stays hidden.
                            clearWebView();
                            Utils.setVisibility(webViewLoader, View.VISIBLE);
                            Utils.setVisibility(webView, View.GONE);
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            // The web view stays hidden behind the loader drawable from page start
                            // until onPageFinished swaps them.
                            Utils.setVisibility(webViewLoader, View.VISIBLE);
                            Utils.setVisibility(webView, View.GONE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            Utils.setVisibility(webViewLoader, View.GONE);
                            Utils.setVisibility(webView, View.VISIBLE);
                        }
                    });
                    // Consume move events so the web view itself does not scroll
                    webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Other actions return false, so taps still reach the page and its
                            // links.
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });
                    if (text != null) {
                        // The text is put into the article_html template in place of "#html#". The
                        // server base URL lets relative links and images resolve. With null text
                        // the client is installed and the flag set, but nothing loads until
                        // clearWebView runs.
                        String html = Bus.getContext().getResources().getString(R.string.article_html).replace("#html#", text);
                        webView.loadDataWithBaseURL(Requester.getBaseUrl(), html, "text/html", "utf-8", null);
                    }
                    break;

                case comment:
                case answer:
                    commentText.setText(text);
                    commentName.setText(secondText);
                    break;


                case comment_title:
                    commentText.setText(text);
                    break;

                case promoImage:
                    promo.setUrl(ImageUrlUtils.createArticlePromoUrl(text));
                    break;

                case like:
                    title.setText(text);
                    // A null secondText shows the button with the item's listener. Otherwise it is
                    // hidden and the listener is cleared, so a recycled row cannot fire the
                    // listener of an earlier item.
                    if (secondText == null) {
                        likeBtn.setVisibility(View.VISIBLE);
                        likeBtn.setOnClickListener(onClickListener);
                    } else {
                        likeBtn.setVisibility(View.GONE);
                        likeBtn.setOnClickListener(null);
                    }
                    break;

                case title:
                default:
                    title.setText(text);
                    date.setText(secondText);
            }
        }
    }

    public enum Type {
        promoImage,
        title,
        text,
        comment,
        answer,
        comment_title,
        like
    }
}
