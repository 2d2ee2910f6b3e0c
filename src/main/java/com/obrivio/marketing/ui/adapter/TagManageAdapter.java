/*
 * Shows TagManage records through BaseQuickAdapter, which inflates the constructor's layout id for
 * each row. convert writes only the record's name into tvName.
 */
package com.obrivio.marketing.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.TagManage;

public class TagManageAdapter extends BaseQuickAdapter<TagManage, BaseViewHolder> {

    public TagManageAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TagManage tagManage) {
        baseViewHolder.setText(R.id.tvName, tagManage.getName());
    }

}
