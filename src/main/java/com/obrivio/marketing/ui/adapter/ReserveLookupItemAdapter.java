/*
 * Shows ReserveLookupItem records in a RecyclerView, one rv_reserve_lookup_item row each, with a
 * code, an address, a tag cut to four characters and a default marker. Callers pass the whole list
 * to addDatas, which replaces the adapter's own list and redraws every row. RecyclerView then
 * calls getItemCount, onCreateViewHolder and onBindViewHolder to build and fill the rows. An
 * optional listener set with setOnItemClickListener receives row clicks together with the
 * adapter's list.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.ReserveLookupItem;

import java.util.ArrayList;
import java.util.List;

public class ReserveLookupItemAdapter extends RecyclerView.Adapter<ReserveLookupItemAdapter.MyHolder> {

    private ArrayList<ReserveLookupItem> mData = new ArrayList<>();

    private Context mContext;

    public ReserveLookupItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces rather than appends: the old rows are dropped, the given elements are copied into
     * the adapter-owned list, and every row is rebound. data must not be null, because addAll
     * reads it directly.
     */
    public void addDatas(List<ReserveLookupItem> data) {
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
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_reserve_lookup_item, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        final MyHolder hd = myHolder;
        final ReserveLookupItem reserveLookupItem = mData.get(i);
        hd.tvUserCode.setText(reserveLookupItem.getCode());
        hd.tvAddress.setText(reserveLookupItem.getAddress());

        String s = reserveLookupItem.getTag();
        // A tag longer than four characters is cut and marked, so "ABCDEF" shows as "ABCD...". A
        // tag of four or fewer characters, including an empty one, shows unchanged. getTag must
        // not return null, since length() is called on it directly.
        if (s.length() > 4) {
            hd.tvTag.setText(s.substring(0, 4) + "...");
        } else {
            hd.tvTag.setText(s);
        }


        // Only 0 hides the default marker and any other value shows it. INVISIBLE keeps the
        // marker's space, so the row layout does not shift.
        if (reserveLookupItem.getIsDefault() == 0) {
            hd.tvDefault.setVisibility(View.INVISIBLE);
        } else {
            hd.tvDefault.setVisibility(View.VISIBLE);
        }

        // The click handler is attached only if a listener was set before this row was bound.
        if (mOnItemClickListener != null) {
            hd.itemView.setOnClickListener(v -> {
                // The position is read when the row is clicked, not taken from the bound index, so
                // it matches the row's place in the current layout.
                int position = hd.getLayoutPosition();
                mOnItemClickListener.onItemClick(hd.itemView, position, mData);
            });
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView tvDefault;
        private TextView tvUserCode;
        private TextView tvTag;
        private TextView tvAddress;

        public MyHolder(View itemView) {
            super(itemView);
            tvDefault = itemView.findViewById(R.id.tv_default);
            tvUserCode = itemView.findViewById(R.id.tv_user_code);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }


    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, ArrayList<ReserveLookupItem> list);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
