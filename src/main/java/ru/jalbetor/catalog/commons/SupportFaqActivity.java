/*
 * Holds the support FAQ search: takes an article array from its launch intent, shows it in
 * FragmentSupportFaqSearch inside main_container, and uses its own title view and closing
 * animation.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.fragments.FragmentSupportFaqSearch;
import ru.jalbetor.catalog.model.support.Article;
import ru.jalbetor.catalog.utils.Utils;

public class SupportFaqActivity extends FcmActivity {

    public static final String KEY_ARTICLES = "key_articles";

    private TextView mTitleView;

    private FragmentSupportFaqSearch mFragmentSupportFaqMore;

    public static Intent create(final Context context, final Article[] articles) {
        final Intent intent = new Intent(context, SupportFaqActivity.class);
        intent.putExtra(KEY_ARTICLES, articles);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_support_faq);
        // Phones are locked to portrait; tablets keep any orientation.
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mTitleView = findViewById(R.id.title);
        // Starts empty so the fragment always gets an array, even without extras or articles.
        Article[] articles = new Article[0];
        final Bundle args = getIntent().getExtras();
        if (args != null) {
            // The extra comes back as Parcelable[], which cannot be cast to Article[] as a whole,
            // so each element is cast separately.
            final Parcelable[] parcelables = args.getParcelableArray(KEY_ARTICLES);
            if (!Utils.isEmpty(parcelables)) {
                articles = new Article[parcelables.length];
                for (int i = 0; i < parcelables.length; i++) {
                    articles[i] = (Article) parcelables[i];
                }
            }

        }
        mFragmentSupportFaqMore = FragmentSupportFaqSearch.create(articles);
        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.main_container, mFragmentSupportFaqMore).commit();
    }

    /**
     * Titles go to the custom title view, which exists only after onCreate has set the layout.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * Takes a View, matching the signature of a layout onClick handler.
     */
    public void onBackPressed(final View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every finish, including the back handler above, so each exit plays the close
        // animation.
        overridePendingTransition(R.anim.activity_filter_close_enter, R.anim.activity_filter_close_exit);
    }
}
