package cn.aldevia.kaichi.ui.module.feedback;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.legendmohe.rappid.ui.BaseActivity;

/**
 * Full-screen pager over the images of a feedback message ("PHOTO_SOURCE_ID" URLs), opened at
 * "PHOTO_SELECT_POSITION". It grows out of the tapped thumbnail (its screen rect in
 * "PHOTO_SELECT_X/Y/W/H_TAG"); a tap closes it.
 */
public class GalleryActivity extends BaseActivity {
    private static final String TAG = "GalleryActivity";
    private static final int ENTER_ANIMATION_MS = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] photos = getIntent().getStringArrayExtra("PHOTO_SOURCE_ID");
        final int count = photos == null ? 0 : photos.length;
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(0xFF000000);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView imageView = new SimpleDraweeView(GalleryActivity.this);
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                imageView.setImageURI(Uri.parse(photos[position]));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("PHOTO_SELECT_POSITION", 0));
        startEnterAnimation(viewPager);
    }

    private void startEnterAnimation(final View view) {
        final int w = getIntent().getIntExtra("PHOTO_SELECT_W_TAG", 0);
        final int h = getIntent().getIntExtra("PHOTO_SELECT_H_TAG", 0);
        if (w <= 0 || h <= 0) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    return;
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                float fromX = getIntent().getIntExtra("PHOTO_SELECT_X_TAG", 0) - location[0];
                float fromY = getIntent().getIntExtra("PHOTO_SELECT_Y_TAG", 0) - location[1];
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(new ScaleAnimation((float) w / view.getWidth(), 1f, (float) h / view.getHeight(), 1f));
                set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
                set.setDuration(ENTER_ANIMATION_MS);
                view.startAnimation(set);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
