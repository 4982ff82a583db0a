// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base.entity;

/**
 * An item of a sectioned list: either a section header, or a content row with its own view type;
 * the subclass keeps the header's title and the row's data.
 */
public abstract class SectionMultiEntity<T> implements MultiItemEntity {
    public boolean isHeader;

    public SectionMultiEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
    }

    public SectionMultiEntity(T t) {
        this.isHeader = false;
    }
}
