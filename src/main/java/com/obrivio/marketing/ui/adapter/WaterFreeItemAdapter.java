/*
 * Shows WaterFreeItem records as rv_water_free_item rows, each with a user code, an address, a
 * pending-count label, a tag cut to four characters and a default marker. addDatas replaces the
 * adapter's list and redraws every row. onBindViewHolder fills each holder from the item at its
 * index. Row clicks reach an optional listener set through setOnItemClickListener, which also
 * receives the adapter's own list.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.WaterFreeItem;

import java.util.ArrayList;
import java.util.List;

public class WaterFreeItemAdapter extends RecyclerView.Adapter<WaterFreeItemAdapter.MyHolder> {

    private ArrayList<WaterFreeItem> mData = new ArrayList<>();

    private Context mContext;

    public WaterFreeItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Clears mData and copies the new elements in, so the adapter owns its list. Then it asks
     * RecyclerView to rebind every row. data must not be null.
     */
    public void addDatas(List<WaterFreeItem> data) {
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_water_free_item, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        final MyHolder hd = myHolder;
        final WaterFreeItem waterFreeItem = mData.get(i);
        hd.tvUserCode.setText(waterFreeItem.getUserCode());
        hd.tvAddress.setText(waterFreeItem.getAddress());
        // The quantity is placed between fixed label text by concatenation, so a count of 3 shows
        // that label around the digit 3.
        hd.tvPending.setText("待缴"+waterFreeItem.getQty()+"笔");

        // Tags longer than four characters show their first four plus "...", so "ABCDEF" shows as
        // "ABCD...". Tags of four or fewer characters show whole. getTag must be non-null.
        String s = waterFreeItem.getTag();
        if (s.length() > 4) {
            hd.tvTag.setText(s.substring(0, 4) + "...");
        } else {
            hd.tvTag.setText(s);
        }


        // Only 0 hides the default marker, and any other value shows it. INVISIBLE keeps the row's
        // spacing unchanged.
        if (waterFreeItem.getIsDefault() == 0) {
            hd.tvDefault.setVisibility(View.INVISIBLE);
        } else {
            hd.tvDefault.setVisibility(View.VISIBLE);
        }

        // The click handler is attached only when a listener was registered before this row was
        // bound.
        if (mOnItemClickListener != null) {
            hd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the row is clicked, so it matches the current
                    // layout even if rows moved after binding.
                    int position = hd.getLayoutPosition();
                    mOnItemClickListener.onItemClick(hd.itemView, position, mData);
                }
            });
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView tvUserCode;
        private TextView tvTag;
        private TextView tvAddress;
        private TextView tvPending;
        private TextView tvDefault;


        public MyHolder(View itemView) {
            super(itemView);
            tvUserCode = itemView.findViewById(R.id.tv_user_code);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvPending = itemView.findViewById(R.id.tv_pending);
            tvDefault = itemView.findViewById(R.id.tv_default);
        }
    }


    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * list is the adapter's mData, so list.get(postion) is the clicked item.
         */
        void onItemClick(View view, int postion, ArrayList<WaterFreeItem> list);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
