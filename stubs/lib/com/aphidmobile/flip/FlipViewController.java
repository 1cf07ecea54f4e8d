/*
 * Stand-in for the aphidmobile FlipViewController: a plain ViewGroup that shows the adapter's
 * view at the selected position, one page at a time filling the group, and shows it again when
 * the adapter's data changes. A vertical fling flips to the next page (fling up) or the previous
 * one (fling down) and calls ViewFlipListener.onViewFlipped; setSelection does not call it.
 */
package com.aphidmobile.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

public class FlipViewController extends ViewGroup {

    public interface ViewFlipListener {
        void onViewFlipped(View view, int position);
    }

    private Adapter mAdapter;
    private int mSelection;
    private View mCurrent;
    private int mCurrentType;
    private ViewFlipListener mListener;
    private final GestureDetector mDetector;
    private final int mTouchSlop;
    private float mDownX, mDownY;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }

        @Override
        public void onInvalidated() {
            showPage();
        }
    };

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                flipTo(velocityY < 0 ? mSelection + 1 : mSelection - 1);
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mSelection = 0;
        removeAllViews();
        mCurrent = null;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        showPage();
    }

    public void setOnViewFlipListener(ViewFlipListener listener) {
        mListener = listener;
    }

    public int getSelectedItemPosition() {
        return mSelection;
    }

    public void setSelection(int position) {
        mSelection = position;
        showPage();
    }

    private void flipTo(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mSelection = position;
        showPage();
        if (mListener != null) {
            mListener.onViewFlipped(mCurrent, mSelection);
        }
    }

    /** Shows the adapter's view for the selected position (reusing the shown one if its type fits). */
    private void showPage() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (count == 0) {
            removeAllViews();
            mCurrent = null;
            return;
        }
        mSelection = Math.max(0, Math.min(mSelection, count - 1));
        int type = mAdapter.getItemViewType(mSelection);
        View convert = mCurrent != null && type == mCurrentType ? mCurrent : null;
        View view = mAdapter.getView(mSelection, convert, this);
        // The new page replaces the old one at once, with no animated turn, unlike the library's
        // FlipViewController, which animates each flip.
        if (view != mCurrent) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mCurrent = view;
        }
        mCurrentType = type;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getSuggestedMinimumWidth();
        int height = getSuggestedMinimumHeight();
        if (mCurrent != null) {
            measureChild(mCurrent, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, mCurrent.getMeasuredWidth());
            height = Math.max(height, mCurrent.getMeasuredHeight());
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mCurrent != null) {
            mCurrent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mCurrent != null) {
            mCurrent.layout(0, 0, r - l, b - t);
        }
    }

    /** Every touch on the group or its page goes through the fling detector. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the touches over from the page once they move mostly vertically. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = Math.abs(ev.getY() - mDownY);
            return dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
