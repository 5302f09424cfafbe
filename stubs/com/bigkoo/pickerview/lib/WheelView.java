/*
 * A single float, mPosition, holds the scroll state: a drag shifts it by the pixels moved divided
 * by the item height, scrollTo animates it to a whole item, and onDraw lays out the items from it.
 * normalize maps any index into the adapter's range, wrapping when cyclic (index -1 of 5 items
 * gives 4) and clamping otherwise; drawing and getCurrentItem both go through it. The selected
 * item is reported only from onSettled, at the end of an animation, and only when it differs from
 * mSelectedItem.
 */
package com.bigkoo.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.WheelViewListener;

/**
 * Stand-in for the picker library's WheelView: a vertical wheel that draws the current item
 * between two divider lines with its neighbours above and below. Dragging scrolls it, a fling
 * or a tap on a neighbour moves to another item, and it always settles on a whole item; the
 * listener hears the scroll state and the item it settles on.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 7;
    private static final int CENTER_TEXT_COLOR = Color.rgb(49, 49, 49);
    private static final int OUTER_TEXT_COLOR = Color.rgb(175, 175, 175);
    private static final int DIVIDER_COLOR = Color.rgb(213, 213, 213);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;
    private final float mItemHeight;
    private final int mTouchSlop;

    private WheelAdapter<?> mAdapter;
    private WheelViewListener mListener;
    private boolean mCyclic = true;
    // Scroll position in items; a whole number when the wheel rests.
    private float mPosition;
    private int mSelectedItem;
    private ValueAnimator mAnimator;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mItemHeight = mTextSize * 2.2f;
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextSize(mTextSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        mAdapter = adapter;
        setPosition(normalize(Math.round(mPosition)));
        mSelectedItem = getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        stopAnimation();
        setPosition(currentItem);
        mSelectedItem = getCurrentItem();
    }

    public int getCurrentItem() {
        return normalize(Math.round(mPosition));
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        setPosition(getCurrentItem());
    }

    public void setWheelViewListener(WheelViewListener listener) {
        mListener = listener;
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = getCount();
        if (count == 0) {
            return index;
        }
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private void setPosition(float position) {
        int count = getCount();
        if (!mCyclic && count > 0) {
            position = Math.max(0f, Math.min(position, count - 1));
        }
        mPosition = position;
        invalidate();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /** Scrolls to a whole item, then reports the settled item. */
    private void scrollTo(float target) {
        stopAnimation();
        int count = getCount();
        float end = Math.round(target);
        if (!mCyclic && count > 0) {
            end = Math.max(0, Math.min(end, count - 1));
        }
        long duration = (long) Math.min(600, 120 + Math.abs(end - mPosition) * 60);
        mAnimator = ValueAnimator.ofFloat(mPosition, end);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPosition((Float) animation.getAnimatedValue());
            }
        });
        final float settled = end;
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                setPosition(settled);
                onSettled();
            }
        });
        mAnimator.start();
    }

    private void onSettled() {
        // Keeps the position small on a cyclic wheel.
        mPosition = getCurrentItem();
        if (mListener != null) {
            mListener.onItemScrollStateChanged(this, true);
        }
        int item = getCurrentItem();
        if (item != mSelectedItem && getCount() > 0) {
            mSelectedItem = item;
            if (mListener != null) {
                mListener.onItemSelected(this, item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean wasScrolling = mAnimator != null;
                stopAnimation();
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = wasScrolling;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    if (mListener != null) {
                        mListener.onItemScrollStateChanged(this, false);
                    }
                }
                if (mDragging) {
                    setPosition(mPosition - (event.getY() - mLastY) / mItemHeight);
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float itemsPerSecond = mVelocityTracker.getYVelocity() / mItemHeight;
                    scrollTo(mPosition - itemsPerSecond * 0.3f);
                } else {
                    // A tap on a neighbour moves it into the middle.
                    int offset = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                    if (offset != 0 && mListener != null) {
                        mListener.onItemScrollStateChanged(this, false);
                    }
                    scrollTo(Math.round(mPosition) + offset);
                }
                releaseVelocityTracker();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollTo(mPosition);
                releaseVelocityTracker();
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0f;
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        for (int i = 0; i < getCount(); i++) {
            widest = Math.max(widest, mPaint.measureText(String.valueOf(mAdapter.getItem(i))));
        }
        int width = (int) (widest + mTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        mPaint.setColor(DIVIDER_COLOR);
        mPaint.setStrokeWidth(1f);
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);

        int count = getCount();
        if (count == 0) {
            return;
        }
        int first = (int) Math.floor(mPosition) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(mPosition) + VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        for (int i = first; i <= last; i++) {
            if (!mCyclic && (i < 0 || i >= count)) {
                continue;
            }
            float distance = i - mPosition;
            float y = centerY + distance * mItemHeight;
            boolean center = Math.abs(distance) < 0.5f;
            mPaint.setTypeface(center ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            mPaint.setColor(center ? CENTER_TEXT_COLOR : OUTER_TEXT_COLOR);
            // Items fade out towards the top and bottom edges.
            float fade = Math.max(0f, 1f - Math.abs(distance) / (VISIBLE_ITEMS / 2f + 1f));
            mPaint.setAlpha((int) (255 * (center ? 1f : fade)));
            canvas.drawText(String.valueOf(mAdapter.getItem(normalize(i))), centerX, y + baseline, mPaint);
        }
        mPaint.setAlpha(255);
    }
}
