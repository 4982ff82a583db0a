// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

/**
 * An item of a sectioned list: either a section header with its title, or a content row holding t
 * with its own view type.
 */
public abstract class SectionMultiEntity<T> implements Serializable, MultiItemEntity {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionMultiEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionMultiEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
