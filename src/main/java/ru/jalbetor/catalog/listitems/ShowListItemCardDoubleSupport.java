/*
 * Renders one list row of category tiles from a CardItem array and reuses an inflated layout
 * through a Holder kept in the view's tag. getView picks a layout, builds a Holder or reuses the
 * cached one, and then calls fillView. fillView stores the items and the Info array on the Holder,
 * and the Holder's click handler reads them later to open a FragmentSupportFaq for a tapped
 * category tile. Every fill resets each tile's visibility, image, title, badges, price and marks,
 * so a reused row keeps nothing from the items it showed before.
 */
package ru.jalbetor.catalog.listitems;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.FragmentSupportFaq;
import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.support.Info;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.BadgesView;
import ru.jalbetor.catalog.wigets.Doubler;
import ru.jalbetor.catalog.wigets.LayoutCard;
import ru.jalbetor.catalog.wigets.LayoutCardTitle;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

public class ShowListItemCardDoubleSupport implements ShowListItem {

    /**
     * Passed straight to the Doubler's bottom-divider setting on every bind.
     */
    private final boolean isDrawBottomLine;
    /**
     * Not read here; it is handed to the Holder, which forwards it to FragmentSupportFaq when a
     * category tile is tapped.
     */
    private final Info[] info;
    private final CardItem[] cardItems;

    /**
     * The arrays are stored by reference, and the varargs form lets callers list the tiles inline.
     */
    public ShowListItemCardDoubleSupport(boolean isDrawBottomLine, Info[] info, CardItem... cardItems) {
        this.isDrawBottomLine = isDrawBottomLine;
        this.info = info;
        this.cardItems = cardItems;
    }

    /**
     * @param convertView Старый вью, если не надо создавать новый
     * @param parent      Родительский вью
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A fresh view has no Holder, so holder stays null and a layout is inflated.
        Holder holder = convertView == null ? null : (Holder) convertView.getTag();
        // holder.size is the child count of the inflated Doubler. For example, a 3-item row handed
        // a recycled 2-tile view sees 2 != 3 and inflates layout_category_tile_3 instead of
        // reusing it.
        if (holder == null || holder.size != cardItems.length) {
            int res;
            // The layout is chosen by item count: 2 and 3 have their own layouts, and any other
            // count gets the four-tile layout. A convertView is reused only while its tile count
            // matches the row's.
            switch (cardItems.length) {
                case 2:
                    res = R.layout.layout_category_tile_2;
                    break;
                case 3:
                    res = R.layout.layout_category_tile_3;
                    break;
                default:
                    res = R.layout.layout_category_tile_4;
            }
            // attachToRoot is false because the list attaches the row itself. The root of each
            // tile layout must be a Doubler for the cast below.
            convertView = inflater.inflate(res, parent, false);
            Doubler view = (Doubler) convertView;

            holder = new Holder(view);
            convertView.setTag(holder);
        }

        // Runs for both new and reused views, so all per-item state is set here and not in the
        // Holder constructor.
        holder.fillView(isDrawBottomLine, cardItems, info);

        return convertView;
    }

    /**
     * @return Должен возвращать уникальный для класса id данного элемента
     */
    @Override
    public long getId() {
        // Every instance returns 0, so this id does not tell rows apart.
        return 0;
    }

    /**
     * @return 0 Возвращает тип элемента. Для отрисовки разных вью
     */
    @Override
    public int getViewType() {
        return ITEM_CATEGORY_DOUBLE;
    }

    private static class Holder implements View.OnClickListener {
        public final Doubler view;
        public final LayoutCard[] views;
        public final int[] viewsId;
        public final AsyncImageView[] image;
        public final LayoutCardTitle[] title;
        public final BadgesView[] badgesContainer;
        public final TextView[] price;
        public final TextView[] rouble;
        public final View[] compare;
        public final View[] favorite;
        public final ImageButton[] remove;

        /**
         * Taken from the inflated layout's child count, not from the number of items, and compared
         * in getView to decide reuse.
         */
        private final int size;

        /**
         * Set by fillView and read by onClick, so a click always resolves against the items of the
         * latest bind.
         */
        public CardItem[] cardItems = null;
        private Info[] info;


        /**
         * Walks the Doubler's children in order, caches each tile's subviews, and saves each
         * tile's id. onClick finds the tapped tile by that id, so the tiles need distinct ids.
         */
        public Holder(Doubler view) {
            this.view = view;
            size = view.getChildCount();

            views = new LayoutCard[size];
            viewsId = new int[size];
            image = new AsyncImageView[size];
            title = new LayoutCardTitle[size];
            badgesContainer = new BadgesView[size];
            price = new TextView[size];
            rouble = new TextView[size];
            compare = new View[size];
            favorite = new View[size];
            remove = new ImageButton[size];

            for (int i = 0; i < size; i++) {
                views[i] = (LayoutCard) view.getChildAt(i);
                viewsId[i] = views[i].getId();
                image[i] = (AsyncImageView) views[i].getImage();
                title[i] = views[i].getTitle();
                badgesContainer[i] = views[i].getBadgesContainer();
                price[i] = views[i].getPrice();
                rouble[i] = views[i].getRouble();
                compare[i] = views[i].getCompare();
                favorite[i] = views[i].getFavorite();
                remove[i] = views[i].getDeleteButton();
                views[i].setOnClickListener(this);
            }
        }

        public void fillView(boolean drawBottomLine, final CardItem[] cardItems, Info[] info) {
            this.info = info;
            this.cardItems = cardItems;
            view.setDrawBottomDivider(drawBottomLine, true);

            // The loop runs over every tile, and tiles past cardItems.length are treated as
            // empty slots.
            for (int i = 0; i < size; i++)
                if (i >= cardItems.length || cardItems[i] == null) {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the other tiles
                    // stay in place, and the null URL clears a recycled image.
                    views[i].setVisibility(View.INVISIBLE);
                    image[i].setUrl(null);
                } else {
                    views[i].setVisibility(View.VISIBLE);
                    image[i].setUrl(ImageUrlUtils.createCategoryUrl(cardItems[i].getUrl()));

                    // Product titles get two lines, and other card types get one.
                    title[i].setTwoLine(cardItems[i] instanceof Product);
                    title[i].setText(cardItems[i].getText());

                    Badge[] badges = cardItems[i].getBadges();
                    if (Utils.isEmpty(badges)) badgesContainer[i].setVisibility(View.GONE);
                    else {
                        // The badges are cleared before they are added, because a reused container
                        // would otherwise keep the previous item's badges.
                        badgesContainer[i].deleteBadges();
                        for (Badge badge : badges)
                            badgesContainer[i].addBadge(badge.name, badge.getBackgroundColor());
                        badgesContainer[i].setVisibility(View.VISIBLE);
                    }

                    try {
                        Product product = (Product) cardItems[i];
                        // A non-Product item fails the cast, and a Product without a price throws
                        // here on purpose, so both cases end in the same branch that hides the
                        // price and currency.
                        if (!product.hasProductPrice()) throw new ClassCastException();
                        price[i].setText(product.price);
                        price[i].setVisibility(View.VISIBLE);
                        rouble[i].setVisibility(View.VISIBLE);
                    } catch (ClassCastException e) {
                        price[i].setText(null);
                        price[i].setVisibility(View.GONE);
                        rouble[i].setVisibility(View.GONE);
                    }

                    compare[i].setVisibility(cardItems[i].inCompare() ? View.VISIBLE : View.GONE);
                    favorite[i].setVisibility(cardItems[i].isFavourite() ? View.VISIBLE : View.GONE);
                    // The remove button is hidden on every bind, but its listener below is still
                    // attached.
                    remove[i].setVisibility(View.GONE);

                    // The loop variable is copied into a final local so the anonymous listener can
                    // index the cardItems array captured at this bind.
                    final int index = i;
                    remove[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long id = cardItems[index].getId();

                            CardItem item = cardItems[index];

                            // Only Products are removed from favourites, using their id and main
                            // category. The change is then sent to the server with the hosting
                            // Activity.
                            if (item instanceof Product) {
                                long mainCategoryId = ((Product) item).mainCategoryId;
                                Database.getInst().removeFromFavourite(id, mainCategoryId);
                                Utils.sendFavouritesToServer((Activity) v.getContext(), true);
                            }

                        }
                    });
                }
        }

        @Override
        public void onClick(View v) {
            // Scans the saved ids to find which tile was tapped. The cardItems bound check skips
            // tiles past the item count, and a match returns after handling it.
            for (int i = 0; i < viewsId.length; i++)
                if (v.getId() == viewsId[i]) {
                    if (cardItems != null && i < cardItems.length) {
                        CardItem item = cardItems[i];
                        // Only the category card type opens a screen, and any other type matches
                        // but does nothing.
                        switch (item.getCardType()) {
                            case category:
                                FragmentSupportFaq fragment = FragmentSupportFaq.create(item.getId(), item.getText(), info);
                                Utils.showFragment(fragment, (MainActivity) v.getContext(), true);
                                break;
                        }
                        return;
                    }
                }
        }
    }

}
