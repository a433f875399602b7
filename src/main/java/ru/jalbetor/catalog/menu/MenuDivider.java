/*
 * Menu list item that draws a separator. Its divider-type code chooses the layout and the
 * background, and its height, current and sum values are passed to the ViewCut as cut parameters.
 * It is Parcelable, writing and reading its four int fields in one fixed order. The
 * related-category style reports its own view type, so list recycling keeps it apart from the
 * other dividers.
 */
package ru.jalbetor.catalog.menu;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.SearchItem;
import ru.jalbetor.catalog.wigets.ViewCut;

public class MenuDivider extends AbsMenuItem implements SearchItem {

    /**
     * Type codes are read by getView to choose the background. NEW_MENU also selects a different
     * layout, and CAT_RELATED also changes the view type. A code outside 0 to 12 matches no case,
     * so the view keeps whatever background it already had.
     */
    public static final int DIVIDER_TYPE_MENU = 0;
    public static final int DIVIDER_TYPE_SPEC = 1;
    public static final int DIVIDER_TYPE_CAT = 2;
    public static final int DIVIDER_TYPE_SEARCH = 3;
    public static final int DIVIDER_TYPE_LOGO = 4;
    public static final int DIVIDER_TYPE_NOTIFICATIONS_BOTTOM = 5;
    public static final int DIVIDER_TYPE_FAV = 6;
    public static final int DIVIDER_TYPE_CAT_RELATED = 7;
    public static final int DIVIDER_TYPE_MENU_ICON = 8;
    public static final int DIVIDER_TYPE_NEW_MENU = 9;
    public static final int DIVIDER_TYPE_CART = 10;
    public static final int DIVIDER_TYPE_BORDER = 11;
    public static final int DIVIDER_TYPE_PRODUCT = 12;


    /**
     * The two shorter constructors fill these with height -1 and current 1 of sum 1, and getView
     * passes them unchanged to setCutParams.
     */
    final int height;
    final int sum;
    final int current;
    final int dividerType;

    public MenuDivider() {
        this.height = -1;
        this.sum = 1;
        this.current = 1;
        this.dividerType = DIVIDER_TYPE_MENU;
    }

    public MenuDivider(int type) {
        this.height = -1;
        this.sum = 1;
        this.current = 1;
        this.dividerType = type;
    }

    public MenuDivider(int type, int height, int sum, int current) {
        this.height = height;
        this.sum = sum;
        this.current = current;
        this.dividerType = type;
    }

    /**
     * Reads height, sum, current and dividerType in the same order writeToParcel writes them;
     * changing the order in one requires the same change in the other.
     */
    private MenuDivider(Parcel in) {
        this.height = in.readInt();
        this.sum = in.readInt();
        this.current = in.readInt();
        this.dividerType = in.readInt();
    }

    @Override
    public Type getType() {
        return Type.menuDivider;
    }

    @Override
    public long getId() {
        // Every divider reports id 0.
        return 0;
    }

    @Override
    public int getViewType() {
        if (DIVIDER_TYPE_CAT_RELATED == dividerType)
            return ITEM_MENU_DIVIDER_RELATED;
        return ITEM_MENU_DIVIDER;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Two layouts share this item, so the layout id is decided before a recycled view is
        // accepted.
        int layoutId = dividerType == DIVIDER_TYPE_NEW_MENU ? R.layout.layout_new_menu_divider : R.layout.layout_menu_divider;
        // The tag holds the boxed layout id under the key R.id.divider. For example, a view
        // inflated for NEW_MENU is not reused for a MENU divider and is inflated again instead.
        if (convertView == null || !Integer.valueOf(layoutId).equals(convertView.getTag(R.id.divider))) {
            // A recycled view is reused only if it was inflated from the layout this divider needs.
            convertView = inflater.inflate(layoutId,
                    parent, false);
            convertView.setTag(R.id.divider, layoutId);
        }
        ViewCut dividerView = convertView.findViewById(R.id.divider);
        switch (dividerType) {
            case DIVIDER_TYPE_MENU:
                dividerView.setBackgroundResource(R.drawable.menu_divider_drawable);
                break;
            case DIVIDER_TYPE_SPEC:
                dividerView.setBackgroundResource(R.drawable.divider_spec);
                break;
            case DIVIDER_TYPE_CAT:
                dividerView.setBackgroundResource(R.color.background);
                break;
            case DIVIDER_TYPE_SEARCH:
                dividerView.setBackgroundResource(R.drawable.divider_search);
                break;
            case DIVIDER_TYPE_LOGO:
                dividerView.setBackgroundResource(R.drawable.divider_logo);
                break;
            case DIVIDER_TYPE_NOTIFICATIONS_BOTTOM:
                dividerView.setBackgroundResource(R.color.menu_divider_color);
                break;
            case DIVIDER_TYPE_FAV:
                dividerView.setBackgroundResource(R.color.menu_divider_color);
                break;
            case DIVIDER_TYPE_CAT_RELATED:
                dividerView.setBackgroundResource(R.color.background);
                break;
            case DIVIDER_TYPE_MENU_ICON:
                dividerView.setBackgroundResource(R.drawable.menu_divider_drawable_icon);
                break;
            case DIVIDER_TYPE_NEW_MENU:
                dividerView.setBackgroundResource(R.color.menu_divider_color);
                break;
            case DIVIDER_TYPE_CART:
                dividerView.setBackgroundResource(R.drawable.divider_cart);
                break;
            case DIVIDER_TYPE_BORDER:
                dividerView.setBackgroundResource(R.color.divider_cart);
                break;
            case DIVIDER_TYPE_PRODUCT:
                dividerView.setBackgroundResource(R.color.menu_divider_color);
                break;
        }
        // Applied after the background on every bind, so a recycled view takes this divider's cut
        // values.
        dividerView.setCutParams(height, current, sum);
        return convertView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(height);
        dest.writeInt(sum);
        dest.writeInt(current);
        dest.writeInt(dividerType);
    }

    /**
     * Rebuilds items through the private Parcel constructor when the platform unparcels them.
     */
    public static final Parcelable.Creator<MenuDivider> CREATOR = new Parcelable.Creator<MenuDivider>() {
        public MenuDivider createFromParcel(Parcel in) {
            return new MenuDivider(in);
        }

        public MenuDivider[] newArray(int size) {
            return new MenuDivider[size];
        }
    };
}
