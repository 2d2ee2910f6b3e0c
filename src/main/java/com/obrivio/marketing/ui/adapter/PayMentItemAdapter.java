/*
 * Lists payment records in rows showing bill month, settlement type, amount, institution, payment
 * type and date, all using one layout and ItemHolder. addDatas replaces the whole list and redraws
 * it, and rows have no click handling.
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
import com.obrivio.marketing.domain.PayMentItem;
import com.obrivio.marketing.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Typed on the base ViewHolder rather than ItemHolder, so onBindViewHolder has to cast.
 */
public class PayMentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<PayMentItem> mData = new ArrayList<>();

    public PayMentItemAdapter(Context context) {
        mContext = context;
    }

    public void addDatas(List<PayMentItem> datas) {
        mData.clear();
        mData.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pay_ment_item, parent, false);
        return new ItemHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;

        PayMentItem payMentItem = mData.get(position);
        String date = payMentItem.getDate();
        // Reformats the record date: text in "yyyy.MM.dd" form is parsed by TimeUtils and printed
        // again with the "yyyy年MM月dd日" pattern for display.
        Date dateByFormat = TimeUtils.getDateByFormat(date, "yyyy.MM.dd");
        String stringByFormat = TimeUtils.getStringByFormat(dateByFormat, "yyyy年MM月dd日");

        // The bill month gets a fixed label in front and the amount gets a currency unit after it.
        // Both are joined as strings, so a null value shows as "null".
        itemHolder.tvBillDate.setText("账单月份：" + payMentItem.getBillDate());
        itemHolder.tvAccountsType.setText(payMentItem.getSettleAccountsType());
        itemHolder.tvAmount.setText(payMentItem.getAmount() + "元");
        itemHolder.tvInstitution.setText(payMentItem.getInstitution());
        itemHolder.tvType.setText(payMentItem.getType());
        itemHolder.tvDate.setText(stringByFormat);


    }


    /**
     * Holds the six text views, looked up once per inflated row, so binding does not repeat
     * findViewById calls.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        private final TextView tvBillDate;
        private final TextView tvInstitution;
        private final TextView tvType;
        private final TextView tvAccountsType;
        private final TextView tvDate;
        private final TextView tvAmount;

        public ItemHolder(View itemView) {
            super(itemView);
            tvBillDate = itemView.findViewById(R.id.tv_bill_date);
            tvInstitution = itemView.findViewById(R.id.tv_institution);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAccountsType = itemView.findViewById(R.id.tv_accounts_type);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvAmount = itemView.findViewById(R.id.tv_amount);

        }
    }

}
