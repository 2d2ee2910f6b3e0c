/*
 * Shows a list of map search results, each row giving a name, an address and a distance in metres
 * or kilometres. addDatas replaces the whole list and clearData empties it, and each then redraws
 * all rows. Taps go to an optional listener, which receives the row's view, its current position
 * and the adapter's own backing list.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.MapSearchItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapSearchAdapter extends RecyclerView.Adapter<MapSearchAdapter.MyHolder> {

    private Context mContext;
    /**
     * Backing list. addDatas copies into it rather than keeping the caller's list, and this same
     * list object is handed to click listeners.
     */
    private ArrayList<MapSearchItem> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MapSearchAdapter( Context context) {
        mContext = context;
    }

    public void addDatas(List<MapSearchItem> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_map_search_item, parent, false);
        return new MyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        MapSearchItem mapSearchItem = mData.get(position);
        Integer distance = mapSearchItem.getDistance();

        holder.tvName.setText(mapSearchItem.getName());
        holder.tvAddress.setText(mapSearchItem.getAddress());

        // A null distance shows no distance.
        if (distance != null) {
            // Distances above 1000 become kilometres with two decimals, so 1534 gives 1.534 and
            // shows "1.53km". A distance of exactly 1000 takes the else branch and stays "1000m".
            if (distance > 1000) {
                DecimalFormat df = new DecimalFormat("0.00");
                float v = distance / 1000f;
                String format = df.format(v);

                holder.tvDistance.setText(format+"km");

            } else {
                holder.tvDistance.setText( distance+"m");
            }
        } else {
            // Clearing is needed because rows are recycled and would otherwise keep a distance
            // from an earlier item.
            holder.tvDistance.setText("");
        }

        // The listener is checked when a row is bound, so a listener set after binding only takes
        // effect as rows are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of the bound position, so it
                    // matches the row's current place in the layout.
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
        void onItemClick(View view, int position, ArrayList<MapSearchItem> mData);
    }


    class MyHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final TextView tvAddress;
        private final TextView tvDistance;

        public MyHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvDistance = itemView.findViewById(R.id.tv_distance);
        }
    }
}
