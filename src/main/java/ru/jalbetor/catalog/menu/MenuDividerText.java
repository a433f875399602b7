/*
 * Menu list item showing a text header, optionally tied to a Category. When a category has no
 * title, the header falls back to a localized label. In TYPE_DEFAULT the divider line is hidden
 * and the row is clickable: a click with a category closes search at once, then after a delay
 * opens that category's screen and closes the menu. The slide-menu types show the divider line
 * instead. It is Parcelable, packing isFirst and type into one int array, then writing the title
 * and the category.
 */
package ru.jalbetor.catalog.menu;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.listitems.SearchItem;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.TextView;

public class MenuDividerText extends AbsMenuItem implements View.OnClickListener, SearchItem {
    /**
     * TYPE_DEFAULT is the only type that gets a click listener; TYPE_SLIDE_MENU_UPDATE also
     * removes the row's padding.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SLIDE_MENU = 1;
    public static final int TYPE_SLIDE_MENU_UPDATE = 2;

    final String title;
    final boolean isFirst;
    final int type;
    final Category category;


    public MenuDividerText(String title, boolean isFirst) {
        type = TYPE_DEFAULT;
        this.title = title;
        this.isFirst = isFirst;
        this.category = null;
    }

    /**
     * The category is kept even when it is null, and then a click does nothing; an empty or null
     * category title is replaced by the R.string.category label.
     */
    public MenuDividerText(Category category, boolean isFirst) {
        type = TYPE_DEFAULT;
        if (category != null && category.title != null && !category.title.isEmpty()) {
            this.title = category.title;
        } else {
            this.title = Bus.getContext().getString(R.string.category);
        }
        this.isFirst = isFirst;
        this.category = category;
    }

    public MenuDividerText(String title, int type) {
        this.type = type;
        this.title = title;
        this.isFirst = false;
        this.category = null;
    }

    private MenuDividerText(Parcel in) {
        // Array layout is [isFirst as 1 or 0, type], matching writeToParcel.
        int[] c = new int[2];
        in.readIntArray(c);
        this.type = c[1];
        this.title = in.readString();
        this.isFirst = c[0] != 0;
        this.category = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public Type getType() {
        return Type.menuDividerText;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.layout_menu_divider_text, parent, false);
        TextView titleView = convertView.findViewById(R.id.title);
        // Text precedence: the category text is set first and is overwritten by a non-null title.
        // A subclass whose isNeedClearText returns true blanks the text in the end.
        if (category != null) {
            titleView.setText(category.getText());
        }
        if (title != null) {
            titleView.setText(title);
        }
        if (isNeedClearText()) {
            titleView.setText("");
        } else if (category == null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        View divider = convertView.findViewById(R.id.divider);
        // Only default rows react to clicks; the other types show the divider line.
        if (type == TYPE_DEFAULT) {
            divider.setVisibility(View.GONE);
            convertView.setOnClickListener(this);
        } else {
            if (type == TYPE_SLIDE_MENU_UPDATE)
                convertView.setPadding(0, 0, 0, 0);
            divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getViewType() {
        return ITEM_MENU_DIVIDER_TEXT;
    }

    /**
     * Overridable hook; the base returns false, so the text is kept.
     */
    public boolean isNeedClearText() {
        return false;
    }

    @Override
    public void onClick(final View v) {
        if (category != null) {
            // Twice the platform short animation time; for example, 200 ms gives a 400 ms delay
            // before the category screen is shown.
            int delay = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime) * 2;
            Utils.runOnUiDelay(new Runnable() {
                @Override
                public void run() {
                    Utils.showFragment(FragmentCategory.create(category.getId(), category.getText(),
                            false, 1), (MainActivity) v.getContext(), true);
                    ((MainActivity) v.getContext()).closeMenu();
                    Application.sendEvent("gavirt/alert/SearchCategory");
                }
            }, delay);
            ((MainActivity) v.getContext()).closeSearchFragment();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Packs the flags ahead of the title and the category, in the order the Parcel constructor
        // reads them.
        dest.writeIntArray(new int[]{(isFirst ? 1 : 0), type});
        dest.writeString(title);
        dest.writeParcelable(category, flags);
    }

    public static final Parcelable.Creator<MenuDividerText> CREATOR = new Parcelable.Creator<MenuDividerText>() {
        public MenuDividerText createFromParcel(Parcel in) {
            return new MenuDividerText(in);
        }

        public MenuDividerText[] newArray(int size) {
            return new MenuDividerText[size];
        }
    };
}
