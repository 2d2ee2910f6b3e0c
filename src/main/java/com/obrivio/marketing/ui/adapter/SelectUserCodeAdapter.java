/*
 * Binds SelectUserCodeItem records through BaseQuickAdapter, which inflates the layout id given to
 * the constructor and calls convert for each row. convert fills in the code, the address, a
 * shortened tag and a default marker.
 */
package com.obrivio.marketing.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.SelectUserCodeItem;

public class SelectUserCodeAdapter extends BaseQuickAdapter<SelectUserCodeItem, BaseViewHolder> {

    public SelectUserCodeAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SelectUserCodeItem selectUserCodeItem) {
        baseViewHolder.setText(R.id.tv_user_code, selectUserCodeItem.getCode());
        // The shortened tag set below replaces this full one, so only the shortened form is shown.
        baseViewHolder.setText(R.id.tv_tag, selectUserCodeItem.getTag());
        baseViewHolder.setText(R.id.tv_address, selectUserCodeItem.getAddress());

        String s = selectUserCodeItem.getTag();
        // A tag longer than four characters keeps its first four plus "...", so "ABCDEF" becomes
        // "ABCD...". getTag must be non-null.
        if (s.length() > 4) {
            baseViewHolder.setText(R.id.tv_tag, s.substring(0, 4) + "...");
        } else {
            baseViewHolder.setText(R.id.tv_tag, s);
        }


        // 0 hides the default marker and any other value shows it.
        if (selectUserCodeItem.getIsDefault() == 0) {
            baseViewHolder.getView(R.id.tv_default).setVisibility(View.INVISIBLE);
        } else {
            baseViewHolder.getView(R.id.tv_default).setVisibility(View.VISIBLE);
        }

    }

}
