/*
 * Shows SelectAccountNumItem records as rv_select_account_num_item rows, each with a code, an
 * address and a confirm icon that marks the selected entry. addDatas swaps in a new list and
 * redraws all rows. onBindViewHolder fills each row from the item at its index. Row clicks go to a
 * listener registered with setOnItemClickListener, which also receives the adapter's own list
 * rather than a copy.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.ui.activity.home.SelectAccountNumItem;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountNumAdapter extends RecyclerView.Adapter<SelectAccountNumAdapter.MyHolder> {

    private ArrayList<SelectAccountNumItem> mData = new ArrayList<>();

    private Context mContext;

    public SelectAccountNumAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the adapter-owned list, refills it from data and then asks for a full redraw. Passing
     * null fails at addAll.
     */
    public void addDatas(List<SelectAccountNumItem> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_select_account_num_item, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        final MyHolder hd = myHolder;
        final SelectAccountNumItem selectAccountNumItem = mData.get(i);
        // The select field is read directly: 1 shows the confirm icon, and any other value hides
        // it while keeping its space. Both branches set the visibility because a recycled row
        // keeps whatever state its previous item left.
        if (1 == selectAccountNumItem.select) {
            hd.ivConfirm.setVisibility(View.VISIBLE);
        }else {
            hd.ivConfirm.setVisibility(View.INVISIBLE);
        }
        hd.tvNum.setText(selectAccountNumItem.getCode());
        hd.tvAddress.setText(selectAccountNumItem.getAddress());

        // The listener has to be set before rows are bound. Rows bound earlier get no click
        // handler until they are bound again.
        if (mOnItemClickListener != null) {
            hd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so inserts or removals made after
                    // binding do not shift the reported index.
                    int position = hd.getLayoutPosition();
                    mOnItemClickListener.onItemClick(hd.itemView, position, mData);
                }
            });
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView tvNum;
        private TextView tvAddress;
        private ImageView ivConfirm;

        public MyHolder(View itemView) {
            super(itemView);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvAddress = itemView.findViewById(R.id.tv_address);
            ivConfirm = itemView.findViewById(R.id.iv_confirm);
        }
    }


    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * The list passed in is mData itself, so reading it at the given position returns the
         * clicked item.
         */
        void onItemClick(View view, int postion, ArrayList<SelectAccountNumItem> list);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
