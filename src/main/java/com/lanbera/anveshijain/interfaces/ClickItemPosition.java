package com.lanbera.anveshijain.interfaces;

/**
 * Click on a list item: the kind of click, the item's position and the item itself.
 */
public interface ClickItemPosition {
    void clickOnItem(int type, int position, Object object);
}
