package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.menu.AbsMenuItem;

/**
 * A text divider row whose inflated layout root is itself the TextView.
 */
public class ShowListItemDividerText extends AbsMenuItem {

    private final String text;

    public ShowListItemDividerText(String text) {
        this.text = text;
    }

    /**
     * @param convertView Старый вью, если не надо создавать новый
     * @param parent      Родительский вью
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_divider_text, parent, false);
            // Both branches cast convertView straight to TextView. A reused view is only valid if
            // it came from this layout, and view type 6 separates it from other rows.
            title = (TextView) convertView;
        } else {
            title = (TextView) convertView;
        }

        title.setText(text);

        return convertView;
    }

    /**
     * @return Должен возвращать уникальный для класса id данного элемента
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * @return 0 Возвращает тип элемента. Для отрисовки разных вью
     */
    @Override
    public int getViewType() {
        return ITEM_MENU_DIVIDER_TEXT_LIST;
    }
}
