package com.android.cd.didiexpress.driver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the header of the section at the top over the list. The adapter decides,
 * for the first visible position, whether the header is gone, shown, or pushed up by the next
 * section's first row; it calls configureHeaderView from its scroll listener.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		/**
		 * The header state for the first visible position: 0 gone, 1 visible, 2 pushed up.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Fills the header for the section of the position.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	/**
	 * Fully opaque.
	 */
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// measureChild reads the header's layout parameters, so they must be set.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// A fading edge would show through the header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves mAdapter null, and configureHeaderView then does nothing.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept so layoutHeader can measure the header again outside onMeasure.
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
		if (mHeaderView != null) {
			measureHeader();
		}
	}

	private void measureHeader() {
		measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
		mHeaderViewWidth = mHeaderView.getMeasuredWidth();
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	/**
	 * Places the header at y. The header has no parent, so new texts set by the adapter are
	 * measured here.
	 */
	private void layoutHeader(int y) {
		// Laying out only on change keeps scroll frames from redoing the header's layout each
		// time.
		boolean remeasure = mHeaderView.isLayoutRequested();
		if (remeasure) {
			measureHeader();
		}
		if (remeasure || mHeaderView.getTop() != y) {
			mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Placed at the top first; configureHeaderView may then move it up.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// An empty list hides the header without asking the adapter.
		int state = getCount() == 0 ? PinnedHeaderAdapter.PINNED_HEADER_GONE
				: mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The last row of the section is at the top: the header moves up with that row's
			// bottom and fades as it goes.
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = MAX_ALPHA;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				if (bottom < mHeaderViewHeight) {
					// Example: header 40 high, row bottom at 30: y = -10, alpha = 255 * 30 / 40 =
					// 191.
					y = bottom - mHeaderViewHeight;
					// Multiplied before dividing so the integer result does not drop to 0.
					alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
				}
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		}
		// Redraw so dispatchDraw reflects the new state.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so it covers the top of the list.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
