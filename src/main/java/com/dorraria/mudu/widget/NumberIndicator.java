/*
 * A horizontal, centred row of ImageViews, one per page. The selected one uses the active image
 * with its 1-based number painted onto a copy of that bitmap. init reads spacing, images, text
 * colour and text size from XML attributes. initView(size) rebuilds the children, and onChange
 * moves the selection. Each child's id is its index, which is how onChange finds the old and new
 * items.
 */
package com.dorraria.mudu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorraria.mudu.R;
import com.dorraria.mudu.utils.DeviceInfoUtil;

public class NumberIndicator extends LinearLayout {
	/**
	 * A value in dp until init converts it to pixels.
	 */
	private int mItemMargin = 5; // item间距
	/**
	 * -1 means no image is set; checkResId requires both images before any image is applied.
	 */
	private int mBackgroundRes = -1;
	private int mActiveBackgroundRes = -1;
	private int mNumberSize = 12;
	/**
	 * Holds a colour resource id when the attribute is set. Otherwise it stays Color.WHITE, which
	 * is -1 as an int, so drawNumberInImage falls back to green.
	 */
	private int mNumberColor = Color.WHITE;
	private int mSize = 0; // 指示点总数
	private int mCurrentIndex = 0; // 当前位置

	public NumberIndicator(Context context) {
		super(context);
		init(context, null);
	}

	public NumberIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NumberIndicator);
		if (a.hasValue(R.styleable.NumberIndicator_numberIndicatorSpacing)) {
			mItemMargin = a.getInteger(R.styleable.NumberIndicator_numberIndicatorSpacing, 5);
		}
		// Converted whether or not the attribute was given, so the default of 5 dp also becomes
		// pixels.
		mItemMargin = DeviceInfoUtil.dip2px(getContext(), mItemMargin);
		if (a.hasValue(R.styleable.NumberIndicator_numberIndicatorImage)) {
			mBackgroundRes = a.getResourceId(R.styleable.NumberIndicator_numberIndicatorImage,
					-1);
		}
		if (a.hasValue(R.styleable.NumberIndicator_numberIndicatorImageActive)) {
			mActiveBackgroundRes = a.getResourceId(
					R.styleable.NumberIndicator_numberIndicatorImageActive, -1);
		}

		if (a.hasValue(R.styleable.NumberIndicator_numberIndicatorNumberTextColor)) {
			mNumberColor = a.getResourceId(R.styleable.NumberIndicator_numberIndicatorNumberTextColor, -1);
		}

		if (a.hasValue(R.styleable.NumberIndicator_numberIndicatorNumberSize)) {
			mNumberSize = a.getInteger(R.styleable.NumberIndicator_numberIndicatorNumberSize, 10);
		}
		// The size is treated as dp and becomes the paint text size in pixels.
		mNumberSize = DeviceInfoUtil.dip2px(getContext(), mNumberSize);
		a.recycle();
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Always resets the selection to the first item before rebuilding.
	 */
	public void initView(int size) {
		mSize = size;
		mCurrentIndex = 0;
		initViews();
	}

	private void initViews() {
		setVisibility(View.VISIBLE);
		removeAllViews();
		int index = 0;
		while (index < mSize) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The last item gets no right margin, so the row stays centred. For a size of 3, the
			// margins are m, m and 0.
			lp.rightMargin = (index == mSize - 1) ? 0 : mItemMargin;
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			iv.setLayoutParams(lp);
			// Ids run from 0 to size - 1, matching the positions that onChange receives.
			iv.setId(index);
			if (checkResId()) {
				iv.setImageResource((index == mCurrentIndex ? mActiveBackgroundRes
						: mBackgroundRes));
			}
			// index is incremented here, so the check below uses index - 1 to mean the item just
			// added.
			addView(iv, index++);
			if (mCurrentIndex == index - 1 && checkResId()) {
				drawNumberInImage(iv);
			}
		}
	}

	private boolean checkResId() {
		if (mBackgroundRes != -1 && mActiveBackgroundRes != -1) {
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
		lp.rightMargin = mItemMargin;
		// setImageResource replaces the numbered bitmap, so the old number disappears.
		ImageView lastSelected = (ImageView) findViewById(mCurrentIndex);
		if (lastSelected != null && checkResId()) {
			lastSelected.setImageResource(mBackgroundRes);
		}
		mCurrentIndex = position;
		// A position with no matching child only clears the old item, but mCurrentIndex still
		// takes the new position.
		ImageView selected = (ImageView) findViewById(position);
		if (selected != null && checkResId()) {
			selected.setImageResource(mActiveBackgroundRes);
			drawNumberInImage(selected);
		}

	}

	/**
	 * Takes two ids, so it is a separate overload and not View.setBackgroundResource. It changes
	 * no existing children, so it must be called before initView to show.
	 */
	public void setBackgroundResource(int resId, int selectedResId) {
		mBackgroundRes = resId;
		mActiveBackgroundRes = selectedResId;
	}

	/**
	 * The decoded resource is copied into a mutable ARGB_8888 bitmap because Canvas can draw only
	 * into a mutable bitmap.
	 */
	private void drawNumberInImage(ImageView imageView) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				mActiveBackgroundRes).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor((mNumberColor > 0) ? getResources().getColor(
				mNumberColor) : Color.GREEN);
		paint.setTextSize(mNumberSize);
		paint.setStrokeWidth(12);

		canvas.drawBitmap(bitmap, 0, 0, paint);
		imageView.setImageBitmap(bitmap);

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centres the text vertically. For example, height 40, top -28 and bottom 8 give (40 - 8 +
		// 28) / 2 = 30.
		int baseline = (bitmap.getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("" + (mCurrentIndex + 1), bitmap.getWidth() / 2,
				baseline, paint);

	}
}
