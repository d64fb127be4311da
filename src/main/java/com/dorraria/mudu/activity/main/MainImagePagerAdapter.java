/*
 * Supplies image items for a list-style widget and can repeat the list endlessly by reporting
 * Integer.MAX_VALUE items and wrapping each index back into the list. Views are recycled through a
 * ViewHolder kept in each view's tag, and tapping an image of type 0 opens its URL in WebActivity.
 */
package com.dorraria.mudu.activity.main;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorraria.mudu.MApplication;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.WebActivity;
import com.dorraria.mudu.http.bean.ImageBean;

import java.util.ArrayList;

public class MainImagePagerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageBean> mList;
    /**
     * Defaults to false; set it through setInfiniteLoop before the adapter is attached so that
     * getCount and getPosition agree.
     */
    private boolean isInfiniteLoop;

    public MainImagePagerAdapter(Context context, ArrayList<ImageBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : mList.size();
    }

    /**
     * Wraps the index by the list size, for example size 3 and position 7 give 1.
     */
    private int getPosition(int position) {
        // With the loop on, an empty list makes the modulo throw.
        return isInfiniteLoop ? position % mList.size() : position;
    }

    @Override
    public Object getItem(int i) {
        return mList.get(getPosition(i));
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with the application context, while clicks use the mContext passed to the
            // constructor.
            view = View.inflate(MApplication.mApplication.getApplicationContext(), R.layout.item_main_fragment_image_detail_adapter, null);
            holder = new ViewHolder(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ImageBean bean = mList.get(getPosition(i));
        holder.imageView.setImageURI(Uri.parse(TextUtils.isEmpty(bean.img) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.img));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items of any type other than 0 ignore taps.
                if (bean.type == 0) {
                    WebActivity.launch(mContext, bean.title, bean.url);
                }

            }
        });
        holder.imageView.setAspectRatio(0.72f);
        return view;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public MainImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return MainImagePagerAdapter.this;
    }

    private static class ViewHolder {
        SimpleDraweeView imageView;

        public ViewHolder(View view) {
            imageView = (SimpleDraweeView) view.findViewById(R.id.sdv);
        }
    }
}
