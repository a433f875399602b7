/*
 * Full-screen activity that hosts a FragmentBrowser for a URL and title and shows titles in its
 * own title view. create() builds the Intent whose extras onCreate reads back.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.fragments.FragmentBrowser;

public class BrowserActivity extends FcmActivity {

    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    private TextView mTitleView;

    /**
     * Builds the launch Intent. onCreate expects exactly these two extras.
     */
    public static Intent create(Context context, String url, String title) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_browser);
        mTitleView = findViewById(R.id.title);

        // getExtras() is dereferenced without a check, so the activity must be started with the
        // Intent from create.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString(KEY_TITLE);
        String url = bundle.getString(KEY_URL);
        FragmentBrowser fragment = FragmentBrowser.create(url, title);

        // Each onCreate, including one after recreation, replaces whatever fragment is in
        // main_container with a new browser fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }

    /**
     * Does not call super; titles appear only in this activity's own title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * An overload that takes a View, separate from the framework's no-argument onBackPressed; it
     * closes the activity through finish.
     */
    public void onBackPressed(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_filter_close_enter, R.anim.activity_filter_close_exit);
    }
}
