/*
 * Shows the filter-settings screen for one category by placing a FragmentFilterSettings in the
 * main container, built from the category id and active filters carried in the launching intent.
 * The right action button shows a clear icon and asks the fragment to clear its filters. The
 * fragment can hide or show that button through setResetButtonVisibility. Closing the screen
 * always plays the filter close animation.
 */
package ru.jalbetor.catalog.commons;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fragments.FragmentFilterSettings;
import ru.jalbetor.catalog.utils.ActiveFilters;

public class FilterSettingsActivity extends FilterBaseActivity {

    /**
     * The extra keys "category_id" and "active_filters" must match the ones read back in onCreate.
     */
    public static Intent createIntent(Context context, long categoryId, ActiveFilters activeFilters) {
        Intent intent = new Intent(context, FilterSettingsActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("active_filters", activeFilters);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionRightBtn.setImageResource(R.drawable.ic_clear_white);

        //接send的值 category_id 和 active_filters
        ActiveFilters af = getIntent().getParcelableExtra("active_filters");
        // A missing "category_id" extra reads as -1 here.
        long categoryId = getIntent().getLongExtra("category_id", -1);


        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentFilterSettings fragment = FragmentFilterSettings.create(categoryId,af);
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action_left:
                finish();
                break;
            case R.id.btn_action_right:
                // The cast relies on the container holding the FragmentFilterSettings added in
                // onCreate.
                FragmentFilterSettings fragment = (FragmentFilterSettings) getSupportFragmentManager().findFragmentById(R.id.main_container);
                fragment.clearFilters();
                break;
        }
    }

    public void setResetButtonVisibility(boolean visible) {
        actionRightBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish() so this screen's closing animation
        // replaces the default one.
        overridePendingTransition(R.anim.activity_filter_close_enter, R.anim.activity_filter_close_exit);
    }


}
