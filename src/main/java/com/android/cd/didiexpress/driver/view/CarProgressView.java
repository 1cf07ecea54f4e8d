/*
 * Draws a trip-progress strip. It fills a background colour chosen by Status, draws an arrow
 * bitmap with an end marker and a car bitmap that moves along the arrow and grows as progress
 * rises, and adds a status label above and the distance below. Progress is (total − current) /
 * total, so it is 0 when current equals total and 1 when current is 0. While preparing, progress
 * is held at 0 and a fixed placeholder string replaces the distance. Values come first from XML
 * attributes in init; after that, the setters recompute mProgress, remeasure the distance text and
 * call invalidate so that onDraw repaints.
 */
package com.android.cd.didiexpress.driver.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.android.cd.didiexpress.driver.DidiApplication;
import com.android.cd.didiexpress.driver.R;

public class CarProgressView extends View {

	/**
	 * The text to draw
	 */
	private String mAccept;
	private String mSending;
	private String mMiles;

	/**
	 * mStatus selects the onDraw branch: both draw the same arrow, end marker and car, and differ
	 * in background colour and label, and only SENDING also draws the start marker.
	 */
	private Status mStatus;

	/**
	 * mCurrent is the number printed with the mMiles suffix, and mTotal is its reference maximum;
	 * every setter raises mTotal to mCurrent when it is smaller, so after a setter runs the
	 * progress cannot go negative.
	 */
	private float mCurrent, mTotal;

	private int mBackgroudAccpet;
	private int mBackgroundSending;

	private boolean mPreparing;

	/**
	 * mScale holds the value from DidiApplication.getScale(); onDraw applies it only when it is
	 * below 1, so the drawing can shrink but is never enlarged.
	 */
	private float mScale;

	private TextPaint mTextPaint;
	private TextPaint mMilesPaint;
	private TextPaint mMilesFloatPaint;

	private Bitmap mStart;
	private Bitmap mEnd;
	private Bitmap mArrow;
	private Bitmap mCar;
	private Matrix mMatrix = new Matrix();

	private int mTextColor;
	private float mStatusTextWidth;
	private float mStatusSize;
	private float mMilesSize;
	private float mMilesFloatSize;
	private float mMilesFloatTextWidth;
	private float mTextPadding;

	/**
	 * mStatusTextHeight is the status paint's fm.bottom, the extent below the baseline, and onDraw
	 * uses it as the gap between the label baseline and the top of the arrow.
	 */
	private float mStatusTextHeight;

	/**
	 * mProgress is a fraction in [0, 1] whenever total > 0 and current ≤ total; for example, total
	 * 10 and current 2.5 give (10 − 2.5) / 10 = 0.75.
	 */
	private float mProgress;

	public enum Status {
		ACCEPT, SENDING
	};

	public CarProgressView(Context context) {
		super(context);
		init(null, 0);
	}

	public CarProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CarProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes: current, total, status, preparing
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CarProgressView, defStyle, 0);

		mScale = DidiApplication.getScale();

		mCurrent = a.getFloat(R.styleable.CarProgressView_carMiles, 0);
		mTotal = a.getFloat(R.styleable.CarProgressView_carTotalMiles, 0);
		// The integer attribute indexes Status.values(), so 0 gives ACCEPT and 1 gives SENDING;
		// any other value throws ArrayIndexOutOfBoundsException.
		mStatus = Status.values()[a.getInt(R.styleable.CarProgressView_carStatus, 0)];
		// Preparing defaults to true, so a view declared without attributes starts by showing the
		// placeholder rather than a number.
		mPreparing = a.getBoolean(R.styleable.CarProgressView_carPreparing, true);

		// With both attributes at their default of 0, this float division gives NaN rather than
		// throwing; the preparing check just below replaces it with 0 only when mPreparing is
		// true.
		mProgress = (mTotal - mCurrent) / mTotal;

		if (mPreparing) {
			mProgress = 0;
		}
		// Every attribute has been read by this point, and the TypedArray must not be used after
		// recycle.
		a.recycle();

		Resources res = getResources();

		mBackgroudAccpet = res.getColor(R.color.color_car_progress_accept);
		mBackgroundSending = res.getColor(R.color.color_car_progress_sending);
		mTextColor = res.getColor(R.color.color_car_progress_text);

		mMilesSize = res.getDimensionPixelSize(R.dimen.car_progress_miles_size);
		mMilesFloatSize = res
				.getDimensionPixelSize(R.dimen.car_progress_miles_float_size);
		mStatusSize = res
				.getDimensionPixelSize(R.dimen.car_progress_status_size);

		mAccept = res.getString(R.string.car_progress_accept);
		mSending = res.getString(R.string.car_progress_sending);
		mMiles = res.getString(R.string.car_progress_miles);
		mTextPadding = res
				.getDimensionPixelSize(R.dimen.car_progress_text_padding);

		// Set up a default TextPaint object
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);

		mMilesPaint = new TextPaint();
		mMilesPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mMilesPaint.setTextAlign(Paint.Align.LEFT);

		mMilesFloatPaint = new TextPaint();
		mMilesFloatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mMilesFloatPaint.setTextAlign(Paint.Align.LEFT);

		// Update TextPaint and text measurements from attributes
		invalidateTextPaintAndMeasurements();

		// The bitmaps are decoded once here; onMeasure and onDraw read their sizes, so init has to
		// finish before the first measure or draw, which each constructor ensures.
		mStart = BitmapFactory.decodeResource(getResources(), R.drawable.start);
		mEnd = BitmapFactory.decodeResource(getResources(), R.drawable.end);
		mArrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		mCar = BitmapFactory.decodeResource(getResources(), R.drawable.car);
	}

	private void invalidateTextPaintAndMeasurements() {
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mStatusSize);
		// Only the mAccept width is measured, and onDraw uses it to right-align both the accept
		// and the sending labels.
		mStatusTextWidth = mTextPaint.measureText(mAccept);

		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		mStatusTextHeight = fm.bottom;

		mMilesPaint.setColor(mTextColor);
		mMilesPaint.setTextSize(mMilesSize);

		mMilesFloatPaint.setColor(mTextColor);
		mMilesFloatPaint.setTextSize(mMilesFloatSize);
		// The width of mCurrent formatted to one decimal (12.34 gives "12.3") places the mMiles
		// suffix right after the number, so it must be remeasured whenever mCurrent changes.
		mMilesFloatTextWidth = mMilesFloatPaint.measureText(String.format(
				"%.1f", mCurrent));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();

		int contentWidth = getWidth() - paddingLeft - paddingRight;

		int arrowWidth = mArrow.getWidth();
		int arrowHeight = mArrow.getHeight();

		// scale is the arrow's height-to-width ratio; it is the car's size at progress 0, growing
		// to 1 at progress 1 through currentScale = scale + (1 − scale) × p, so a 200×50 arrow at
		// p = 0.5 gives 0.25 + 0.75 × 0.5 = 0.625.
		float scale = arrowHeight * 1.0f / arrowWidth;

		float p = mProgress;

		if (mScale < 1) {
			canvas.scale(mScale, mScale);
		}
		// Everything is shifted down by mTextPadding, so the label drawn with its baseline at
		// paddingTop sits that much lower and the arrow top ends up at paddingTop +
		// mStatusTextHeight + 2 × mTextPadding.
		canvas.translate(0, mTextPadding);

		switch (mStatus) {
		case SENDING:
			canvas.drawColor(mBackgroundSending);
			float currentScale = scale + (1 - scale) * p;
			// Both operands are int, so the centring uses integer division: a content width of 301
			// and an arrow width of 200 give initX = 50.
			float initX = (contentWidth - arrowWidth) / 2;
			// mEnd.getWidth() / 3 is integer division and is then scaled; for example, initX 50,
			// arrow width 200, p 0.5, end width 30 and scale 0.625 give 50 + 100 − 10 × 0.625 =
			// 143.75.
			float currentX = initX + arrowWidth * p - mEnd.getWidth() / 3
					* currentScale;
			// currentY falls by arrowHeight × p from the arrow top, so the car runs diagonally
			// from the arrow's top-left toward its bottom-right.
			float currentY = paddingTop + mStatusTextHeight + mTextPadding
					+ arrowHeight * p;

			canvas.drawBitmap(mArrow, initX, paddingTop + mStatusTextHeight
					+ mTextPadding, null);

			// The start marker uses the car's initial scale, with its bottom edge on the arrow top
			// and a third of its scaled width to the left of initX.
			mMatrix.reset();
			mMatrix.postScale(scale, scale);
			mMatrix.postTranslate(initX - mStart.getWidth() * scale / 3,
					paddingTop + mStatusTextHeight + mTextPadding
							- mStart.getHeight() * scale);
			canvas.drawBitmap(mStart, mMatrix, null);

			// The end marker's bottom edge lines up with the arrow's bottom, and its left edge
			// sits a third of its width before the arrow's right end.
			canvas.drawBitmap(mEnd,
					initX + arrowWidth - mEnd.getWidth() / 3, paddingTop
							+ mStatusTextHeight + mTextPadding + arrowHeight
							- mEnd.getHeight(), null);
			
			
			mMatrix.reset();
			mMatrix.postScale(currentScale,
					currentScale);
			// The car's bottom edge is placed on currentY, so it is lifted by its own scaled
			// height.
			mMatrix.postTranslate(currentX,
					currentY - mCar.getHeight() * currentScale);
			canvas.drawBitmap(mCar, mMatrix, null);
			// The label's right edge lands at the arrow's end plus half the end marker's width,
			// with its baseline at paddingTop.
			canvas.drawText(
					mSending,
					initX + arrowWidth - mStatusTextWidth + mEnd.getWidth() / 2,
					paddingTop, mTextPaint);
			if (mPreparing) {
				canvas.drawText("距离计算中",
						initX,
						paddingTop + mStatusTextHeight + mTextPadding
								+ arrowHeight, mMilesFloatPaint);
			} else {
				// The distance is formatted to one decimal and drawn at the arrow's bottom,
				// followed by the mMiles suffix at the measured width.
				canvas.drawText(
						String.format("%.1f", mCurrent),
						initX,
						paddingTop + mStatusTextHeight + mTextPadding
								+ arrowHeight, mMilesFloatPaint);
				canvas.drawText(
						mMiles,
						initX + mMilesFloatTextWidth,
						paddingTop + mStatusTextHeight + mTextPadding
								+ arrowHeight, mMilesPaint);
			}
			break;
		// This branch repeats the SENDING geometry without the start marker, so any change to
		// positioning must be made in both branches.
		case ACCEPT:
			canvas.drawColor(mBackgroudAccpet);
			currentScale = scale + (1 - scale) * p;
			initX = (contentWidth - arrowWidth) / 2;
			currentX = initX + arrowWidth * p - mEnd.getWidth() / 3
					* currentScale;
			currentY = paddingTop + mStatusTextHeight + mTextPadding
					+ arrowHeight * p;

			canvas.drawBitmap(mArrow, initX, paddingTop + mStatusTextHeight
					+ mTextPadding, null);
			canvas.drawBitmap(mEnd, initX + arrowWidth - mEnd.getWidth() / 3,
					paddingTop + mStatusTextHeight + mTextPadding + arrowHeight
							- mEnd.getHeight(), null);
			mMatrix.reset();
			mMatrix.postScale(currentScale,
					currentScale);
			mMatrix.postTranslate(currentX,
					currentY - mCar.getHeight() * currentScale);
			canvas.drawBitmap(mCar, mMatrix, null);
			canvas.drawText(
					mAccept,
					initX + arrowWidth - mStatusTextWidth + mEnd.getWidth() / 2,
					paddingTop, mTextPaint);
			if (mPreparing) {
				canvas.drawText("距离计算中",
						initX,
						paddingTop + mStatusTextHeight + mTextPadding
								+ arrowHeight, mMilesFloatPaint);
			} else {
				canvas.drawText(
						String.format("%.1f", mCurrent),
						initX,
						paddingTop + mStatusTextHeight + mTextPadding
								+ arrowHeight, mMilesFloatPaint);
				canvas.drawText(
						mMiles,
						initX + mMilesFloatTextWidth,
						paddingTop + mStatusTextHeight + mTextPadding
								+ arrowHeight, mMilesPaint);
			}
			break;
		}
	}

	/**
	 * Outside preparing, this recomputes progress and remeasures the number; for example, total 10
	 * with setCurrent(12) first raises total to 12, giving progress 0.
	 */
	public void setCurrent(float current) {
		mCurrent = current;
		if (mCurrent > mTotal) {
			mTotal = mCurrent;
		}
		if (mPreparing) {
			mProgress = 0;
		} else {
			mProgress = (mTotal - mCurrent) / mTotal;
			invalidateTextPaintAndMeasurements();
		}

		invalidate();
	}

	/**
	 * Setting a total below mCurrent raises it back to mCurrent, so the resulting total is never
	 * below the current value.
	 */
	public void setTotal(float total) {
		mTotal = total;
		if (mCurrent > mTotal) {
			mTotal = mCurrent;
		}
		if (mPreparing) {
			mProgress = 0;
		} else {
			mProgress = (mTotal - mCurrent) / mTotal;
			invalidateTextPaintAndMeasurements();
		}
		invalidateTextPaintAndMeasurements();
		invalidate();
	}

	/**
	 * Both values are assigned before the clamp, so the result does not depend on which was
	 * larger; current 5 and total 20 give progress 0.75.
	 */
	public void setCurrentAndTotal(float current, float total) {
		mCurrent = current;
		mTotal = total;

		if (mCurrent > mTotal) {
			mTotal = mCurrent;
		}
		if (mPreparing) {
			mProgress = 0;
		} else {
			mProgress = (mTotal - mCurrent) / mTotal;
			invalidateTextPaintAndMeasurements();
		}

		invalidate();
	}

	public float getTotal() {
		return mTotal;
	}

	public float getCurrent() {
		return mCurrent;
	}

	/**
	 * This does not call invalidate, so a new status appears only on the next redraw.
	 */
	public void setStatus(Status status) {
		mStatus = status;
	}

	/**
	 * Leaving preparing mode computes progress from the stored values, which gives NaN if the
	 * total is still 0, and remeasures the number that now replaces the placeholder.
	 */
	public void setPreparing(boolean preparing) {
		mPreparing = preparing;
		if (mPreparing) {
			mProgress = 0;
		} else {
			mProgress = (mTotal - mCurrent) / mTotal;
			invalidateTextPaintAndMeasurements();
		}

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);

		// In AT_MOST and EXACTLY modes, the width is raised to at least the padding plus the end
		// and arrow widths, even beyond an exact spec; in UNSPECIFIED mode, the spec size is kept.
		if (measureWidthMode == MeasureSpec.AT_MOST
				|| measureWidthMode == MeasureSpec.EXACTLY) {
			int altLeastWidht = getPaddingLeft() + getPaddingRight()
					+ mEnd.getWidth() + mArrow.getWidth();
			if (altLeastWidht > measureWidth) {
				measureWidth = altLeastWidht;
			}
		}

		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		if (measureHeightMode == MeasureSpec.AT_MOST
				|| measureHeightMode == MeasureSpec.EXACTLY) {
			// In AT_MOST and EXACTLY modes, the height is replaced by this sum whether it is
			// larger or smaller; for example, zero padding, text padding 8, text height 6 and end
			// height 40 give 62.
			int altLeastHeight = (int) (getPaddingBottom() + getPaddingTop()
					+ mTextPadding + mTextPadding + mStatusTextHeight + mEnd
					.getHeight());
			measureHeight = altLeastHeight;
		}

		setMeasuredDimension(measureWidth, measureHeight);
	}

}
