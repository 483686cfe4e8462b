/*
 * Extends the framework list-item interface with this app's row view-type codes, the distinct
 * values 0 through 9.
 */
package ru.valvonex.kids.view;

public interface IListItem extends ru.valvonex.framework.view.IListItem {
    int TYPE_PROMO = 0;
    int TYPE_INDENT = 1;
    int TYPE_SELECTIONS_GRID = 2;
    int TYPE_ITEM_VIDEO = 3;
    int TYPE_ITEM_VIDEOS = 4;
    int TYPE_ITEM_VIDEO_LINE = 5;
    int TYPE_ITEM_SEARCH_EMPTY = 6;
    int TYPE_ITEM_FAVORITE = 7;
    int TYPE_ITEM_SUBSCRIPTION_PROMO = 8;
    int TYPE_ITEM_FAVORITE_EMPTY = 9;
}
