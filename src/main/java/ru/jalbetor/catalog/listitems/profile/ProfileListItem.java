/*
 * Holds the type codes for profile rows, which return them from both getId and getViewType;
 * ItemEmail, for example, passes ITEM_USER_EMAIL to ItemUser. Distinct values keep rows with
 * different layouts apart.
 */
package ru.jalbetor.catalog.listitems.profile;

import ru.jalbetor.catalog.listitems.ShowListItem;

/**
 * Базовый интерфейс для элементов списка профиля пользователя.
 *
 */
public interface ProfileListItem extends ShowListItem {

    static final int ITEM_TEXT_DIVIDER = 0;
    static final int ITEM_USER_REGISTRATION = 1;
    static final int ITEM_USER_LOGIN = 2;
    static final int ITEM_USER_PROFILE = 3;
    static final int ITEM_USER_EMAIL = 4;
    static final int ITEM_USER_PHONE = 5;
    static final int ITEM_USER_CITY = 6;
    static final int ITEM_NOTIFICATIONS = 7;
    static final int ITEM_NOTIFICATION = 8;
    static final int ITEM_DIVIDER = 9;
    static final int ITEM_PRICE_CHANGE_NOTIFICATIONS = 10;

}
