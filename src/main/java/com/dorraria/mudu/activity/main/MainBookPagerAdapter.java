/*
 * Binds a list of book summaries to ViewPager pages, inflating a fresh page per position with
 * cover, title, author, intro and funding figures. Tapping the page or its cover opens
 * BookInfoActivity with the book's ID. Each page view is also its own key object, so
 * isViewFromObject compares identity and destroyItem removes that same view from the container.
 */
package com.dorraria.mudu.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.http.bean.BookIntroduce;

import java.util.ArrayList;

public class MainBookPagerAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<BookIntroduce> mList;

    public MainBookPagerAdapter(Context context, ArrayList<BookIntroduce> list) {
        this.mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // Maps position onto the list; since getCount returns the list size, positions stay below
        // the size and this yields the position itself.
        int pos = position % mList.size();
        View view = View.inflate(mContext, R.layout.item_main_fragment_book_detail_adapter, null);
        final ViewHolder holder = new ViewHolder(view);
        final BookIntroduce bean = mList.get(pos);
        holder.sdv.setImageURI(Uri.parse(TextUtils.isEmpty(bean.imageUrl) ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.imageUrl));
        holder.rl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, BookInfoActivity.class);
                intent.putExtra("bookId", bean.ID);
                mContext.startActivity(intent);
            }
        });
        holder.sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, BookInfoActivity.class);
                intent.putExtra("bookId", bean.ID);
                mContext.startActivity(intent);
            }
        });
        holder.tv_title.setText(bean.title);
        String language = "";
        // Prefixes the author with the first character of the source language in brackets, for
        // example "English" gives "[E]"; an empty or null language adds nothing.
        if (!TextUtils.isEmpty(bean.Source_language))
            language = "[" + bean.Source_language.substring(0, 1) + "]";
        holder.tv_author.setText(language + bean.author);
        holder.tv_content.setText(bean.bookIntroContent);

        holder.tv_target.setText(mContext.getString(R.string.target_money) + bean.muInfo.target);

        // progress is a string parsed as a float, so a non-numeric value throws
        // NumberFormatException here; at 99 or above one red shape is used, below it the other.
        holder.img_progress.setImageResource(Float.valueOf(bean.muInfo.progress) >= 99 ? R.drawable.shape_r3_bg_color_red : R.drawable.shape_r3_bg_color_red_left);
        // Posted so the bar's container has been measured first, since before layout its measured
        // width would be 0. Progress is capped at 100 and scaled to that width, so "45" on a 400
        // px container gives a 180 px bar.
        holder.fl_progress.post(new Runnable() {
            @Override
            public void run() {
                float progress = Float.valueOf(bean.muInfo.progress) >= 100 ? 100 : Float.valueOf(bean.muInfo.progress);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.img_progress.getLayoutParams();
                int width = holder.fl_progress.getMeasuredWidth();
                lp.width = (int) (progress / 100.0f * width);
                holder.img_progress.setLayoutParams(lp);
            }
        });

        holder.tv_got.setText(mContext.getString(R.string.got_money) + bean.muInfo.progress + "%");
        holder.tv_count.setText(bean.muInfo.support + mContext.getString(R.string.support_count));

        holder.tv_left_day.setText(mContext.getString(R.string.left) + bean.muInfo.dayLeft + mContext.getString(R.string.day));

        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Caches the page's child views once per inflate; it is not reused across pages, since every
     * instantiateItem inflates a new view.
     */
    private static class ViewHolder {
        SimpleDraweeView sdv;
        public TextView tv_title, tv_author, tv_content, tv_target, tv_got, tv_count, tv_left_day;
        public FrameLayout fl_progress;
        public ImageView img_progress;
        public RelativeLayout rl_container;

        public ViewHolder(View view) {
            rl_container = (RelativeLayout)view.findViewById(R.id.rl_container);
            sdv = (SimpleDraweeView) view.findViewById(R.id.sdv);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_author = (TextView) view.findViewById(R.id.tv_author);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            fl_progress = (FrameLayout) view.findViewById(R.id.fl_progress);
            img_progress = (ImageView) view.findViewById(R.id.img_progress);
            tv_target = (TextView) view.findViewById(R.id.tv_target);
            tv_got = (TextView) view.findViewById(R.id.tv_got);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            tv_left_day = (TextView) view.findViewById(R.id.tv_left_day);
        }
    }
}
