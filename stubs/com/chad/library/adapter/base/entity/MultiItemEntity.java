// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base.entity;

/**
 * An item of a list whose rows have several view types.
 */
public interface MultiItemEntity {
    int getItemType();
}
