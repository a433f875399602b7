/*
 * Base activity that routes setTitle to a title view in its layout, when one exists, and plays a
 * closing animation on finish.
 */
package ru.jalbetor.catalog.commons;

import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;

public class AnimatedActivity extends FcmActivity {

    private TextView mTitleView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The lookup runs on every setContentView call; a layout without R.id.title resets the
        // field to null.
        mTitleView = findViewById(R.id.title);
    }

    @Override
    public void setTitle(int titleId) {
        // If there is no custom title view, the framework title is used.
        if (mTitleView == null) {
            super.setTitle(titleId);
        } else {
            mTitleView.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView == null) {
            super.setTitle(title);
        } else {
            mTitleView.setText(title);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_filter_close_enter, R.anim.activity_filter_close_exit);
    }
}
