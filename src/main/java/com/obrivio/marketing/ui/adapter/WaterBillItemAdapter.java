/*
 * Lists WaterBillItem records as rv_water_bill_item rows, each showing a bill date, a start and an
 * end date rewritten into a display pattern, and an amount with a currency unit. Each row has two
 * buttons: one opens WaterBillDetailsActivity and the other opens WebActivity. Both carry the
 * row's bill date and the user code stored through addUserCode. Callers set that code and fill the
 * rows with addDatas. An optional listener from setOnItemClickListener gets whole-row clicks.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivio.marketing.R;
import com.obrivio.marketing.domain.WaterBillItem;
import com.obrivio.marketing.ui.activity.WebActivity;
import com.obrivio.marketing.ui.activity.home.WaterBillDetailsActivity;
import com.obrivio.marketing.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WaterBillItemAdapter extends RecyclerView.Adapter<WaterBillItemAdapter.MyHolder> {

    private ArrayList<WaterBillItem> mData = new ArrayList<>();

    /**
     * One value is shared by every row and read only when a button is tapped. A code set after the
     * rows were bound is therefore still the one sent.
     */
    private String userCode;

    private Context mContext;

    public WaterBillItemAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Drops the old rows, copies in the new ones and redraws everything. Each call replaces the
     * previous contents.
     */
    public void addDatas(List<WaterBillItem> data) {
        this.mData.clear();
        this.mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addUserCode(String code) {
        this.userCode = code;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_water_bill_item, viewGroup, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int i) {
        WaterBillItem waterBillItem = mData.get(i);
        // Start and end strings are parsed by TimeUtils with the yyyy.MM.dd pattern and formatted
        // again with the display pattern. The end date goes through the same two steps below,
        // reusing s and dateByFormat.
        String s = waterBillItem.getStartDate();
        Date dateByFormat = TimeUtils.getDateByFormat(s, "yyyy.MM.dd");
        String stringByFormat = TimeUtils.getStringByFormat(dateByFormat, "yyyy年MM月dd日");

        s = waterBillItem.getEndDate();
        dateByFormat = TimeUtils.getDateByFormat(s, "yyyy.MM.dd");
        String stringByFormat1 = TimeUtils.getStringByFormat(dateByFormat, "yyyy年MM月dd日");

        holder.tvBillDate.setText(waterBillItem.getBillDate());
        holder.tvBillStart.setText(stringByFormat);
        holder.tvBillEnd.setText(stringByFormat1);
        // String concatenation appends the currency unit character to whatever getAmount returns.
        holder.tvBillAmount.setText(waterBillItem.getAmount() + "元");

        // The lambda captures this row's item, and every bind installs a new listener. A recycled
        // row therefore always opens the bill it currently shows. startActivity runs on mContext,
        // the context given to the constructor.
        holder.tvSeeDetails.setOnClickListener(v -> {
            String billDate = waterBillItem.getBillDate();
            Intent intent = new Intent(mContext, WaterBillDetailsActivity.class);
            intent.putExtra("billDate", billDate);
            intent.putExtra("userCode", userCode);
            mContext.startActivity(intent);
        });

        holder.tvPayNow.setOnClickListener(v -> {
            String billDate = waterBillItem.getBillDate();
            Intent intent = new Intent(mContext, WebActivity.class);
            // Sends the fixed type value 5 along with the bill date and user code.
            intent.putExtra("type", 5);
            intent.putExtra("billDate", billDate);
            intent.putExtra("userCode", userCode);
            mContext.startActivity(intent);
        });

        // A row-click handler is attached only if a listener was set before binding. Its position
        // is read at click time from the current layout.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getLayoutPosition();
                mOnItemClickListener.onItemClick(holder.itemView, position, mData);
            });
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView tvBillDate;
        private TextView tvBillStart;
        private TextView tvBillEnd;
        private TextView tvBillAmount;
        private TextView tvPayNow;
        private TextView tvSeeDetails;

        public MyHolder(View itemView) {
            super(itemView);
            tvBillDate = itemView.findViewById(R.id.tv_bill_date);
            tvBillStart = itemView.findViewById(R.id.tv_bill_start);
            tvBillEnd = itemView.findViewById(R.id.tv_bill_end);
            tvBillAmount = itemView.findViewById(R.id.tv_bill_amount);
            tvPayNow = itemView.findViewById(R.id.tv_pay_now);
            tvSeeDetails = itemView.findViewById(R.id.tv_see_details);
        }
    }


    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, ArrayList<WaterBillItem> list);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
