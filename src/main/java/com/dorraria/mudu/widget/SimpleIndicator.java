/*
 * A horizontal row of dot ImageViews that marks one selected position. initView(size) rebuilds
 * size dots with the first one selected, and onChange swaps the images of the old and new dots,
 * found by ids equal to their index. Dot images come from XML attributes or from
 * setBackgroundResource.
 */
package com.dorraria.mudu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorraria.mudu.R;
import com.dorraria.mudu.utils.DeviceInfoUtil;

public class SimpleIndicator extends LinearLayout {
	private int mItemMarginDip = 5; // item间距
	/**
	 * Starts at 0 when the attribute is absent; checkResId rejects only -1, the fallback
	 * getResourceId returns.
	 */
	private int mDotResId;
	private int mDotSelectedResId;
	private int mSize = 0; // 指示点总数
	private int mCurrentIndex = 0; // 当前位置

	public SimpleIndicator(Context context) {
		super(context);
		init(context, null);
	}

	public SimpleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Indicator);
		if (a.hasValue(R.styleable.Indicator_indicatorDot)) {
			mDotResId = a.getResourceId(R.styleable.Indicator_indicatorDot, -1);
		}
		if (a.hasValue(R.styleable.Indicator_indicatorDotSelected)) {
			mDotSelectedResId = a.getResourceId(
					R.styleable.Indicator_indicatorDotSelected, -1);
		}
		if (a.hasValue(R.styleable.Indicator_indicatorSpacing)) {
			mItemMarginDip = a.getInt(R.styleable.Indicator_indicatorSpacing, 5);
			// dip2px runs only when the attribute is present, so the default of 5 is used as raw
			// pixels.
			mItemMarginDip = DeviceInfoUtil.dip2px(getContext(), mItemMarginDip);
		}
		a.recycle();
	}

	public void initView(int size) {
		mSize = size;
		mCurrentIndex = 0;
		initViews();
	}

	private void initViews() {
		setVisibility(View.VISIBLE);
		removeAllViews();
		// One LayoutParams object is shared by every dot, so each dot, including the last, gets
		// the same right margin.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.rightMargin = mItemMarginDip;
		int index = 0;
		while (index < mSize) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setLayoutParams(lp);
			// The id equals the position, which lets onChange find dots with findViewById.
			iv.setId(index);
			if (checkResId()) {
				iv.setImageResource((index == mCurrentIndex ? mDotSelectedResId
						: mDotResId));
			}
			addView(iv, index++);
		}

	}

	private boolean checkResId() {
		if (mDotResId != -1 && mDotSelectedResId != -1) {
			return true;
		}
		return false;
	}

	/**
	 * 改变状态
	 * 
	 * @param position
	 */
	public void onChange(int position) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.rightMargin = mItemMarginDip;
		ImageView lastSelected = (ImageView) findViewById(mCurrentIndex);
		if (lastSelected != null && checkResId()) {
			lastSelected.setImageResource(mDotResId);
		}
		// A position with no matching dot only deselects the old one; mCurrentIndex is updated
		// either way.
		ImageView selected = (ImageView) findViewById(position);
		if (selected != null && checkResId()) {
			selected.setImageResource(mDotSelectedResId);
		}
		mCurrentIndex = position;
	}

	/**
	 * Existing dots are not redrawn, so this takes effect only at the next initView.
	 */
	public void setBackgroundResource(int resId, int selectedResId) {
		mDotResId = resId;
		mDotSelectedResId = selectedResId;
	}
}
