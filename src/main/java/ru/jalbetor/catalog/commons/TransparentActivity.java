package ru.jalbetor.catalog.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened from a push that carries a URL: records the push open, as MainActivity does for its
 * pushes, opens the URL and finishes without showing anything.
 */
public class TransparentActivity extends Activity {

    private static final String KEY_PUSH_ID = "push_id";

    public static Intent createIntentForShowUrl(final Context context, final int pushId, final String url) {
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtra(KEY_PUSH_ID, pushId);
        // The URL travels as the intent data, which the push code leaves as it is.
        intent.setData(Uri.parse(url));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pushId = getIntent().getIntExtra(KEY_PUSH_ID, 1);
        Application.sendEvent(Application.ACTION_BECOME_ACTIVE, Application.TAP_LAUNCHED_FROM_PUSH + "-" + pushId);
        Application.sendFireBaseEventOpenFromPush();
        startActivity(new Intent(Intent.ACTION_VIEW, getIntent().getData()));
        finish();
    }
}
