/*
 * Shows message-centre records, each row with a title, body text, a push time and an icon picked
 * from the record type. addDatas replaces the list for a fresh load, while loadMore appends the
 * next page, and both redraw all rows. Row taps go to an optional listener together with the
 * adapter's own list.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.MsgCenterItem;
import com.obrivio.marketing.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterItemAdapter extends RecyclerView.Adapter<MsgCenterItemAdapter.MyHolder> {

    private Context mContext;
    /**
     * Backing list that grows page by page through loadMore. The same object is passed to click
     * listeners, so they also see later pages.
     */
    private ArrayList<MsgCenterItem.RecordsBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MsgCenterItemAdapter(Context context) {
        mContext = context;
    }

    public void addDatas(List<MsgCenterItem.RecordsBean> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }
    /**
     * Appends without clearing or checking for duplicates, so a page passed twice shows twice.
     */
    public void loadMore(List<MsgCenterItem.RecordsBean> datas) {
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_msg_center_item, parent, false);
        return new MyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        MsgCenterItem.RecordsBean recordsBean = mData.get(position);
        String content = recordsBean.getContent();
        long pushTime = recordsBean.getPushTime();
        String title = recordsBean.getTitle();
        int type = recordsBean.getType();

        // Empty title or content shows as empty, so a reused row keeps no text of its last message.
        if (!TextUtils.isEmpty(title)) {
            holder.tvTitle.setText(title);
        } else {
            holder.tvTitle.setText("");
        }
        if (!TextUtils.isEmpty(content)) {
            holder.tvDesc.setText(content);
        } else {
            holder.tvDesc.setText("");
        }

        // The push time is set on every bind using the "yyyy-MM-dd HH:mm" pattern through
        // TimeUtils.formatDate, so recycled rows keep no old time.
        holder.tvPushTime.setText(TimeUtils.formatDate("yyyy-MM-dd HH:mm", pushTime));
        // Types 1 and 2 get their own icons, and any other value falls back to the bill icon.
        // Every branch sets an icon, so a recycled row never shows a stale one.
        if (type==1) {
            holder.ivMsgIcon.setImageResource(R.mipmap.icon_msg_pay);
        }else if (type==2) {
            holder.ivMsgIcon.setImageResource(R.mipmap.icon_msg_suc);
        }else {
            holder.ivMsgIcon.setImageResource(R.mipmap.icon_msg_bill);
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time, so it reflects where the row sits now rather
                // than where it was when bound.
                int layoutPosition = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder.itemView, layoutPosition, mData);
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener t) {
        mOnItemClickListener = t;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ArrayList<MsgCenterItem.RecordsBean> mData);
    }


    class MyHolder extends RecyclerView.ViewHolder {
        private final ImageView ivMsgIcon;
        private final TextView tvDesc;
        private final TextView tvTitle;
        private final TextView tvPushTime;

        public MyHolder(View itemView) {
            super(itemView);
            ivMsgIcon = itemView.findViewById(R.id.iv_msg_icon);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvTitle = itemView.findViewById(R.id.tv_msg_title);
            tvPushTime = itemView.findViewById(R.id.tv_push_time);
        }
    }
}
