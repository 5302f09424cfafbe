package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the sliding-intro-screen library's DotIndicator: a row of dots, the selected one
 * larger and darker, the change optionally animated. The dot count comes from an XML attribute
 * named numberOfDots when the layout sets one (it must then be declared in attrs.xml), else 3,
 * the page count of both pagers that use it.
 */
public class DotIndicator extends View {
    private static final int DEFAULT_NUMBER_OF_DOTS = 3;
    private static final int SELECTED_COLOR = Color.rgb(80, 80, 80);
    private static final int UNSELECTED_COLOR = Color.rgb(190, 190, 190);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mUnselectedDiameter;
    private final float mSelectedDiameter;
    private final float mSpacing;
    private int mNumberOfItems = DEFAULT_NUMBER_OF_DOTS;
    private int mSelectedItem;
    private int mPreviousItem;
    // 0..1, how far the change from the previous to the selected dot has gone.
    private float mTransition = 1f;
    private ValueAnimator mAnimator;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mUnselectedDiameter = 6 * density;
        mSelectedDiameter = 9 * density;
        mSpacing = 7 * density;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("numberOfDots".equals(attrs.getAttributeName(i))) {
                    mNumberOfItems = Math.max(1, attrs.getAttributeIntValue(i, DEFAULT_NUMBER_OF_DOTS));
                }
            }
        }
    }

    public void setSelectedItem(int index, boolean animate) {
        if (index < 0 || index >= mNumberOfItems) {
            throw new IndexOutOfBoundsException("index " + index + " of " + mNumberOfItems + " dots");
        }
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mPreviousItem = mSelectedItem;
        mSelectedItem = index;
        if (animate && mPreviousItem != index) {
            mAnimator = ValueAnimator.ofFloat(0f, 1f);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTransition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mTransition = 0f;
            mAnimator.start();
        } else {
            mTransition = 1f;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mNumberOfItems * mSelectedDiameter + (mNumberOfItems - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) mSelectedDiameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mNumberOfItems * mSelectedDiameter + (mNumberOfItems - 1) * mSpacing;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + mSelectedDiameter / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mNumberOfItems; i++) {
            float weight = 0f;
            if (i == mSelectedItem) {
                weight = mTransition;
            } else if (i == mPreviousItem) {
                weight = 1f - mTransition;
            }
            float diameter = mUnselectedDiameter + (mSelectedDiameter - mUnselectedDiameter) * weight;
            mPaint.setColor(weight >= 0.5f ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, diameter / 2f, mPaint);
            x += mSelectedDiameter + mSpacing;
        }
    }
}
