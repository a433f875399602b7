/*
 * Shows a video-backed Features entry in a WebView with a title. A placeholder view takes the
 * WebView's place while a page loads and after a load error. Any link navigation is sent out as a
 * view intent instead of loading in place. bindViewHolder remembers the last bound holder, and
 * onPause clears only that holder's WebView.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemFeatureVideo extends HolderItem<ItemFeatureVideo.Holder> implements FeatureObserver {

    private final Features features;
    /**
     * Only the most recently bound holder is kept, so onPause reaches just that row.
     */
    private ItemFeatureVideo.Holder lastHolder;

    public ItemFeatureVideo(Features features) {
        this.features = features;
    }

    @Override
    public ItemFeatureVideo.Holder createViewHolder(View itemView) {
        return new ItemFeatureVideo.Holder(itemView);
    }

    @Override
    public void bindViewHolder(ItemFeatureVideo.Holder holder) {
        holder.fill(features);
        lastHolder = holder;
    }

    @Override
    public void onPause(){
        // Nothing has been bound yet, so there is no web view to clear.
        if(lastHolder == null){
            return;
        }
        lastHolder.onPause();
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_feature_video;
    }

    @Override
    public int getViewType() {
        return ITEM_FEATURE_VIDEO;
    }

    class Holder extends FeatureHolder {
        View placeHolder;
        WebView imageView;
        TextView title;

        public Holder(View view) {
            super(view);
            placeHolder = view.findViewById(R.id.placeholder);
            imageView = view.findViewById(R.id.image);
            imageView.getSettings().setJavaScriptEnabled(true);
            imageView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        imageView.getContext().startActivity(i);
                    } catch (Exception e) {
                        L.e(e);
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // The loaded content is cleared and the placeholder takes the WebView's place.
                    clearWebView(imageView);
                    imageView.setVisibility(View.GONE);
                    placeHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // This start/finish pair hides the WebView for the whole load and shows it
                    // again once the page finishes.
                    imageView.setVisibility(View.GONE);
                    placeHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    imageView.setVisibility(View.VISIBLE);
                    placeHolder.setVisibility(View.GONE);
                }
            });
            imageView.setWebChromeClient(new WebChromeClient(){

            });
            // Plugin state is set only on versions older than JELLY_BEAN_MR2.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imageView.getSettings().setPluginState(WebSettings.PluginState.ON);
            }
            title = view.findViewById(R.id.title);
        }

        public void fill(Features features) {
            // Both views are passed so that fillVideoView can act on the WebView and the
            // placeholder together.
            fillVideoView(features, imageView, placeHolder);
            fillText(title, features.getTitle());
        }

        public void onPause() {
            imageView.setTag(null);
            clearWebView(imageView);
        }
    }

}
