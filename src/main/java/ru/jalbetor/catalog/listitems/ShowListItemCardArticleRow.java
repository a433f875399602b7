package ru.jalbetor.catalog.listitems;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidbus.core.Bus;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.commons.Application;
import ru.jalbetor.catalog.commons.MainActivity;
import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.fragments.FragmentSfArticleItem;
import ru.jalbetor.catalog.model.CardItem;
import ru.jalbetor.catalog.model.NewsBadge;
import ru.jalbetor.catalog.model.sfiles.SfArticle;
import ru.jalbetor.catalog.utils.ImageUrlUtils;
import ru.jalbetor.catalog.utils.Utils;
import ru.jalbetor.catalog.wigets.Doubler;
import ru.jalbetor.catalog.wigets.LayoutCardSfArticleRow;
import ru.jalbetor.catalog.wigets.image.AsyncImageView;

/**
 * A row of article cards. It is also a SearchItem, so it can appear in search results as
 * articleSearchResult.
 */
public class ShowListItemCardArticleRow implements ShowListItem, SearchItem {

    private final CardItem[] cardItems;
    private final boolean isFromSearch;

    public ShowListItemCardArticleRow(CardItem[] cardItems) {
        this(cardItems, false);
    }

    public ShowListItemCardArticleRow(CardItem[] cardItems, boolean isFromSearch) {
        this.cardItems = cardItems;
        this.isFromSearch = isFromSearch;
    }

    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup group) {
        Holder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_sf_article_row_search, group, false);
            holder = new Holder((Doubler) view, isFromSearch);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.fillView(cardItems);
        return view;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return ShowListItem.ITEM_ARTICLE_ROW;
    }

    @Override
    public Type getType() {
        return Type.articleSearchResult;
    }

    /**
     * Caches the child card views of one Doubler row. The number of slots equals the row's child
     * count.
     */
    private static class Holder implements View.OnClickListener {

        public CardItem[] cardItems = null;
        public Doubler view;
        private int size;
        public final LayoutCardSfArticleRow[] views;
        public final AsyncImageView[] image;
        public final TextView[] badge;
        public final TextView[] text_1;
        public final TextView[] text_2;
        public final TextView[] text_3;
        public final int[] viewClickId;
        private boolean isFromSearch;

        /**
         * Every child of the row must be a LayoutCardSfArticleRow. Clicks are told apart by child
         * id, so the ids should be distinct.
         */
        public Holder(Doubler view, boolean isFromSearch) {
            this.view = view;
            this.isFromSearch = isFromSearch;
            size = view.getChildCount();

            views = new LayoutCardSfArticleRow[size];
            image = new AsyncImageView[size];
            badge = new TextView[size];
            text_1 = new TextView[size];
            text_2 = new TextView[size];
            text_3 = new TextView[size];
            viewClickId = new int[size];

            for (int i = 0; i < size; i++) {
                views[i] = (LayoutCardSfArticleRow) view.getChildAt(i);
                views[i].setOnClickListener(this);
                viewClickId[i] = views[i].getId();
                image[i] = views[i].getImage();
                badge[i] = views[i].getBadge();
                text_1[i] = views[i].getText1();
                text_2[i] = views[i].getText2();
                text_3[i] = views[i].getText3();
            }
        }

        /**
         * cardItems may not be longer than the row's child count. A longer array overruns the slot
         * arrays. Children past cardItems.length are left as they were.
         */
        public void fillView(CardItem[] cardItems) {
            this.cardItems = cardItems;
            view.setDrawBottomDivider(true, true);
            for (int i = 0; i < cardItems.length; i++) {
                // A null entry keeps its slot's space but hides it. The image URL is cleared so a
                // reused view does not show an old picture.
                if (cardItems[i] == null) {
                    views[i].setVisibility(View.INVISIBLE);
                    image[i].setUrl(null);
                } else {
                    views[i].setVisibility(View.VISIBLE);
                    image[i].setUrl(ImageUrlUtils.createArticleCategoryRowUrl(cardItems[i].getUrl()));
                    badge[i].setVisibility(hasUnreadArticles(cardItems[i]) ? View.VISIBLE : View.GONE);
                    text_1[i].setText(cardItems[i].getText());
                    text_2[i].setText(cardItems[i].getSecondText());
                    // Every non-null item must be an SfArticle, since the date comes from that
                    // class.
                    text_3[i].setText(((SfArticle) cardItems[i]).getFormattedDate());
                }
            }
        }

        @Override
        public void onClick(final View view) {
            for (int i = 0; i < viewClickId.length; i++) {
                if (view.getId() == viewClickId[i]) {
                    // Guards against a click arriving before fillView, or on a slot with no
                    // matching item.
                    if (cardItems != null && i < cardItems.length) {
                        if (!isFromSearch) {
                            Utils.showFragment(FragmentSfArticleItem.create((SfArticle) cardItems[i], cardItems[i].getId(), false), (MainActivity) view.getContext(), true);
                        } else {
                            // From search, the search panel is closed at once and the article
                            // opens after a delay. The delay is twice the platform short animation
                            // time, so 200 ms gives 400 ms.
                            if (view.getContext() instanceof MainActivity) {
                                int delayTime = Bus.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime) * 2;
                                final int index = i;
                                Utils.runOnUiDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs later, so it reads cardItems[index] at that time. A
                                        // rebind in between changes which article opens.
                                        Utils.showFragment(FragmentSfArticleItem.create((SfArticle) cardItems[index],
                                                cardItems[index].getId(), false),
                                                (MainActivity) view.getContext(), true);
                                        ((MainActivity) view.getContext()).closeMenu();
                                        Application.sendEvent("gavirt/alert/SearchArticle");
                                    }
                                }, delayTime);
                                if (view.getContext() instanceof MainActivity) {
                                    ((MainActivity) view.getContext()).closeSearchFragment();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * An article counts as unread when its id appears among the badges returned by the
         * database. The query runs once for each card being bound.
         */
        private boolean hasUnreadArticles(CardItem item) {
            if (item instanceof SfArticle) {
                SfArticle article = (SfArticle) item;

                for (NewsBadge badge : Database.getInst().getBadges(true, false)) {
                    if (article.getId() == badge.getId()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Rebuilds a one-card row. Only the first card is ever written to the parcel.
     */
    private ShowListItemCardArticleRow(Parcel in) {
        cardItems = new CardItem[1];
        cardItems[0] = (CardItem) in.readParcelable(SfArticle.class.getClassLoader());
        // isFromSearch travels as an int, 1 for true and 0 for false, matching writeToParcel.
        isFromSearch = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only cardItems[0] is stored, and it must be an SfArticle. Other cards are lost on a
        // round trip.
        dest.writeParcelable((SfArticle) cardItems[0], flags);
        dest.writeInt(isFromSearch ? 1 : 0);
    }

    public static final android.os.Parcelable.Creator<ShowListItemCardArticleRow> CREATOR
            = new android.os.Parcelable.Creator<ShowListItemCardArticleRow>() {
        public ShowListItemCardArticleRow createFromParcel(Parcel in) {
            return new ShowListItemCardArticleRow(in);
        }

        public ShowListItemCardArticleRow[] newArray(int size) {
            return new ShowListItemCardArticleRow[size];
        }
    };
}
