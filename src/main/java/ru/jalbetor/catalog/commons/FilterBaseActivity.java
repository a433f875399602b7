/*
 * Base for the filter screens: keeps phones in portrait, inflates the shared filter layout, and
 * routes both action buttons to the subclass's onClick. setTitle writes into the layout's title
 * view.
 */
package ru.jalbetor.catalog.commons;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.fcm.FcmActivity;
import ru.jalbetor.catalog.fragments.BaseFilterListener;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;

public abstract class FilterBaseActivity extends FcmActivity implements View.OnClickListener, BaseFilterListener {

    protected TextView titleView;
    protected ImageButton actionLeftBtn, actionRightBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate; tablets keep any orientation.
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_filter);

        titleView = findViewById(R.id.title);
        actionLeftBtn = findViewById(R.id.btn_action_left);
        actionRightBtn = findViewById(R.id.btn_action_right);

        actionLeftBtn.setOnClickListener(this);
        actionRightBtn.setOnClickListener(this);
    }


    @Override
    public void setTitle(CharSequence title) {
        // toString is called on title, so a null title throws here.
        Utils.setStrText(titleView, title.toString());
    }

}
