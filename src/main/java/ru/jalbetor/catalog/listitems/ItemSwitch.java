/*
 * Shows a row of up to four tab buttons for kinds of product information and tracks which tab is
 * selected. Callers set which tabs are visible and the starting tab. getView inflates or reuses
 * the row, caches its Holder in currentHolder and pushes the state onto the buttons through
 * syncHolder. A tap changes selectedTab, re-syncs the cached holder and then calls UiUpdate so the
 * owner can react to the new tab.
 */
package ru.jalbetor.catalog.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.jalbetor.catalog.R;

/**
 * Элемент списка.
 * Переключатель видов информации о товаре.
 *
 * @see ShowListItem
 */
public class ItemSwitch implements ShowListItem, View.OnClickListener {

    /** Текущая выбранная вкладка */
    private Tab selectedTab = Tab.Description;
    /** Отображается ли вкладка "Описание" */
    private boolean isDescriptionVisible;
    /** Отображается ли вкладка "Характеристики" */
    private boolean isCharactersVisible;
    /** Отображается ли вкладка "Отзывы" */
    private boolean isReviewsVisible;
    /** Отображается ли вкладка "Цены" */
    private boolean isOffersVisible;
    /** Кэш хоьлдера для viewItema */
    private Holder currentHolder;
    /** ссылка на посвдеку для обновление UI */
    private final UiUpdate uiUpdate;

    /**
     * The selectedTab argument replaces the Description default from the field initializer. All
     * four visibility flags start false, so no tab button shows until its setter is called with
     * true.
     */
    public ItemSwitch(UiUpdate uiUpdate, Tab selectedTab) {
        this.uiUpdate = uiUpdate;
        this.selectedTab = selectedTab;
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(Tab selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * None of the visibility setters touch the cached holder, so a change shows only after the
     * next getView.
     */
    public void setDescriptionVisible(boolean descriptionVisible) {
        isDescriptionVisible = descriptionVisible;
    }

    public void setCharactersVisible(boolean charactersVisible) {
        isCharactersVisible = charactersVisible;
    }

    public void setReviewsVisible(boolean reviewsVisible) {
        isReviewsVisible = reviewsVisible;
    }

    public void setOffersVisible(boolean offersVisible) {
        isOffersVisible = offersVisible;
    }

    @Override
    public long getId() {
        // Every instance reports the same id 0.
        return 0L;
    }

    @Override
    public int getViewType() {
        return ITEM_SWITCH;
    }

    @Override
    public View getView(LayoutInflater inflater, View viewItem, ViewGroup viewGroup) {
        // A null viewItem means there is no recycled row, so a new row is inflated and a Holder is
        // attached as its tag. Otherwise the holder is read back from the tag, which assumes the
        // recycled row was built from this same layout.
        if (viewItem == null) {
            viewItem = inflater.inflate(R.layout.layout_switch, viewGroup, false);
            // currentHolder is replaced on each getView, so an ItemSwitch updates only the row it
            // was bound to most recently.
            currentHolder = new Holder(viewItem);
            viewItem.setTag(currentHolder);
        } else {
            currentHolder = (Holder) viewItem.getTag();
        }
        // Passing false binds the row without calling UiUpdate; only onClick passes true.
        syncHolder(false);
        return viewItem;
    }

    /**
     * Обновление состояния холдера в соответствии с поменявшимся состоянием болванки
     */
    private void syncHolder(boolean flush) {
        // Before the first getView there is no holder, so nothing is updated and UiUpdate is not
        // called, even when flush is true.
        if (currentHolder != null) {
            currentHolder.descriptionButton
                    .setVisibility(isDescriptionVisible ? View.VISIBLE : View.GONE);
            // Only the button matching selectedTab is marked selected and the others are cleared,
            // so a reused row keeps no stale selection.
            currentHolder.descriptionButton.setSelected(selectedTab == Tab.Description);
            // The listener is set again on every sync, so a row recycled from another ItemSwitch
            // sends its clicks to this instance.
            currentHolder.descriptionButton.setOnClickListener(this);

            currentHolder.charactersButton
                    .setVisibility(isCharactersVisible ? View.VISIBLE : View.GONE);
            currentHolder.charactersButton.setSelected(selectedTab == Tab.Characters);
            currentHolder.charactersButton.setOnClickListener(this);

            currentHolder.reviewsButton
                    .setVisibility(isReviewsVisible ? View.VISIBLE : View.GONE);
            currentHolder.reviewsButton.setSelected(selectedTab == Tab.Reviews);
            currentHolder.reviewsButton.setOnClickListener(this);

            currentHolder.offersButton
                    .setVisibility(isOffersVisible ? View.VISIBLE : View.GONE);
            currentHolder.offersButton.setSelected(selectedTab == Tab.Offers);
            currentHolder.offersButton.setOnClickListener(this);

            // flush is true only on the path from onClick.
            if (flush) {
                uiUpdate.uiUpdate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked button's id to its tab. A click from a view with any other id changes
        // nothing and sends no notification.
        switch (v.getId()) {
            case R.id.switch_button_description:
                selectedTab = Tab.Description;
                syncHolder(true);
                break;
            case R.id.switch_button_characters:
                selectedTab = Tab.Characters;
                syncHolder(true);
                break;
            case R.id.switch_button_reviews:
                selectedTab = Tab.Reviews;
                syncHolder(true);
                break;
            case R.id.switch_button_offers:
                selectedTab = Tab.Offers;
                syncHolder(true);
                break;
        }
    }

    /**
     * Холдер для сохранения ссылок на вью в viewItem.
     */
    private class Holder {

        /** Кнопка "описание" */
        final Button descriptionButton;

        /** Кнопка "характеристики" */
        final Button charactersButton;

        /** Кнопка "отзывы" */
        final Button reviewsButton;

        /** Кнопка "цены" */
        final Button offersButton;

        /**
         * Here visibility is only ever raised to VISIBLE. getView calls syncHolder right after,
         * which sets VISIBLE or GONE, so that call decides the final state.
         */
        Holder(View viewItem) {
            descriptionButton = viewItem.findViewById(R.id.switch_button_description);
            if (isDescriptionVisible) {
                descriptionButton.setVisibility(View.VISIBLE);
            }
            charactersButton = viewItem.findViewById(R.id.switch_button_characters);
            if (isCharactersVisible) {
                charactersButton.setVisibility(View.VISIBLE);
            }
            reviewsButton = viewItem.findViewById(R.id.switch_button_reviews);
            if (isReviewsVisible) {
                reviewsButton.setVisibility(View.VISIBLE);
            }
            offersButton = viewItem.findViewById(R.id.switch_button_offers);
            if (isOffersVisible) {
                offersButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback fired after a tab click has been applied to the buttons.
     */
    public interface UiUpdate {

        void uiUpdate();
    }

    /**
     * Перечисление видов информаци
     */
    public static enum Tab {

        Description, Characters, Reviews, Offers
    }
}
