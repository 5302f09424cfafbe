/*
 * Draws a bitmap arrow that repeatedly slides sideways, shrinks, and fades in and out. init
 * decodes the bitmap and builds two endlessly repeating two-second animators that run together.
 * One moves and shrinks the destination rectangle, the other sets the paint alpha, and each update
 * requests a redraw. The set starts only from onSizeChanged, once the rectangles exist, and stops
 * when the view leaves its window. onDraw paints the bitmap into the current rectangle with the
 * current alpha.
 */
package cn.aldevia.kaichi.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.List;

import cn.aldevia.kaichi.R;

/**
 *  下拉箭头
 */
public class DownArrowView extends View {
    Paint mPaint;
    private Rect mBitmapRect;
    private Rect mOrginalRect;
    private Rect mDestRect;
    Bitmap mTargetBitmap;
    private int mAlpha;
    AnimatorSet mAnimatorSet;
    private int mScale;
    public DownArrowView(Context context) {
        super(context);
        init();
    }
    public DownArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public DownArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        mTargetBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_down_menu_arrow);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mBitmapRect = new Rect(0,0,mTargetBitmap.getWidth()-1,mTargetBitmap.getHeight()-1);
        initAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mOrginalRect = new Rect(0,0,w,h);
        mDestRect = new Rect(mOrginalRect);
        // A tenth of the width, truncated: w = 100 gives 10, the most each edge moves inward by
        // the end of a cycle.
        mScale = (int) (w*(1-0.9f));
        // Starting here ensures mOrginalRect and mDestRect exist before the update listeners use
        // them; each later size change calls start again.
        if (mAnimatorSet!=null){
            mAnimatorSet.start();
        }
    }

    private void initAnimation() {
        int duration = 2000;
        int len = 100;
        mAnimatorSet = new AnimatorSet();
        ValueAnimator scaleAnimator = new ValueAnimator();
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(duration);
        scaleAnimator.setIntValues(0, len);
        scaleAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // pos runs from 0 to 100 pixels while scale grows to mScale. With w = h = 100 at
                // half the cycle, pos = 50 and scale = 5, so the destination is (55, 5, 145, 95).
                // That is the rectangle shifted right by 50 and shrunk by 5 on each side.
                int pos = (int)animation.getAnimatedValue();
                int scale = (int) (animation.getAnimatedFraction()*mScale);
                mDestRect.set(mOrginalRect.left+pos+scale,mOrginalRect.top+scale,mOrginalRect.right+pos-scale,mOrginalRect.bottom-scale);
                invalidate();
            }
        });

        ValueAnimator alphaAnimator = new ValueAnimator();
        alphaAnimator.setInterpolator(new DownArrowInterpolator());
        alphaAnimator.setDuration(duration);
        alphaAnimator.setFloatValues(0f, 1f);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The interpolated value lies between 0 and 1, so alpha spans 0 to 255. At 10% of
                // the cycle the value is 0.5, giving 127.
                int alpha = (int)((float)animation.getAnimatedValue()*255);
                mAlpha = alpha;
                invalidate();
            }
        });
        mAnimatorSet.playTogether(scaleAnimator,alphaAnimator);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * Cancels the set and each child animator. With the repeat count set to 0, a later start from
     * onSizeChanged runs each animator once instead of looping. The cast holds because only
     * ValueAnimators are added to the set.
     */
    private void stopAnimation(){
        if (mAnimatorSet!=null){
            mAnimatorSet.cancel();
            List<Animator> animators = mAnimatorSet.getChildAnimations();
            for (Animator animator:animators) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                valueAnimator.setRepeatCount(0);
                valueAnimator.cancel();
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mTargetBitmap,mBitmapRect,mDestRect,mPaint);
    }
}
