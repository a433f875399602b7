/*
 * Gives feature list rows shared helpers that fill their views from a Features item. A row can
 * show an embedded YouTube player, a plain image, a background image or a square icon, and HTML
 * text with clickable links. The video helper stores the loaded video id in the WebView tag, so it
 * does not reload a player that is already showing. The background helper measures the image's
 * brightness and sets the given text views to black or white to contrast with it. Subclasses
 * supply the layout and decide which helpers to call.
 */
package ru.jalbetor.catalog.listitems;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.ReceiverConnectivity;
import ru.jalbetor.catalog.model.Features;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.SafeLinkMovementMethod;
import ru.jalbetor.catalog.wigets.ImageViewAlpha;
import ru.jalbetor.catalog.wigets.TextView;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;
import ru.jalbetor.catalog.wigets.image.Pic;

public abstract class FeatureHolder extends HolderItem.Holder {

    public FeatureHolder(View rootView) {
        super(rootView);
    }

    /**
     * Builds an iframe that fills the whole WebView and embeds the video with fullscreen, info bar
     * and border turned off. The id is appended without escaping, so it must already be a plain
     * video id.
     */
    protected String getHTML(String videoId) {
        StringBuilder frame = new StringBuilder();
        frame.append("<iframe class=\"youtube-player\" ");
        frame.append("style=\"border: 0; width: 100%; height: 100%; padding:0px; margin:0px\" ");
        frame.append("id=\"ytplayer\" type=\"text/html\" ");
        frame.append("src=\"http://www.youtube.com/embed/");
        frame.append(videoId);
        frame.append("?fs=0&showinfo=0&border=0\" ");
        frame.append("frameborder=\"0\" ");
        frame.append("allowfullscreen");
        frame.append(">\n");
        frame.append("</iframe>\n");
        return frame.toString();
    }

    /**
     * Offline, hides the player, shows iconLayout in its place and clears the tag. This means the
     * next online bind always reloads. Online, it reloads only when the tag differs from the
     * item's video id, so rebinding the same recycled row keeps the running player.
     */
    protected void fillVideoView(Features item, WebView webView, View iconLayout) {
        String videoId = item.getYoutubeId();
        String tag = (String) webView.getTag();
        //если нет интернета, показываем заглушку
        if (!ReceiverConnectivity.getInternetAvailable()) {
            clearWebView(webView);
            webView.setTag(null);

            webView.setVisibility(View.GONE);
            iconLayout.setVisibility(View.VISIBLE);

            return;
        }
        //если есть интернет, загружаем ролик

        if (TextUtils.equals(tag, videoId)) {
            //если по tag определяем, что используется одно и то же видео, то
            //видео уже было проинициализировано, поэтому дальнейшие действия не требуются
        } else {
            // Swaps the placeholder for the player, then drops whatever the reused WebView showed
            // before loading the new frame.
            iconLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            clearWebView(webView);
            String videoFrame = getHTML(videoId);
            // The iframe HTML is passed directly as page content with an empty base URL, so no
            // page other than the embed itself is fetched.
            webView.loadDataWithBaseURL("", videoFrame, "text/html", "UTF-8", "");
            // Records which video this WebView now holds; the tag comparison above relies on it.
            webView.setTag(videoId);
        }
    }

    /**
     * Stops any load in progress and blanks the page, so a recycled WebView does not briefly show
     * the previous row's content.
     */
    protected void clearWebView(WebView webView) {
        webView.stopLoading();
        webView.clearView();
        webView.loadUrl("about:blank");
    }

    /**
     * Does nothing when the layout has no such view. Otherwise it hides the view for an empty
     * media URL, but still passes a Pic built from that URL to setUrl.
     */
    protected void fillImage(AsyncImageView imageView, Features item) {
        if (imageView == null) {
            return;
        }
        String mediaUrl = item.getMediaUrl();

        if (TextUtils.isEmpty(mediaUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // Background-style features request the image without resizing; every other style goes
        // through the resizing feature URL builder.
        Pic imgUrl = isWideFeature(item.getStyle()) ? ImageUrlUtils.createProductFeatureUrlWithoutResize(mediaUrl)
                : ImageUrlUtils.createProductFeatureUrl(mediaUrl);

        imageView.setUrl(imgUrl);
    }

    /**
     * Sets the text colour of textViews from the loaded image's brightness, then starts loading
     * the image through fillImage.
     */
    protected void fillBackgroundImage(AsyncImageView imageView, Features item, final TextView... textViews) {
        imageView.setImageViewAlphaUpdateListener(new ImageViewAlpha.ImageViewAlphaUpdateListener() {

            @Override
            public void onImageChanged(Drawable mDrawable) {
                if (mDrawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) mDrawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        // Scaling to 1×1 with filtering averages the whole image into a single
                        // pixel, so that pixel stands for its overall colour.
                        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                        int pixel = scaled.getPixel(0, 0);
                        // Unpacks the ARGB pixel: `color` receives bits 16–23 (red), `alpha` bits
                        // 8–15 (green) and `blue` the low byte. The actual alpha byte is ignored.
                        int color = (pixel >> 16) & 0xFF;
                        int alpha = (pixel >> 8) & 0xFF;
                        int blue = pixel & 0xFF;
                        // Weighted luma sum of the three channels, ranging from 0 to about 255.
                        // For a white pixel: (0.2989 + 0.587 + 0.114) × 255 ≈ 254.97, which
                        // truncates to 254 and is above 186, so the text turns black. A black
                        // pixel gives 0, so the text turns white.
                        int totalAlpha = (int) (0.2989f * color + 0.587f * alpha + 0.114f * blue);

                        for (TextView textView : textViews) {
                            textView.setTextColor(totalAlpha > 186 ? Color.BLACK : Color.WHITE);
                        }
                        // Releases the scaled bitmap once its single pixel has been read.
                        scaled.recycle();
                    }
                }
            }
        });
        // The listener is installed before fillImage calls setUrl.
        fillImage(imageView, item);
    }

    /**
     * Only the background style counts as wide. A null style throws NullPointerException, because
     * switching on a null enum does.
     */
    private boolean isWideFeature(Features.Style style) {
        switch (style) {
            case background:
                return true;
            default:
                return false;
        }
    }

    /**
     * Like fillImage, but it always requests a square image whose sides equal the
     * feature_icon_size dimension in pixels.
     */
    protected void fillIcon(AsyncImageView imageView, Features item) {
        if (imageView == null) {
            return;
        }

        String mediaUrl = item.getMediaUrl();

        if (TextUtils.isEmpty(mediaUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        int iconSize = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.feature_icon_size);
        imageView.setUrl(ImageUrlUtils.createPic(mediaUrl, iconSize, iconSize));
    }

    /**
     * A null view is skipped. A null htmlText becomes an empty string, so the view ends up with no
     * text.
     */
    protected void fillText(TextView textView, String htmlText) {
        if (textView != null) {
            //Html.fromHtml вызовет runtime error если принимает null
            String text = htmlText == null ? "" : htmlText;
            textView.setText(Html.fromHtml(text));
            // The movement method makes links inside the HTML respond to taps.
            textView.setMovementMethod(SafeLinkMovementMethod.getInstance());
        }
    }

    /**
     * An item counts as a video only when its YouTube id is neither null nor empty.
     */
    public boolean isVideoView(Features item) {
        String videoId = item.getYoutubeId();
        return !TextUtils.isEmpty(videoId);
    }
}
