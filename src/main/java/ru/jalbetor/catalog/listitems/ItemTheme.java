/*
 * Shows one theme as a title with a check box that reflects theme.isOn. The type picks one of two
 * layouts when the row is inflated. toggle flips the flag on the held Theme object, and the row
 * shows the change on its next getView.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.model.Theme;
import ru.jalbetor.catalog.wigets.TextView;

public class ItemTheme implements ShowListItem {

    /**
     * TYPE_SPLASH selects layout_theme. Any other value, TYPE_NOTIFICATIONS included, selects
     * layout_theme_notifications.
     */
    public static final int TYPE_SPLASH = 0;
    public static final int TYPE_NOTIFICATIONS = 1;

    private final Theme theme;
    private final int type;

    public ItemTheme(Theme theme){
        this.theme = theme;
        this.type = TYPE_SPLASH;
    }

    public ItemTheme(Theme theme, int type){
        this.theme = theme;
        this.type = type;
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * Changes only the model. The check box is not updated until the row is bound again.
     */
    public void toggle() {
        theme.isOn = !theme.isOn;
    }

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public int getViewType() {
        return ITEM_THEME;
    }

    class Holder {

        TextView textView;
        CheckBox checkBox;

        Holder(View viewItem) {
            textView = viewItem.findViewById(R.id.theme_name);
            checkBox = viewItem.findViewById(R.id.theme_is_on);
        }

        void fill(Theme theme) {
            textView.setText(theme.title);
            checkBox.setChecked(theme.isOn);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, View viewItem, ViewGroup viewGroup) {
        Holder holder = null;
        if (viewItem == null) {
            viewItem = inflater.inflate(type == TYPE_SPLASH ? R.layout.layout_theme : R.layout.layout_theme_notifications, viewGroup, false);
            holder = new Holder(viewItem);
            viewItem.setTag(holder);
        } else {
            // Recycled rows share the ITEM_THEME view type whichever layout they came from, so
            // both layouts must provide theme_name and theme_name's check-box partner theme_is_on
            // for the Holder.
            holder = (Holder) viewItem.getTag();
        }
        holder.fill(theme);
        return viewItem;
    }
}
