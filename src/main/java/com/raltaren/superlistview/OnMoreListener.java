package com.raltaren.superlistview;

/**
 * Told when the list has been scrolled near its end and more items may be loaded.
 */
public interface OnMoreListener {

    /**
     * @param numberOfItems    items in the adapter
     * @param numberBeforeMore the threshold given to setupMoreListener
     * @param currentItemPos   position just after the last visible item
     */
    void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
