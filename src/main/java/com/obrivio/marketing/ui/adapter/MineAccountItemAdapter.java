/*
 * Lists a user's accounts, each with a shortened tag, a code, an address and a default marker, and
 * lets the user reorder them with an up arrow while sort mode is on. editSort switches that mode
 * and redraws every row. Each up tap swaps a row with the one above it in the backing list and
 * redraws, while a default account in first place stays pinned there. getData returns the live
 * reordered list, and taps on a row reach an optional listener.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.MineAccountItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MineAccountItemAdapter extends RecyclerView.Adapter<MineAccountItemAdapter.MyHolder> {

    private Context mContext;
    private boolean edSort = false;
    /**
     * Backing list. addDatas copies into it, but moveData replaces it with the caller's list,
     * after which both share one object.
     */
    private ArrayList<MineAccountItem> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MineAccountItemAdapter(Context context) {
        mContext = context;
    }

    public void addDatas(List<MineAccountItem> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    public void moveData(ArrayList<MineAccountItem> accountItemArrayList) {
        // Takes the given list as is. The up arrow passes mData itself, so in that case this call
        // only triggers a full redraw.
        mData = accountItemArrayList;
        notifyDataSetChanged();
    }

    public List<MineAccountItem> getData() {
        return mData;
    }

    public void editSort(boolean edSort) {
        this.edSort = edSort;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_mine_account_item, parent, false);
        return new MyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        MineAccountItem mineAccountItem = mData.get(position);
        String tag = mineAccountItem.getTag();
        // Tags longer than four characters are cut to four plus an ellipsis, so "Downtown" shows
        // as "Down...".
        if (tag.length() > 4) {
            holder.tvTag.setText(tag.substring(0, 4) + "...");
        } else {
            holder.tvTag.setText(tag);
        }

        holder.tvUserCode.setText(mineAccountItem.getCode());
        holder.tvAddress.setText(mineAccountItem.getAddress());

        if (mineAccountItem.getIsDefault() == 1) {
            holder.tvDefault.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not
            // they are default.
            holder.tvDefault.setVisibility(View.INVISIBLE);
        }
        if (edSort) {
            // A default account in the first row gets no up arrow, since it cannot move any
            // higher.
            if (mData.get(0).getIsDefault() == 1 && position == 0) {
                holder.ivUp.setVisibility(View.GONE);
            } else {
                holder.ivUp.setVisibility(View.VISIBLE);
            }
        }else {
            holder.ivUp.setVisibility(View.GONE);
        }

        if (edSort) {
            // Move the item up one place; a default account stays at the top
            holder.ivUp.setOnClickListener(v -> {
                // Refuses the move at position 0, and at position 1 when row 0 is default. With
                // [A(default), B, C], tapping C swaps the list to [A, C, B], while tapping B does
                // nothing.
                if (position != 0 && !(mData.get(0).getIsDefault() == 1 && position == 1)) {
                    Collections.swap(mData, position, position - 1);
                    moveData(mData);
                }
            });
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition, mData);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener t) {
        mOnItemClickListener = t;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ArrayList<MineAccountItem> mData);
    }


    class MyHolder extends RecyclerView.ViewHolder {
        private final TextView tvUserCode;
        private final TextView tvTag;
        private final TextView tvDefault;
        private final TextView tvAddress;
        private final ImageView ivUp;

        public MyHolder(View itemView) {
            super(itemView);
            tvUserCode = itemView.findViewById(R.id.tv_user_code);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvDefault = itemView.findViewById(R.id.tv_default);
            tvAddress = itemView.findViewById(R.id.tv_address);
            ivUp = itemView.findViewById(R.id.iv_up);
        }
    }
}
