/*
 * Supplies the pages of the top banner pager, one per TopBannerBean. Each page is inflated fresh
 * and filled with the book's cover, title, author line and text. It is made clickable to open
 * BookInfoActivity with the book's ID, added to the container, and removed again in destroyItem.
 * The list is kept by reference, so getCount follows changes the caller makes to it.
 */
package com.dorraria.mudu.activity.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorraria.mudu.R;
import com.dorraria.mudu.activity.book.BookInfoActivity;
import com.dorraria.mudu.http.bean.TopBannerBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The library's top banner: one full page per recommended book (cover, title, author, intro);
 * tapping a page opens the book.
 */
public class TopBannerPagerAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<TopBannerBean> mList;

    public TopBannerPagerAdapter(Context context, ArrayList<TopBannerBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view = View.inflate(mContext, R.layout.item_top_banner_pager, null);
        // Final so the click listener below opens this page's book; a missing img_src falls back
        // to the packaged default cover, and the author line reads "source language | author" only
        // when Source_language is set.
        final TopBannerBean bean = mList.get(position);
        // A book without an image URL shows the packaged default cover.
        ((SimpleDraweeView) view.findViewById(R.id.sdv)).setImageURI(Uri.parse(TextUtils.isEmpty(bean.img_src)
                ? "res://com.dorraria.mudu/" + R.mipmap.default_book_cover : bean.img_src));
        ((TextView) view.findViewById(R.id.tv_title)).setText(bean.post_title);
        ((TextView) view.findViewById(R.id.tv_author)).setText(TextUtils.isEmpty(bean.Source_language)
                ? bean.book_author : bean.Source_language + " | " + bean.book_author);
        ((TextView) view.findViewById(R.id.tv_content)).setText(bean.post_content);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, BookInfoActivity.class);
                intent.putExtra("bookId", bean.ID);
                mContext.startActivity(intent);
            }
        });
        // The page must be added to the container here; destroyItem removes the same view when the
        // pager drops it.
        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
