/*
 * Shows a category name with a checkbox that reflects category.isOn, keeping a Holder in the view
 * tag to avoid repeated lookups. toggle flips the flag on the Category passed in, so the change is
 * visible to every holder of that object. The checkbox only updates at the next getView.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemCategoryCatalog implements ShowListItem {

    private final Category category;

    public ItemCategoryCatalog(Category category) {
        this.category = category;
    }

    public void toggle() {
        // Only the model changes here; the caller has to rebind the row for the checkbox to
        // follow.
        category.isOn = !category.isOn;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup parent) {
        Holder holder;
        View view;
        if (oldView == null) {
            view = inflater.inflate(R.layout.layout_theme_catalog, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            view = oldView;
            holder = (Holder) view.getTag();
        }

        holder.fill(category);
        return view;
    }

    @Override
    public int getViewType() {
        return ITEM_CATEGORY_CATALOG;
    }

    @Override
    public long getId() {
        return 0;
    }

    class Holder {
        TextView textView;
        CheckBox checkBox;


        Holder(View view) {
            textView = view.findViewById(R.id.theme_name);
            checkBox = view.findViewById(R.id.theme_is_on);
        }

        /**
         * Reads the category on each bind, so a recycled row always shows the item now being
         * bound.
         */
        void fill(Category category) {
            textView.setText(category.getText());
            checkBox.setChecked(category.isOn);
        }
    }
}
