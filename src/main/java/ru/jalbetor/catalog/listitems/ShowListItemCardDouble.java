/*
 * Renders one list row that holds one or more catalog cards. getView picks a layout from the item
 * count: one item gets the detailed list layout bound by ListHolder, and two, three or more get a
 * tile layout bound by TileHolder. The holder is stored as the root view's tag and reused only
 * when a recycled view has the same number of card slots. Every getView passes the row's fixed
 * flags to fillView, which binds each slot and keeps the items so that taps can open product,
 * category or article screens, or an external page.
 */
package ru.jalbetor.catalog.listitems;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.BaseFragment;
import ru.jalbetor.catalog.fragments.FragmentCategory;
import ru.jalbetor.catalog.fragments.FragmentProductInfo;
import ru.jalbetor.catalog.fragments.FragmentRecommendPriceDialog;
import ru.jalbetor.catalog.fragments.FragmentSfArticleCategory;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.Badge;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.Category;
import ru.jalbetor.catalog.model.Color;
import ru.jalbetor.catalog.model.Media;
import ru.jalbetor.catalog.model.NewsBadge;
import ru.jalbetor.catalog.model.Product;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.model.sfiles.SfArticleCategory;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.utils.VersionInfoManager;
import ru.jalbetor.catalog.wigets.BadgesView;
import ru.jalbetor.catalog.wigets.BottomDivider;
import ru.jalbetor.catalog.wigets.ColoredButton;
import ru.jalbetor.catalog.wigets.Doubler;
import ru.jalbetor.catalog.wigets.LayoutCard;
import ru.jalbetor.catalog.wigets.LayoutCardTitle;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

/**
 * A row description with immutable settings; getView can be called many times with recycled views,
 * and each call rebinds the same items.
 */
public class ShowListItemCardDouble implements ShowListItem {

       /**
        * A list-layout product whose price string equals this value has its price, currency sign
        * and asterisk hidden.
        */
       private final String priceNullable="0";
    /**
     * Base holder, kept in the root view's tag; size is the number of card slots the layout
     * offers, and getView compares it with the item count to decide whether a recycled view fits.
     */
    private abstract static class Holder implements View.OnClickListener {
        public final ViewGroup view;
        int size=0;
        public Holder(ViewGroup v){
            this.view=v;
            // A Doubler root counts its children, so one with three children gives size 3; a
            // BottomDivider root counts as one slot, and any other root leaves size 0.
            if (v instanceof Doubler) {
                size=v.getChildCount();
            }else if (v instanceof BottomDivider) {
                size = 1;
            }
        }

        public int getSize(){
            return size;
        }

        /**
         * Implementations get the same flags on every bind; entries of list may be null for empty
         * slots, and the last argument is the id whose tile is drawn bold.
         */
        public abstract void fillView(boolean isDrawBottomLine, boolean isDrawVerticalLine,
                                      CardItem[] list, boolean isLastProductFromFavourite,
                                      boolean hideEmptyGrid, Category category, boolean otherCategory,
                                      boolean showDeleteButton, long id);
    }

    /**
     * Non-static because fillView reads the outer instance's priceNullable; binds a single product
     * into the detailed list layout and handles its taps.
     */
    private class ListHolder extends Holder {
        public final TextView hint;
        public final AsyncImageView image;
        public final TextView price;
        public final TextView rouble;
        public final TextView title;
        public final TextView modelCode;
        public final TextView viewSpecs;
        public final View compare;
        public final BadgesView badgesContainer;
        public final ViewGroup colorsContainer;
        public final View favorite;
        public final TextView button;
        public final View divider;
        public final TextView asterisk;

        /**
         * Written by each fillView and read by onClick, so a tap always acts on the last bound
         * item and category.
         */
        public Category category = null;
        public CardItem cardItem = null;
        public boolean isLastProductFromFavourite = false;
        private boolean otherProduct = false;

        public ListHolder(ViewGroup v) {
            super(v);
            image = v.findViewById(R.id.image);
            hint = v.findViewById(R.id.price_hint);
            price = v.findViewById(R.id.price);
            rouble = v.findViewById(R.id.rub);
            asterisk = v.findViewById(R.id.asterisk);
            // Tapping the asterisk opens the recommended-price dialog; the cast requires the
            // view's context to be a FragmentActivity.
            asterisk.setOnClickListener(v1 -> FragmentRecommendPriceDialog.newInstance().show(((FragmentActivity) v1.getContext()).getSupportFragmentManager(), null));
            title = v.findViewById(R.id.title);
            modelCode = v.findViewById(R.id.model_code);
            viewSpecs = v.findViewById(R.id.view_specs);
            badgesContainer = v.findViewById(R.id.badge);
            colorsContainer = v.findViewById(R.id.colors_container);
            compare = v.findViewById(R.id.compare);
            favorite = v.findViewById(R.id.favorite);
            button = v.findViewById(R.id.blue_button);
            divider = v.findViewById(R.id.divider);
            // The root opens product info, while the blue button gets this same listener in
            // fillView; onClick tells them apart by view id.
            view.setOnClickListener(this);
        }

        @Override
        public void fillView(boolean isDrawBottomLine, boolean isDrawVerticalLine,
                             CardItem[] list, boolean isLastProductFromFavourite,
                             boolean hideEmptyGrid, Category category, boolean otherCategory,
                             boolean showDeleteButton, long rightCategoryId) {
            otherProduct = otherCategory;
            this.isLastProductFromFavourite = isLastProductFromFavourite;
            this.category = category;

            // Only the first item is used; an empty array or a null first entry hides the card but
            // keeps its space and clears the image.
            CardItem item = list.length>0 ? list[0] : null;
            cardItem = item;
            if(null==item){
                view.setVisibility(View.INVISIBLE);
                image.setUrl(null);
            }else {
                // Any non-null item must be a Product, or this cast throws ClassCastException.
                Product p = (Product) item;

                if (!TextUtils.isEmpty(p.mainImage)) {
                    Media mainImage = new Media(p.mainImage, "#00000000");
                }
                Color[] colors=p.colors;
                view.setVisibility(View.VISIBLE);
                {
                    // The picture is the first gallery image of the first color, and is set only
                    // when both exist.
                    if(colors.length>0 && colors[0].gallery.length>0)
                        image.setUrl(ImageUrlUtils.createCategoryUrl(colors[0].gallery[0].url));
                    // A recycled view still holds the previous product's color strips, so they are
                    // cleared before rebuilding.
                    colorsContainer.removeAllViews();
                    if (colors.length > 0) {
                        int ncolors = colors.length;
                        // Colors are laid out in horizontal strips of five buttons each
                        for (int i=0;;) {
                            LinearLayout ll = new LinearLayout(view.getContext());
                            ll.setOrientation(LinearLayout.HORIZONTAL);
                            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            for (int t=0; t<5; t++, i++) {
                                ColoredButton coloredButton=new ColoredButton(view.getContext());
                                if (i<colors.length) {
                                    coloredButton.setTag(colors[i]);
                                    coloredButton.setColor(Utils.parseColor(colors[i].color));
                                    coloredButton.enablePreviewMode();
                                    ll.addView(coloredButton);
                                }
                            }
                            colorsContainer.addView(ll);
                            if (i >= ncolors)
                                break;
                        }
                    }
                }
                // Own price first, then partner price, else no text; the price hint is touched
                // only on tablets.
                if (p.hasProductPrice()) {
                    price.setText(p.price);
                    if(Utils.isTablet()) {
                        hint.setVisibility(View.VISIBLE);
                    }
                } else if (p.hasProductPricePartner()) {
                    price.setText(p.pricePartner);
                    price.setVisibility(View.GONE);
                    if(Utils.isTablet()) {
                        hint.setVisibility(View.VISIBLE);
                    }
                } else {
                    price.setText(null);
                    if(Utils.isTablet()) {
                        hint.setVisibility(View.GONE);
                    }
                }

                // These three lines set the final visibility from p.price alone and override what
                // was set above: a price of "0" hides price, currency and asterisk, anything else
                // shows them. p.price must not be null here.
                price.setVisibility(p.price.equals(priceNullable) ? View.GONE : View.VISIBLE);
                rouble.setVisibility(p.price.equals(priceNullable) ? View.GONE : View.VISIBLE);
                asterisk.setVisibility(p.price.equals(priceNullable) ? View.GONE : View.VISIBLE);

                title.setText(p.getText());
                modelCode.setText(p.getModelName());

                // Old badges are removed only when new ones exist; with none, the container is
                // just hidden. Null entries in the array are skipped.
                Badge[] badges = p.getBadges();
                if (!Utils.isEmpty(badges)) {
                    badgesContainer.deleteBadges();
                    for (Badge badge : badges)
                        if (badge != null)
                            badgesContainer.addBadge(badge.name, badge.getBackgroundColor());
                    badgesContainer.setVisibility(View.VISIBLE);
                } else {
                    badgesContainer.setVisibility(View.GONE);
                }

                // Builds a bulleted list of the non-empty selling points: the first has no leading
                // newline, and later ones do. For ["A", "", "B"] the text is the bullet, "A", a
                // newline, the bullet, "B".
                StringBuilder string = new StringBuilder();
                char bullet = (char)0x2022;
                String uspPrefix = bullet + " ";
                for (String s : p.usp) {
                    if (! TextUtils.isEmpty(s)) {
                        string.append(uspPrefix);
                        string.append(s);
                        uspPrefix = "\n" + bullet + " ";
                    }
                }

                String pr = p.productDescription;
                // Selling points win and may take eight lines; without them the description is
                // shown in up to four lines; with neither the block is hidden.
                if (string.length() > 0) {
                    viewSpecs.setMaxLines(8);
                    viewSpecs.setText(string.toString());
                    viewSpecs.setVisibility(View.VISIBLE);
                } else if(!TextUtils.isEmpty(pr)) {
                    viewSpecs.setMaxLines(4);
                    viewSpecs.setText(pr);
                    viewSpecs.setVisibility(View.VISIBLE);
                } else {
                    viewSpecs.setVisibility(View.GONE);
                }

                compare.setVisibility((p.inCompare()) ? View.VISIBLE : View.GONE);
                favorite.setVisibility((p.isFavourite()) ? View.VISIBLE : View.GONE);

                if (VersionInfoManager.getInstance().isPurchaseTurnedOn() && p.isOrder){
                }
                // Label choice: a product with its own price says buy if in stock, else to know
                // more; one sold by order or with a partner price says find market; otherwise only
                // an in-stock product shows buy, and the button is hidden for the rest.
                if (p.hasProductPrice()){
                    button.setText(p.inStock ? R.string.buy : R.string.to_know_more);
                    button.setBackgroundResource(R.color.button_compare);
                    button.setVisibility(View.VISIBLE);
                } else if (p.isOrder || p.hasProductPricePartner()) {
                    button.setText(R.string.find_market);
                    button.setBackgroundResource(R.color.button_compare);
                    button.setVisibility(View.VISIBLE);
                } else {
                    if(p.inStock) {
                        button.setText(R.string.buy);
                        button.setBackgroundResource(R.color.button_compare);
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
                // The listener is set on every bind, so it always follows the holder's current
                // cardItem.
                button.setOnClickListener(this);
            }

            // The button's parent row is hidden only when the button, compare mark and favourite
            // mark are all hidden, so no empty strip is left under the card.
            if(button.getVisibility() == View.GONE && compare.getVisibility() == View.GONE && favorite.getVisibility() == View.GONE) {
                ((View)button.getParent()).setVisibility(View.GONE);
            } else{
                ((View)button.getParent()).setVisibility(View.VISIBLE);
            }
            divider.setVisibility(isDrawBottomLine ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // A tap on an empty slot does nothing.
            if (cardItem == null)
                return;

            // The activity found from the view must be a MainActivity, since the cast fails
            // otherwise.
            MainActivity context = (MainActivity) Utils.getActivity(v);

            if (v.getId() == R.id.blue_button) {
                Product p = (Product) cardItem;

                // The button opens the product page only for a product with its own price or in
                // stock; for any other product the tap has no effect.
                if (p.hasProductPrice() || p.inStock) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A full URL is used as it is; anything else is treated as a path and appended
                    // to a fixed site origin, so "/x" becomes that origin followed by "/x".
                    if (URLUtil.isValidUrl(p.url))
                        intent.setData(Uri.parse(p.url));
                    else
                        intent.setData(Uri.parse(String.format("https://www.samsung.com%s", p.url)));
                    v.getContext().startActivity(intent);

                    // Records an add-to-cart analytics event with the product name and the
                    // category title, or null when there is no category.
                    Application.sendFireBaseEventAddToCart(p.displayName, category == null ? null : category.title);
                }
            }else {
                // Any other tap opens product info; otherProduct selects mode 5 instead of 0, and
                // a known category adds its id and text to the call.
                BaseFragment fragmentShow;
                if(category==null){
                    fragmentShow = FragmentProductInfo.create(cardItem.getId(), cardItem.getText(),
                            cardItem.getSecondText(),
                            isLastProductFromFavourite, otherProduct ? 5 : 0);
                }else {
                    fragmentShow = FragmentProductInfo.create(cardItem.getId(), cardItem.getText(),
                            cardItem.getSecondText(),
                            isLastProductFromFavourite, otherProduct ? 5 : 0,
                            category.getId(), category.getText());
                }
                Utils.showFragment(fragmentShow, context, true);
            }
        }
    }

    /**
     * Binds a row of tiles, with one array entry per child card of the Doubler root; the arrays
     * are sized by size, so index i always refers to child i.
     */
    private static class TileHolder extends Holder {

        public final LayoutCard[] views;
        public final int[] viewsId;
        public final AsyncImageView[] image;
        public final LayoutCardTitle[] title;
        public final TextView[] price;
        public final TextView[] rouble;
        public final TextView[] asterisk;
        public final BadgesView[] badgesContainer;
        public final View[] compare;
        public final View[] favorite;
        public final ImageButton[] remove;
        public final AsyncImageView[] articleImage;
        public final TextView[] articleBadge;
        public final TextView[] articleTitle;
        public final View[] articleTitleContainer;
        public final TextView[] articleLikes;
        /**
         * The root's background as inflated, kept so fillView can remove it and put it back on
         * later binds.
         */
        private final Drawable verticalLine;

        public Category category = null;
        public boolean isLastProductFromFavourite = false;
        private boolean otherProduct = false;

        public TileHolder(ViewGroup v) {
            super(v);

            // Read here, before any fillView runs, because fillView may set the background to
            // null.
            verticalLine = v.getBackground();
            views = new LayoutCard[size];
            viewsId = new int[size];
            image = new AsyncImageView[size];
            title = new LayoutCardTitle[size];
            price = new TextView[size];
            rouble = new TextView[size];
            asterisk = new TextView[size];
            badgesContainer = new BadgesView[size];
            compare = new View[size];
            favorite = new View[size];
            remove = new ImageButton[size];
            articleImage = new AsyncImageView[size];
            articleBadge = new TextView[size];
            articleTitle =new TextView[size];
            articleTitleContainer = new View[size];
            articleLikes = new TextView[size];
            for (int i=0; i<size; i++) {
                // Every child of the root must be a LayoutCard or the cast fails.
                views[i] = (LayoutCard) v.getChildAt(i);
                // onClick matches the tapped card against these ids to find its slot, so the
                // children need distinct ids.
                viewsId[i] = views[i].getId();
                image[i] = (AsyncImageView)views[i].getImage();
                title[i] = views[i].getTitle();
                badgesContainer[i] = views[i].getBadgesContainer();
                price[i] = views[i].getPrice();
                rouble[i] = views[i].getRouble();
                asterisk[i] = views[i].getAsterisk();
                // Each tile's asterisk opens the recommended-price dialog; the context must be a
                // FragmentActivity.
                asterisk[i].setOnClickListener(v1 -> FragmentRecommendPriceDialog.newInstance().show(((FragmentActivity)v1.getContext()).getSupportFragmentManager(), null));
                compare[i] = views[i].getCompare();
                favorite[i] = views[i].getFavorite();
                remove[i] = views[i].getDeleteButton();
                articleImage[i] = (AsyncImageView)views[i].getArticleImage();
                articleBadge[i] = views[i].getArticleBadge();
                articleTitleContainer[i] = views[i].getArticleTitleContainer();
                articleTitle[i] =  views[i].getArticleTitle();
                articleLikes[i] = views[i].getArticleLikes();
                // Each tile uses this holder's onClick; the delete button gets its own listener in
                // fillView.
                views[i].setOnClickListener(this);
            }

        }

        @Override
        public void fillView(boolean isDrawBottomLine, boolean isDrawVerticalLine,
                             CardItem[] list, boolean isLastProductFromFavourite,
                             boolean hideEmptyGrid, Category category, boolean otherCategory,
                             boolean showDeleteButton, long rightCategoryId) {

            // TileHolder is only built on Doubler roots, so this cast holds for views made by
            // getView.
            Doubler doubler = (Doubler)view;
            doubler.setBackgroundDrawable(isDrawVerticalLine ? verticalLine : null);
            // The bottom divider gets both the line flag and the hide-empty-grid flag.
            doubler.setDrawBottomDivider(isDrawBottomLine, hideEmptyGrid);

            otherProduct = otherCategory;
            this.isLastProductFromFavourite = isLastProductFromFavourite;
            this.category = category;
            // Kept for onClick, which maps a tapped slot to its item through this array.
            cardItems = list;
            // list must not be longer than the slot arrays; getView reuses a holder only when size
            // equals the item count.
            for (int i=0; i<list.length; i++) {
                final CardItem item = list[i];
                if(null==item){
                    // A null entry hides the tile but keeps its space, and both images are cleared
                    // so a recycled tile shows no old picture.
                    views[i].setVisibility(View.INVISIBLE);
                    image[i].setUrl(null);
                    articleImage[i].setUrl(null);
                    articleLikes[i].setVisibility(View.GONE);
                }else {
                    articleLikes[i].setVisibility(View.GONE);
                    // Articles and article categories use the article title area, so every product
                    // widget is hidden first in case the recycled tile showed a product.
                    if((list[i].getCardType() == CardItem.CardType.article) || (list[i].getCardType() == CardItem.CardType.article_category)) {
                        views[i].setVisibility(View.VISIBLE);
                        image[i].setUrl(null);
                        badgesContainer[i].setVisibility(View.GONE);
                        price[i].setText(null);
                        price[i].setVisibility(View.GONE);
                        rouble[i].setVisibility(View.GONE);
                        asterisk[i].setVisibility(View.GONE);
                        compare[i].setVisibility(View.GONE);
                        favorite[i].setVisibility(View.GONE);
                        articleTitleContainer[i].setVisibility(View.VISIBLE);
                        // The unread mark shows when any of the card's articles has a badge entry
                        // in the database.
                        articleBadge[i].setVisibility(hasUnreadArticles(list[i]) ? View.VISIBLE : View.GONE);
                        articleTitle[i].setText(list[i].getText());
                        articleImage[i].setUrl(ImageUrlUtils.createCategoryUrl(list[i].getUrl()));

                        articleLikes[i].setText(String.format("%d", list[i].getLikes()));

                        // Delete only acts on an SfArticle, removing it from favourites and
                        // sending an analytics event; for an article category the tap does
                        // nothing.
                        remove[i].setVisibility(showDeleteButton?View.VISIBLE:View.GONE);
                        {
                            // A final copy of i for the lambda; the lambda also keeps this bind's
                            // list, so it acts on the item shown at the time of binding.
                            final int pos = i;
                            remove[pos].setOnClickListener(v -> {
                                long id = list[pos].getId();
                                if(list[pos] instanceof SfArticle) {
                                    Database.getInst().removeSfArticleFromFavourite(id);
                                    Application.sendEvent("gavirt/alert/TapSfDeleteFavorite/" + id);
                                }
                            });
                        }

                    }else {

                        // Product and category tiles hide and clear the article widgets a recycled
                        // tile may still show.
                        views[i].setVisibility(View.VISIBLE);
                        articleTitleContainer[i].setVisibility(View.GONE);
                        articleBadge[i].setVisibility(View.GONE);
                        articleLikes[i].setVisibility(View.GONE);
                        articleTitle[i].setText("");
                        articleImage[i].setUrl(null);
                        image[i].setUrl(ImageUrlUtils.createCategoryUrl(list[i].getUrl()));

                        // The tile whose id equals rightCategoryId is drawn bold, so with
                        // rightCategoryId 42 only the item with id 42 is bold.
                        boolean isActive = list[i].getId()==rightCategoryId;
                        // Products get a two-line title, and all other items get a single line.
                        title[i].setTwoLine(list[i] instanceof Product);
                        title[i].setText(list[i].getText());
                        title[i].setBold(isActive);

                        Badge[] badges = list[i].getBadges();
                        if (Utils.isEmpty(badges)) {
                            badgesContainer[i].setVisibility(View.GONE);
                        } else {
                            // Old badges are removed before the new ones are added so that a
                            // recycled tile does not collect badges from earlier binds.
                            badgesContainer[i].deleteBadges();
                            for (Badge badge : badges)
                                badgesContainer[i].addBadge(badge.name, badge.getBackgroundColor());
                            badgesContainer[i].setVisibility(View.VISIBLE);
                        }

                        // Items that are not products, or have no price, end up in the catch and hide the price
                        try {
                            Product p = (Product) list[i];
                            // Own price first, then partner price, both shown with currency and
                            // asterisk; a product with neither throws to reach the same hiding
                            // code as a non-product.
                            if (p.hasProductPrice()) {
                                price[i].setText(p.price);
                                price[i].setVisibility(View.VISIBLE);
                                rouble[i].setVisibility(View.VISIBLE);
                                asterisk[i].setVisibility(View.VISIBLE);
                            } else if (p.hasProductPricePartner()) {
                                price[i].setText(p.pricePartner);
                                price[i].setVisibility(View.VISIBLE);
                                rouble[i].setVisibility(View.VISIBLE);
                                asterisk[i].setVisibility(View.VISIBLE);
                            } else {
                                throw new ClassCastException();
                            }
                        } catch (ClassCastException e) {
                            price[i].setText(null);
                            price[i].setVisibility(View.GONE);
                            rouble[i].setVisibility(View.GONE);
                            asterisk[i].setVisibility(View.GONE);
                        }

                        compare[i].setVisibility((list[i].inCompare()) ? View.VISIBLE : View.GONE);
                        favorite[i].setVisibility((list[i].isFavourite()) ? View.VISIBLE : View.GONE);

                        remove[i].setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
                        {
                            final int pos = i;
                            // Deleting a product removes it from favourites under its main
                            // category and then sends the favourites to the server; the context
                            // must be an Activity.
                            remove[pos].setOnClickListener(v -> {
                                long id = list[pos].getId();
                                if (list[pos] instanceof Product) {
                                    Product p = (Product) list[pos];
                                    long categoryId = p.mainCategoryId;
                                    Database.getInst().removeFromFavourite(id, categoryId);
                                    Utils.sendFavouritesToServer((Activity) v.getContext(), true);
                                }
                            });
                        }
                    }
                }
            }

        }

        /**
         * Set by fillView and null until the first bind, which is why onClick checks it.
         */
        public CardItem[] cardItems=null;

        @Override
        public void onClick(View v) {
            // The context is cast straight to MainActivity, so the tiles must be inflated with
            // that activity's context.
            MainActivity context = (MainActivity) v.getContext();
            // Finds the slot whose id matches the tapped view; each branch returns, so at most one
            // slot is handled.
            for (int i=0; i < viewsId.length; i++) if (v.getId() == viewsId[i]) {
                if(cardItems!=null&&i<cardItems.length) {
                    switch (cardItems[i].getCardType()) {
                        // A category tap first lets the current category screen navigate within
                        // itself; if that is refused and the current screen is a category screen,
                        // the new one is built from its second-level id and name plus the tapped
                        // category, and otherwise a plain category screen is shown.
                        case category: {
                            long id = cardItems[i].getId();
                            String name = cardItems[i].getText();
                            BaseFragment currentFragment = (BaseFragment)context.getSupportFragmentManager().findFragmentById(R.id.main_container);
                            BaseFragment fragment = FragmentCategory.create(id, name);
                            if (!(currentFragment instanceof FragmentCategory) || !((FragmentCategory)currentFragment).tryToMakeInnerNavigation(id, name)) {

                                if (currentFragment instanceof FragmentCategory) {
                                    FragmentCategory currentFragmentCategory = (FragmentCategory) currentFragment;
                                    long toCategoryId = currentFragmentCategory.getCategoryId().getItemAt(1);
                                    String toCategoryName = currentFragmentCategory.getCategoryName().getItemAt(1);
                                    fragment = FragmentCategory.create(toCategoryId, toCategoryName, id, name, false, 0);
                                }
                                Utils.showFragment(fragment, context, true);
                            }
                        }
                        // Returns after the category case so control does not fall into the
                        // product case.
                        return;
                        // Same screen as the list layout: mode 5 for otherProduct, else 0, plus
                        // the category when one is known.
                        case product: {
                            BaseFragment fragmentShow;
                            if(category==null) {
                                fragmentShow = FragmentProductInfo.create(cardItems[i].getId(), cardItems[i].getText(),
                                        cardItems[i].getSecondText(),
                                        isLastProductFromFavourite, otherProduct ? 5 : 0);
                            }else{
                                fragmentShow = FragmentProductInfo.create(cardItems[i].getId(), cardItems[i].getText(),
                                        cardItems[i].getSecondText(),
                                        isLastProductFromFavourite, otherProduct ? 5 : 0,
                                        category.getId(), category.getText());
                            }
                            Utils.showFragment(fragmentShow, context, true);
                        }
                        return;
                        case article: {
                            // An article tap requires the item to be an SfArticle for this cast.
                            Utils.showFragment(FragmentSfArticleItem.create(((SfArticle) cardItems[i]), cardItems[i].getId(), isLastProductFromFavourite), context, true);
                        }
                        return;
                        case article_category:
                            Utils.showFragment(FragmentSfArticleCategory.create(cardItems[i]), context, true);
                            return;
                        default:
                            return;
                    }
                }
            }
        }

        /**
         * Gathers the card's articles, either a category's list or the single article, with none
         * for other types, and returns true on the first article whose id matches a stored news
         * badge. A category with articles 3 and 7 and a badge with id 7 returns true; with no
         * articles it returns false.
         */
        private boolean hasUnreadArticles(CardItem card) {
            SfArticle[] articles = new SfArticle[0];

            if(card instanceof SfArticleCategory) {
                articles = ((SfArticleCategory)card).getArticles();
            }

            if(card instanceof SfArticle) {
                articles = new SfArticle[]{((SfArticle) card)};
            }

            NewsBadge[] badges = Database.getInst().getBadges(true, false);

            for (SfArticle article: articles) {
                for (NewsBadge badge: badges) {
                    if( article.getId() == badge.getId()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Settings fixed at construction and passed unchanged to fillView on every getView.
     */
    private final int cardViewType;
    private final CardItem[] cardItems;
    private final long rightCategoryId;
    private final boolean isDrawBottomLine;
    private final boolean isDrawVerticalLine;
    private final boolean isLastProductFromFavourite;
    private final Category category;
    private final boolean hideEmptyGrid;
    private final boolean otherProduct;
    private final boolean showDeleteButton;

    /**
     * Main constructor; the number of items decides the layout, and the array is stored as given
     * and shared with the holders.
     */
    public ShowListItemCardDouble(boolean hideEmptyGrid, boolean isDrawBottomLine,
                                  boolean isDrawVerticalLine, boolean isLastProductFromFavourite, Category category,
                                  boolean otherProduct, boolean showDeleteButton,
                                  int cardViewType, long rightCategoryId,  CardItem... items) {
        this.cardViewType = cardViewType;
        this.rightCategoryId = rightCategoryId;
        this.otherProduct = otherProduct;
        this.cardItems = items;
        this.hideEmptyGrid = hideEmptyGrid;
        this.isDrawBottomLine = isDrawBottomLine;
        this.isDrawVerticalLine = isDrawVerticalLine;
        this.showDeleteButton = showDeleteButton;
        this.isLastProductFromFavourite = isLastProductFromFavourite;
        this.category = category;
    }

    public ShowListItemCardDouble(boolean hideEmptyGrid, boolean isDrawBottomLine,
                                  boolean isLastProductFromFavourite, Category category,
                                  boolean otherProduct, boolean showDeleteButton, int cardViewType, long rightCategoryId, CardItem... items) {
        // Same as the main constructor, with the vertical line always drawn.
        this(hideEmptyGrid, isDrawBottomLine, true,
                isLastProductFromFavourite, category,
                otherProduct,  showDeleteButton,
                cardViewType, rightCategoryId,  items);
    }

    public ShowListItemCardDouble(boolean hideEmptyGrid,  boolean isDrawBottomLine,
                                  boolean isDrawVerticalLine,  boolean isLastProductFromFavourite, Category category,
                                  boolean otherProduct, boolean showDeleteButton, long rightCategoryId, CardItem... items) {
        // Same as the main constructor, with view type 0.
        this(hideEmptyGrid, isDrawBottomLine, isDrawVerticalLine,
                isLastProductFromFavourite, category, otherProduct,
                showDeleteButton, 0,
                rightCategoryId, items);
    }

    public ShowListItemCardDouble(boolean hideEmptyGrid, boolean isDrawBottomLine,
                                  boolean isLastProductFromFavourite, Category category,
                                  boolean otherProduct, boolean showDeleteButton,
                                  long rightCategoryId, CardItem... items) {
        // Delegates to the variant that draws the vertical line, also with view type 0, so both
        // defaults apply.
        this(hideEmptyGrid, isDrawBottomLine, isLastProductFromFavourite, category,
                otherProduct, showDeleteButton,
                0, rightCategoryId, items);
    }

    @Override
    public int getViewType() {
        return cardViewType;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        Holder holder = null;

        // One item gets the list layout, two or three get the matching tile layout, and any other
        // count, including zero or more than four, gets the four-tile layout.
        if (convertView == null) {
            switch (cardItems.length) {
                case 1:
                    holder = new ListHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_list, parent, false)));
                    break;

                case 2:
                    holder = new TileHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_tile_2, parent, false)));
                    break;

                case 3:
                    holder = new TileHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_tile_3, parent, false)));
                    break;

                default:
                    holder = new TileHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_tile_4, parent, false)));
                    break;
            }
            // The holder is kept in the tag so later calls can reuse it without new view lookups.
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
            // A recycled view is reused only when its slot count matches; a three-tile view asked
            // to show two items is dropped, and the two-tile layout is inflated instead.
            if(holder.getSize()!=cardItems.length){
                switch (cardItems.length) {
                    case 1:
                        holder = new ListHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_list, parent, false)));
                        break;

                    case 2:
                        holder = new TileHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_tile_2, parent, false)));
                        break;

                    case 3:
                        holder = new TileHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_tile_3, parent, false)));
                        break;

                    default:
                        holder = new TileHolder((ViewGroup) (convertView = inflater.inflate(R.layout.layout_category_tile_4, parent, false)));
                        break;
                }
                convertView.setTag(holder);
            }
        }

        // Binds on every call, for new and reused views alike, so recycled views never keep stale
        // content from another row.
        holder.fillView(isDrawBottomLine, isDrawVerticalLine,
                cardItems, isLastProductFromFavourite,hideEmptyGrid, category, otherProduct,
                showDeleteButton, rightCategoryId);

        return convertView;
    }


}
