/*
 * Ten distinct codes, 0 to 9, that each support row class returns from both getId and getViewType.
 */
package ru.jalbetor.catalog.listitems.support;

import ru.jalbetor.catalog.listitems.ShowListItem;

public interface SupportListItem extends ShowListItem {
    int ITEM_TITLE = 0;
    int ITEM_FAQ = 1;
    int ITEM_MORE = 2;
    int ITEM_INSTRUCTION = 3;
    int ITEM_BUTTON = 4;
    int ITEM_DIVIDER = 5;
    int ITEM_FIND_ANSWER_TITLE = 6;
    int ITEM_FIND_ANSWER_SOCIAL = 7;
    int ITEM_FIND_ANSWER_OTHER = 8;
    int ITEM_FIND_ANSWER_CONTACT = 9;
}
