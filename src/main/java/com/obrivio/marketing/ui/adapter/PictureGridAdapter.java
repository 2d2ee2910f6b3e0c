/*
 * Shows a grid of picked pictures, with an add tile after them while fewer than maxCount are
 * picked, and a delete button on each picture. Tapping the add tile calls OnPictureClickListener
 * so the owner can pick more and pass them to addDatas. Adding or deleting redraws the grid and
 * reports the new picture count through OnFileCount. Both listeners are used without null checks,
 * so they must be set before pictures are added or deleted or the add tile is tapped.
 */
package com.obrivio.marketing.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.obrivio.marketing.R;
import com.obrivio.marketing.util.RoundTransform;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends RecyclerView.Adapter<PictureGridAdapter.MyHolder> {

    private Context mContext;
    public static final int TYPE_CAMERA = 1, TYPE_PICTURE = 2;
    private ArrayList<LocalMedia> mData = new ArrayList<>();
    private OnPictureClickListener mOnPictureClickListener;
    private Integer maxCount = 5;
    private OnFileCount mOnFileCount;

    public PictureGridAdapter(Context context) {
        mContext = context;
    }

    public void addDatas(List<LocalMedia> fileItems) {
        // Appends to the current pictures rather than replacing them, and does not trim the list
        // to maxCount.
        mData.addAll(fileItems);
        mOnFileCount.onFileCount(mData.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // While below the cap, one extra slot holds the add tile. Three pictures give 4 items with
        // the tile at position 3, while five pictures give 5 items and no tile.
        if (mData.size()<maxCount) {
            return mData.size() + 1;
        }
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }


    //判断指定位置是够添加加号
    private boolean isShowAddItem(int position) {
        int size = mData.size() == 0 ? 0 : mData.size();
        // The add tile sits right after the last picture, so only the position equal to the
        // picture count matches.
        return position == size;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_picture, parent, false);
        return new MyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {

        // Both view types share one layout, so the type only switches between the add icon and a
        // loaded picture with its delete button.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_CAMERA) {
            holder.ivPicture.setImageResource(R.mipmap.icon_picture);
            holder.ivDel.setVisibility(View.INVISIBLE);
            holder.ivPicture.setOnClickListener(v -> {
                mOnPictureClickListener.onPictureClick();
            });
        } else {
            holder.ivDel.setVisibility(View.VISIBLE);
            // Each picture is centre-cropped and then rounded by RoundTransform, and Glide keeps
            // both the source and the transformed result in its disk cache.
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(), new RoundTransform(5));
            Glide.with(mContext).load(Uri.parse(mData.get(position).getPath())).apply(options.diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivPicture);//显示图片

            holder.ivDel.setOnClickListener(v -> {
                // Uses the position captured at bind time. deleteData redraws every row, so later
                // rows get fresh positions before their next tap.
                deleteData(position);
            });
        }
    }

    private void deleteData(int position) {
        mData.remove(position);
        mOnFileCount.onFileCount(mData.size());
        notifyDataSetChanged();
    }

    public List<LocalMedia> getData() {
        return mData;
    }

    class MyHolder extends RecyclerView.ViewHolder {

        public ImageView ivPicture;
        public ImageView ivDel;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            ivPicture = itemView.findViewById(R.id.iv_picture);
            ivDel = itemView.findViewById(R.id.iv_del);

        }
    }

    public interface OnPictureClickListener {

        void onPictureClick();
    }

    public interface OnFileCount {

        void onFileCount(int size);
    }

    public void setOnPictureClickListener(OnPictureClickListener pictureClickListener) {
        mOnPictureClickListener = pictureClickListener;

    }

    public void setOnFileCount(OnFileCount fileCount) {
        mOnFileCount = fileCount;

    }




}
