// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves: only the members this app calls.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.SectionMultiEntity;

import java.util.List;

/**
 * An adapter of section headers and typed content rows. Header items are inflated from the
 * section-head layout and bound by convertHead; content rows take the item's own type and are
 * bound by convert.
 */
public abstract class BaseSectionMultiItemQuickAdapter<T extends SectionMultiEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    public static final int SECTION_HEADER_VIEW = 0x00000444;

    protected int mSectionHeadResId;

    public BaseSectionMultiItemQuickAdapter(int sectionHeadResId, List<T> data) {
        super(0, data);
        mSectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHead(K helper, T item);

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        if (item == null) {
            return super.getDefItemViewType(position);
        }
        return item.isHeader ? SECTION_HEADER_VIEW : item.getItemType();
    }

    @Override
    protected boolean isFixedViewType(int type) {
        return super.isFixedViewType(type) || type == SECTION_HEADER_VIEW;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW) {
            return createBaseViewHolder(getItemView(mSectionHeadResId, parent));
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == SECTION_HEADER_VIEW) {
            convertHead(holder, getItem(position));
            return;
        }
        super.onBindViewHolder(holder, position);
    }
}
