/*
 * Shows SelfReportItem records as rv_self_report_item rows, each with a code, an address, a tag
 * limited to four characters and a default marker. addDatas replaces the adapter's list and
 * triggers a full redraw. RecyclerView then creates holders, which look up the row views once, and
 * binds each holder to the item at its index. An optional listener registered through
 * setOnItemClickListener gets the clicked row, its current position and the adapter's own list.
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
import com.obrivio.marketing.domain.SelfReportItem;

import java.util.ArrayList;
import java.util.List;

public class SelfReportItemAdapter extends RecyclerView.Adapter<SelfReportItemAdapter.MyHolder> {

    private ArrayList<SelfReportItem> mData = new ArrayList<>();

    private Context mContext;

    public SelfReportItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the current rows instead of adding to them. The elements are copied into mData, so
     * later changes to the caller's list do not reach the adapter until addDatas is called again.
     */
    public void addDatas(List<SelfReportItem> data) {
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
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_self_report_item, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        final MyHolder hd = myHolder;
        final SelfReportItem selfReportItem = mData.get(i);
        hd.tvUserCode.setText(selfReportItem.getCode());
        hd.tvAdress.setText(selfReportItem.getAddress());

        // A tag over four characters is cut to its first four plus "...", so "ABCDEFG" shows as
        // "ABCD...". Shorter or empty tags show as they are. A null tag is not allowed, because
        // length() is called directly.
        String s = selfReportItem.getTag();
        if (s.length() > 4) {
            hd.tvTag.setText(s.substring(0, 4) + "...");
        } else {
            hd.tvTag.setText(s);
        }


        // 0 means not default and hides the marker. Any other value shows it. Both branches run so
        // that a recycled row does not keep the previous item's state.
        if (selfReportItem.getIsDefault() == 0) {
            hd.tvDefault.setVisibility(View.INVISIBLE);
        } else {
            hd.tvDefault.setVisibility(View.VISIBLE);
        }

        // A handler is installed only when a listener already exists at bind time, so the listener
        // should be set before data is added.
        if (mOnItemClickListener !=null){
            hd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at click time from the layout, not from the bound
                    // index, so it stays correct after rows move.
                    int position = hd.getLayoutPosition();
                    mOnItemClickListener.onItemClick(hd.itemView, position, mData);
                }
            });
        }
    }

    class MyHolder extends RecyclerView.ViewHolder{

        private TextView tvDefault;
        private TextView tvUserCode;
        private TextView tvTag;
        private TextView tvAdress;
        private ImageView ivRightArrow;

        public MyHolder(View itemView) {
            super(itemView);
            tvDefault = itemView.findViewById(R.id.tv_default);
            tvUserCode = itemView.findViewById(R.id.tv_user_code);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvAdress = itemView.findViewById(R.id.tv_adress);
            ivRightArrow = itemView.findViewById(R.id.iv_right_arrow);
        }
    }



    private OnItemClickListener mOnItemClickListener;
    /**
     * The list argument is the adapter's live mData, and the position indexes into it.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int postion, ArrayList<SelfReportItem> list);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
