/*
 * Receives Firebase data messages, turns their string fields into a NotificationContainer, and
 * posts one system notification per message. When the data carries icon or big-image URLs,
 * loadImages fetches them with Glide one step at a time and stores each Bitmap in the container;
 * only the final step calls sendNotification. sendNotification picks the tap target from the first
 * non-zero id (news, offer, category, product), then a valid URL, and otherwise the main screen.
 * Messages with no text but a non-zero offer id only increment the launcher badge.
 */
package ru.jalbetor.catalog.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.commons.TransparentActivity;
import ru.jalbetor.catalog.server.Requester;
import ru.jalbetor.catalog.utils.SamsungIconBadge;
import ru.jalbetor.catalog.utils.Utils;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Notification id for pushes without a push_id, and the fallback passed to Utils.parseInt when
     * reading one.
     */
    public static final int DEFAULT_PUSH_ID = 1;

    private static final String PUSH_DATA_KEY_PUSH_ID = "push_id";
    private static final String PUSH_DATA_KEY_OFFER_ID = "offer_id";
    private static final String PUSH_DATA_KEY_MESSAGE = "message";
    private static final String PUSH_DATA_KEY_NEWS_ID = "news_id";
    private static final String PUSH_DATA_KEY_CATEGORY_ID = "category_id";
    private static final String PUSH_DATA_KEY_PRODUCT_ID = "product_id";
    private static final String PUSH_DATA_KEY_URL = "url";
    private static final String PUSH_DATA_KEY_IMAGE = "image";
    private static final String PUSH_DATA_KEY_BIG_IMAGE = "bigimage";
    private static final String PUSH_DATA_KEY_TITLE = "title";

    /**
     * Step values count down: loadImages starts at STEP_LOAD_ICON and passes step - 1, so the
     * chain runs icon (2), then big image (1), then send (0). The values must stay consecutive for
     * that chain to work.
     */
    private static final int STEP_LOAD_DONE = 0;
    private static final int STEP_LOAD_IMAGE = 1;
    private static final int STEP_LOAD_ICON = 2;

    /**
     * Left empty because the token is fetched and sent to the backend by FcmActivity through
     * FirebaseMessaging.getToken, not from this callback.
     */
    @Override
    public void onNewToken(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Only the data map is read, and a message with an empty data map produces nothing.
        if (!data.isEmpty()) {
            String message = "";
            if (data.containsKey(PUSH_DATA_KEY_MESSAGE)) {
                message = data.get(PUSH_DATA_KEY_MESSAGE);
            }

            // Read before the message check because a push with no text but a non-zero offer id
            // still acts as a badge update.
            long offerId = 0;
            if (data.containsKey(PUSH_DATA_KEY_OFFER_ID)) {
                offerId = Utils.parseLong(data.get(PUSH_DATA_KEY_OFFER_ID), 0);
            }

            // Without message text no notification is built. The else branch then only increments
            // the badge through SamsungIconBadge when offerId is non-zero; otherwise the push is
            // dropped.
            if (!TextUtils.isEmpty(message)) {

                // Absent ids keep their defaults: pushId is DEFAULT_PUSH_ID and the other ids are
                // 0. In sendNotification's branch order, 0 means there is no target of that kind.
                int pushId = DEFAULT_PUSH_ID;
                if (data.containsKey(PUSH_DATA_KEY_PUSH_ID)) {
                    pushId = Utils.parseInt(data.get(PUSH_DATA_KEY_PUSH_ID), DEFAULT_PUSH_ID);
                }

                long newsId = 0;
                if (data.containsKey(PUSH_DATA_KEY_NEWS_ID)) {
                    newsId = Utils.parseLong(data.get(PUSH_DATA_KEY_NEWS_ID), 0);
                }

                long categoryId = 0;
                if (data.containsKey(PUSH_DATA_KEY_CATEGORY_ID)) {
                    categoryId = Utils.parseLong(data.get(PUSH_DATA_KEY_CATEGORY_ID), 0);
                }

                long productId = 0;
                if (data.containsKey(PUSH_DATA_KEY_PRODUCT_ID)) {
                    productId = Utils.parseLong(data.get(PUSH_DATA_KEY_PRODUCT_ID), 0);
                }


                // Missing string fields default to "", which TextUtils.isEmpty treats the same as
                // null.
                String url = "";
                if (data.containsKey(PUSH_DATA_KEY_URL)) {
                    url = data.get(PUSH_DATA_KEY_URL);
                }
                String icon = "";
                if (data.containsKey(PUSH_DATA_KEY_IMAGE)) {
                    icon = data.get(PUSH_DATA_KEY_IMAGE);
                }
                String image = "";
                if (data.containsKey(PUSH_DATA_KEY_BIG_IMAGE)) {
                    image = data.get(PUSH_DATA_KEY_BIG_IMAGE);
                }
                final String imageResult = image;

                String title = "";
                if (data.containsKey(PUSH_DATA_KEY_TITLE)) {
                    title = data.get(PUSH_DATA_KEY_TITLE);
                }

                // Argument order follows the constructor, where offerId comes before newsId,
                // unlike the order in which the fields are read above.
                final NotificationContainer container = new NotificationContainer(pushId, offerId,
                        newsId, categoryId, productId, message, url, icon, imageResult, title);

                // With no image URLs the notification is sent at once on the current thread.
                // Otherwise loading starts at the icon step through Utils.runOnUi, since Glide's
                // into(...) must be called on the main thread.
                if (TextUtils.isEmpty(icon) && TextUtils.isEmpty(imageResult)) {
                    sendNotification(container);
                } else {
                    Utils.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            loadImages(FirebaseMessagingService.this, container, STEP_LOAD_ICON);
                        }
                    });
                }
            } else if (offerId != 0) {
                //ни одного ключа (включая отсутствие message, но отсутствие push_id обрабатывается автоматически)
                //значит это бейжд
                SamsungIconBadge.incrementBadge(this);
            }
        }

    }

    /**
     * Loads the icon, then the big image, then sends. An empty URL or a failed load skips its
     * step, so the notification is sent even with no images.
     */
    private void loadImages(final Context context, final NotificationContainer c, final int step) {
        // Step 0 ends the chain; it is reached from a Glide callback or from skipping an empty URL
        // at step 1.
        if (step == STEP_LOAD_DONE) {
            sendNotification(c);
        } else {
            // Stays null for any step other than 1 or 2; TextUtils.isEmpty treats null as empty,
            // so such a step is skipped.
            String url = null;
            if (step == STEP_LOAD_IMAGE) {
                url = c.imageUrl;
            } else if (step == STEP_LOAD_ICON) {
                url = c.iconUrl;
            }

            // Both callbacks continue with step - 1, so a failed icon load still goes on to the
            // big image and then to sending. Only a successful load stores the Bitmap in the
            // container.
            SimpleTarget<Bitmap> glideListener = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (step == STEP_LOAD_IMAGE) {
                        c.image = bitmap;
                    } else if (step == STEP_LOAD_ICON) {
                        c.icon = bitmap;
                    }
                    loadImages(context, c, step - 1);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    loadImages(context, c, step - 1);
                }
            };


            if (!TextUtils.isEmpty(url)) {
                // Relative paths are prefixed with Requester.getBaseHost(): "/img/a.png" becomes
                // the base host followed by "/img/a.png". A value starting with https is kept as
                // it is, because it also starts with "http".
                if (!url.startsWith("http"))
                    url = Requester.getBaseHost() + url;
                Glide.with(context).asBitmap().load(url)
                        .into(glideListener);
            } else {
                //пропускаем изображение, идем дальше по цепочке
                loadImages(context, c, step - 1);
            }
        }
    }

    //— Content Intent.
/*
    --- One of
    -- произвольный текст (значит его и выведем)
    --- link
    -- news_id (значит выбираем соответствующую новость)
    --- category_id (значит выбираем соответствующую категорию)
    --- product_id (значит выбираем соответствующий продукт)
    */
    private void sendNotification(final NotificationContainer container) {

        // The app-name string serves as the channel id and, on Android 8.0 and later, as the
        // channel's visible name below.
        String channelId = getString(R.string.app_name_for_push);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent = null;

        // Only the first matching target is used, so a push with news_id 5 and product_id 7 opens
        // news 5. Offer and news both use createIntentForShowNews and differ only in the first
        // boolean argument.
        if (container.newsId != 0) {
            intent = MainActivity.createIntentForShowNews(FirebaseMessagingService.this, container.newsId,
                    true, true, container.pushId);
        } else if (container.offersId != 0) {
            intent = MainActivity.createIntentForShowNews(FirebaseMessagingService.this, container.offersId,
                    false, true, container.pushId);
            // Offer pushes that show a notification also increment the badge, like the text-less
            // offer branch in onMessageReceived.
            SamsungIconBadge.incrementBadge(FirebaseMessagingService.this);
        } else if (container.categoryId != 0) {
            intent = MainActivity.createIntentForShowCategory(FirebaseMessagingService.this, container.categoryId,
                    "", true, container.pushId);
        } else if (container.productId != 0) {
            intent = MainActivity.createIntentForShowProductFromPush(FirebaseMessagingService.this, container.productId,
                    "", container.pushId);
        } else if (!TextUtils.isEmpty(container.url) && URLUtil.isValidUrl(container.url)) {
            intent = TransparentActivity.createIntentForShowUrl(FirebaseMessagingService.this, container.pushId,
                    container.url);
        } else {
            // Fallback when no id is non-zero and the URL is empty or fails URLUtil.isValidUrl.
            intent = MainActivity.createIntent(FirebaseMessagingService.this);
        }
        // Sent for every notification built here; for example, pushId 42 gives the event
        // "ga-virt/PushDelivered-42".
        Application.sendEvent("ga-virt/PushDelivered-" + container.pushId);

        if (intent != null) {

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(FirebaseMessagingService.this);
            // A unique data URI per call stops Intent.filterEquals, which compares data but not
            // extras, from matching an earlier pending intent, so each notification opens with its
            // own extras. This step is skipped when a URL was supplied.
            if (TextUtils.isEmpty(container.url)) {
                intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
            }
            stackBuilder.addNextIntent(intent);

            // Request code 0 is used for every notification, and with FLAG_ONE_SHOT the
            // PendingIntent can be sent only once.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_ONE_SHOT);


            NotificationCompat.Builder builder;
            // The channel-taking constructor is used from Android 8.0 (O), where notifications
            // need a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, channelId);
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            builder.setSmallIcon(R.drawable.android_notification_icon)
                    .setContentTitle(TextUtils.isEmpty(container.title) ?
                            getString(R.string.app_name_for_push) : container.title)
                    .setTicker(getString(R.string.app_name_for_push))
                    .setContentText(container.msg)
                    .setAutoCancel(true)
                    .setChannelId(channelId);

            // A downloaded big image gives an expandable picture with the message as its summary.
            // Otherwise BigTextStyle lets a long message expand in full.
            if (container.image != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(container.image);
                bigPictureStyle.setSummaryText(container.msg);
                builder.setStyle(bigPictureStyle);
            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(container.msg));
            }
            // The large icon is set only when the icon load succeeded.
            if (container.icon != null) {
                builder.setLargeIcon(container.icon);
            }

            builder.setContentIntent(resultPendingIntent);

            if (notificationManager != null) {

                //for android 8.0
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Created before every notify on Android 8.0 and later. Re-creating a channel
                    // with an existing id does not change its importance, so the first call's
                    // settings stay.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            channelId,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }


                // Using pushId as the notification id means a later push with the same push_id
                // replaces this one instead of adding another; pushes without push_id all share
                // DEFAULT_PUSH_ID.
                notificationManager.notify(container.pushId, builder.build());

            }
        }
    }

    /**
     * Carries the parsed push fields through the asynchronous image chain. The icon and image
     * Bitmaps start null and are filled by loadImages, while iconUrl and imageUrl hold the raw
     * values from the data map.
     */
    private class NotificationContainer {
        private int pushId;
        private long newsId;
        private long offersId;
        private long categoryId;
        private long productId;
        private String msg;
        private String url;
        private Bitmap icon;
        private String iconUrl;
        private Bitmap image;
        private String imageUrl;
        private String title;

        /**
         * The icon and image parameters are URL strings stored in iconUrl and imageUrl, not
         * Bitmaps.
         */
        NotificationContainer(int pushId, long offersId, long newsId, long categoryId, long productId,
                              String msg, String url, String icon, String image, String title) {
            this.pushId = pushId;
            this.newsId = newsId;
            this.offersId = offersId;
            this.categoryId = categoryId;
            this.productId = productId;
            this.msg = msg;
            this.url = url;
            this.iconUrl = icon;
            this.imageUrl = image;
            this.title = title;
        }
    }
}
