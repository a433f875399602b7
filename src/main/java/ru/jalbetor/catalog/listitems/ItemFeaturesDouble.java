/*
 * Shows up to several product features side by side in one list row, one slot per feature.
 * Subclasses build the slot array in createFeatureHolders, and bindViewHolder pairs slot i with
 * feature i, hiding slots that get no feature. The last bound Holder is kept so that onPause can
 * find the slots showing video and clear their web views. Image, icon and video slots each fill
 * their own views through helpers inherited from the shared FeatureHolder base.
 */
package ru.jalbetor.catalog.listitems;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.LoaderView;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public abstract class ItemFeaturesDouble extends HolderItem<ItemFeaturesDouble.Holder> {

    /**
     * Read by index in parallel with the slot array: feature i goes to slot i, and a null entry
     * leaves its slot hidden.
     */
    private Features[] mFeatures;

    /**
     * Only the most recently bound holder is kept; until the first bind onPause returns at once.
     */
    private Holder lastHolder;

    public ItemFeaturesDouble(Features... features) {
        mFeatures = features;
    }

    @Override
    public Holder createViewHolder(View v) {
        return new Holder(v, createFeatureHolders(v));
    }

    /**
     * The order of the returned array decides which feature each slot shows, since Holder.fill
     * matches them by index.
     */
    protected abstract FeatureHolder[] createFeatureHolders(View rootView);

    @Override
    public void bindViewHolder(Holder holder) {
        holder.fill(mFeatures);
        lastHolder = holder;
    }

    @Override
    public long getId() {
        return 0;
    }

    protected void onPause() {
        if (lastHolder == null) return;

        // Selection is by feature (isVideoView), not by holder type, so the loop below still
        // checks for VideoHolder before pausing.
        FeatureHolder[] videoHolders = lastHolder.getVideoHolders(mFeatures);
        if (videoHolders == null || videoHolders.length <= 0) return;

        for (int i = 0; i < videoHolders.length; i++) {
            FeatureHolder holder = videoHolders[i];
            if (holder instanceof VideoHolder) ((VideoHolder) holder).onPause();
        }
    }

    public static abstract class FeatureHolder extends ru.jalbetor.catalog.listitems.FeatureHolder {

        public FeatureHolder(View rootView) {
            super(rootView);
        }

        public abstract void fill(Features features);

        /**
         * Default hides the whole slot root; subclasses below override it to toggle only their
         * child views.
         */
        public void setVisible(boolean visible) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class DefaultHolder extends FeatureHolder {
        AsyncImageView imageView;
        TextView title, description;

        public DefaultHolder(View rootView, int imageId, int titleId, int descId) {
            super(rootView);
            imageView = rootView.findViewById(imageId);
            title = rootView.findViewById(titleId);
            description = rootView.findViewById(descId);
        }

        @Override
        public void fill(Features features) {
            fillText(title, features.getTitle());
            fillImage(imageView, features);
            fillText(description, features.getDescription());
        }

        /**
         * Hides the child views one by one instead of the root view the base class would hide.
         */
        @Override
        public void setVisible(boolean visible) {
            Utils.setVisibility(imageView, visible ? View.VISIBLE : View.GONE);
            Utils.setVisibility(title, visible ? View.VISIBLE : View.GONE);
            Utils.setVisibility(description, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static class IconHolder extends FeatureHolder {
        AsyncImageView imageView;
        TextView title, description;

        public IconHolder(View rootView) {
            super(rootView);
            imageView = rootView.findViewById(R.id.image);
            title = rootView.findViewById(R.id.title);
            description = rootView.findViewById(R.id.text_description);
        }

        @Override
        public void fill(Features features) {
            fillIcon(imageView, features);
            fillText(title, features.getTitle());
            fillText(description, features.getDescription());
        }
    }

    public static class VideoHolder extends FeatureHolder {
        WebView webView;
        LoaderView placeholder;
        TextView title;

        public VideoHolder(View rootView, int webViewId, int placeholderId, int titleId) {
            super(rootView);
            webView = rootView.findViewById(webViewId);
            placeholder = rootView.findViewById(placeholderId);
            title = rootView.findViewById(titleId);

            // The embedded player page needs JavaScript.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        webView.getContext().startActivity(intent);
                    } catch (Exception e) {
                        L.e(e);
                    }
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // While a page loads, the loader placeholder takes the web view's place.
                    webView.setVisibility(View.GONE);
                    placeholder.setVisibility(View.VISIBLE);
                }
                // Reverses the swap made in onPageStarted once loading ends.
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    webView.setVisibility(View.VISIBLE);
                    placeholder.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void fill(Features features) {
            fillText(title, features.getTitle());
            fillVideoView(features, webView, placeholder);
        }

        @Override
        public void setVisible(boolean visible) {
            // The placeholder is only ever hidden here; showing it is left to the page-load
            // callbacks above.
            if (!visible) Utils.setVisibility(placeholder, View.GONE);
            Utils.setVisibility(webView, visible ? View.VISIBLE : View.GONE);
            Utils.setVisibility(title, visible ? View.VISIBLE : View.GONE);
        }

        public void onPause() {
            // Clears the view's tag before clearWebView runs; this is the step onPause relies on
            // to stop playback.
            webView.setTag(null);
            clearWebView(webView);
        }
    }

    public static class Holder extends HolderItem.Holder {
        private FeatureHolder[] items;

        public Holder(View itemview, FeatureHolder[] items) {
            super(itemview);
            this.items = items;
        }

        /**
         * Loops over slots, not features, so features beyond the slot count are ignored. With two
         * slots and features {a}, slot 0 is made visible and filled with a, and slot 1 is hidden.
         * Visibility is set before fill so a reused slot that was hidden comes back.
         */
        public void fill(Features[] features) {
            for (int i = 0; i < items.length; i++) {
                FeatureHolder viewHolder = items[i];
                if (i < features.length
                        && features[i] != null) {
                    viewHolder.setVisible(true);
                    viewHolder.fill(features[i]);
                } else {
                    viewHolder.setVisible(false);
                }
            }
        }

        public FeatureHolder[] getVideoHolders(Features[] features) {
            List<FeatureHolder> videoHolders = new ArrayList<>();

            for (int i = 0; i < items.length; i++) {
                FeatureHolder featureHolder = items[i];
                // Skips slots that have no matching feature, as fill does.
                if (i >= features.length) continue;

                Features feature = features[i];
                if (feature == null || !featureHolder.isVideoView(feature)) {
                    continue;
                }

                videoHolders.add(featureHolder);
            }

            // Returns an empty array, never null, when no slot holds a video.
            return videoHolders.toArray(new FeatureHolder[videoHolders.size()]);
        }
    }
}
