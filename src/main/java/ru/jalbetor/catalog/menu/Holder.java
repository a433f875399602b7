package ru.jalbetor.catalog.menu;

import android.view.View;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

/**
 * Views of a menu row (menu_standard, menu_category), kept as the row's tag.
 */
class Holder {
    final View view;
    final AsyncImageView icon;
    final TextView textView;
    final TextView counter;

    Holder(View view) {
        this.view = view;
        icon = view.findViewById(R.id.menu_icon);
        textView = view.findViewById(R.id.title);
        counter = view.findViewById(R.id.text_count);
    }
}
