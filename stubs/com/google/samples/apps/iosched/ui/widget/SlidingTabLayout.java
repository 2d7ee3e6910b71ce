/*
 * Stand-in for the SlidingTabLayout of Google's sample code, which no registry serves: a tab strip
 * whose titles come from the pager adapter's getPageTitle. A tap selects that page, and the
 * indicator under the selected tab follows the pager in the colour the TabColorizer gives.
 */
package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final TabStrip mStrip;
	private ViewPager mViewPager;
	private boolean mDistributeEvenly;
	private TabColorizer mColorizer;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mStrip = new TabStrip(context);
		addView(mStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		mColorizer = colorizer;
		mStrip.invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mStrip.move(position, positionOffset);
			}
		});
		viewPager.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				populateTabs();
			}
		});
		populateTabs();
	}

	void populateTabs() {
		mStrip.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(padding, padding, padding, padding);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mStrip.addView(tab, mDistributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		mStrip.move(mViewPager.getCurrentItem(), 0);
	}

	/** The row of tabs, with the indicator drawn under the selected one. */
	class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private final int mThickness;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			mThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		}

		void move(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(mPosition);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(mPosition + 1);
			if (next != null && mOffset > 0) {
				left += (next.getLeft() - left) * mOffset;
				right += (next.getRight() - right) * mOffset;
			}
			mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mPosition) : Color.WHITE);
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}
}
