package com.legendmohe.rappid.ui;

import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the rappid swipe behavior: dragging the swipe view sideways reveals the
 * background view behind it; on release the swipe view settles open (clamped) or closed. A tap
 * closes an open row, or reports a click on a closed one.
 */
public class SwipeViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int SWIPE_DIRECTION_START_TO_END = 0;
    public static final int SWIPE_DIRECTION_END_TO_START = 1;
    public static final int SWIPE_DIRECTION_ANY = 2;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    private static final long SETTLE_DURATION = 200;

    public enum ClampState {
        NORMAL, LEFT_CLAMPED, RIGHT_CLAMPED
    }

    public interface OnStateChangedListener {
        void onDragStateChanged(int state);

        void onClampStateChanged(View sender, ClampState state);

        void onItemClicked();
    }

    private final View mBgView;
    private final View mSwipeView;
    private float mSensitivity = 10;
    private int mSwipeDirection = SWIPE_DIRECTION_ANY;
    private boolean mEnabled = true;
    private OnStateChangedListener mListener;
    private ClampState mClampState = ClampState.NORMAL;

    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeViewBehavior(View bgView, View swipeView) {
        mBgView = bgView;
        mSwipeView = swipeView;
    }

    public void setSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
    }

    public void setSwipeDirection(int swipeDirection) {
        mSwipeDirection = swipeDirection;
    }

    public void setListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    public void enable(boolean enable) {
        mEnabled = enable;
    }

    public ClampState getClampState() {
        return mClampState;
    }

    /**
     * Moves the swipe view to the position of the state (null counts as NORMAL).
     */
    public void setClampState(ClampState state) {
        if (state == null) {
            state = ClampState.NORMAL;
        }
        settleTo(state);
    }

    private float translationFor(ClampState state) {
        switch (state) {
            case RIGHT_CLAMPED:
                return -mBgView.getWidth();
            case LEFT_CLAMPED:
                return mBgView.getWidth();
            default:
                return 0;
        }
    }

    private void settleTo(final ClampState state) {
        notifyDragState(STATE_SETTLING);
        mSwipeView.animate().cancel();
        mSwipeView.animate().translationX(translationFor(state)).setDuration(SETTLE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        notifyDragState(STATE_IDLE);
                    }
                }).start();
        if (state != mClampState) {
            mClampState = state;
            if (mListener != null) {
                mListener.onClampStateChanged(mSwipeView, state);
            }
        }
    }

    private void notifyDragState(int state) {
        if (mListener != null) {
            mListener.onDragStateChanged(state);
        }
    }

    private float clampTranslation(float translation) {
        float width = mBgView.getWidth();
        float min = mSwipeDirection == SWIPE_DIRECTION_START_TO_END ? 0 : -width;
        float max = mSwipeDirection == SWIPE_DIRECTION_END_TO_START ? 0 : width;
        return Math.max(min, Math.min(max, translation));
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (!mEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartTranslation = mSwipeView.getTranslationX();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mSensitivity && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    parent.requestDisallowInterceptTouchEvent(true);
                    notifyDragState(STATE_DRAGGING);
                }
                if (mDragging) {
                    mSwipeView.setTranslationX(clampTranslation(mStartTranslation + dx));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    float translation = mSwipeView.getTranslationX();
                    float half = mBgView.getWidth() / 2f;
                    if (translation < 0 && translation <= -half) {
                        settleTo(ClampState.RIGHT_CLAMPED);
                    } else if (translation >= half && translation > 0) {
                        settleTo(ClampState.LEFT_CLAMPED);
                    } else {
                        settleTo(ClampState.NORMAL);
                    }
                } else if (mClampState != ClampState.NORMAL) {
                    settleTo(ClampState.NORMAL);
                } else if (mListener != null) {
                    mListener.onItemClicked();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    settleTo(mClampState);
                }
                mDragging = false;
                return true;
            default:
                return false;
        }
    }
}
