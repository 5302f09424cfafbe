/*
 * Shows a device's history in a three-page pager (simulation, chart, record) with a dot indicator
 * that follows the selected page. On the share button it renders all three pages, a logo and a
 * footer into one PNG in the cache directory, then starts the share activity with that file's
 * path. The device arrives as a serialized argument from newInstance and is read in onCreate,
 * before onCreateView builds the adapter whose pages receive it. Views are bound in onCreateView
 * and released in onDestroyView through the ButterKnife unbinder.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.module.device.AFDeviceHistoryChartFragment;
import cn.aldevia.kaichi.ui.module.device.DeviceHistoryShareActivity;

import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.UnswipableViewPager;
import com.legendmohe.rappid.util.ImageUtil;
import com.legendmohe.rappid.util.UIUtil;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

import java.io.File;
import java.io.IOException;

public class CapHistoryFragment extends BaseFragment {
    @BindView(R.id.device_history_viewpager)
    UnswipableViewPager mDeviceHistoryViewpager;
    @BindView(R.id.dot_indicator)
    DotIndicator mDotIndicator;
    @BindView(R.id.main_content)
    CoordinatorLayout mMainContent;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private Unbinder unbinder;
    private CapDevice mDevice;

    /**
     * The device is stored under "EXTRA_DATA", and onCreate casts it back to CapDevice, so the
     * passed Device must really be a CapDevice.
     */
    public static CapHistoryFragment newInstance(Device device) {
        CapHistoryFragment fragment = new CapHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDevice stays null when no arguments were set.
        if (getArguments() != null) {
            mDevice = (CapDevice) getArguments().getSerializable("EXTRA_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_cap_history, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // The child fragment manager makes the page fragments children of this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mDeviceHistoryViewpager.setAdapter(mSectionsPagerAdapter);
        mDeviceHistoryViewpager.addOnPageChangeListener(mOnPageChangeListener);
        // With three pages, a limit of 2 keeps both other pages retained from whichever page is
        // selected, so sharing can reach all three page fragments.
        mDeviceHistoryViewpager.setOffscreenPageLimit(2);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, which always precedes onDestroyView for a
        // created view.
        unbinder.unbind();
    }

    @OnClick(R.id.share_button)
    public void onShareButtonClick() {
        // The path is null when writing the image failed, and it is passed on to the activity
        // unchanged.
        String contentPath = generateShareContentFilePath();
        Bundle data = new Bundle();
        data.putString("EXTRA_DATA", contentPath);
        startActivity(DeviceHistoryShareActivity.class, data);
    }

    private String generateShareContentFilePath() {
        View historyProviderView;
        // The product id is compared case-insensitively to pick which chart fragment type page 1
        // is read as.
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
            AFDeviceHistoryChartFragment afDeviceHistoryChartFragment = (AFDeviceHistoryChartFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 1);
            historyProviderView = afDeviceHistoryChartFragment.getBitmapProviderView();
        } else {
            CapHistoryChartFragment capHistoryChartFragment = (CapHistoryChartFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 1);
            historyProviderView = capHistoryChartFragment.getBitmapProviderView();
        }
        // The indices match getItem: 0 simulation, 1 chart, 2 record. instantiateItem reuses the
        // fragment the manager already holds for a position, or creates one through getItem.
        CapHistoryRecordFragment capHistoryRecordFragment = (CapHistoryRecordFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 2);
        CapHistorySimulationFragment capHistorySimulationFragment = (CapHistorySimulationFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 0);

        // measure views
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMainContent.getWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMainContent.getHeight(), View.MeasureSpec.AT_MOST);
        UIUtil.renderIfNeeded(historyProviderView, widthMeasureSpec, heightMeasureSpec);
        UIUtil.renderIfNeeded(capHistoryRecordFragment.getBitmapProviderView(), widthMeasureSpec, heightMeasureSpec);
        UIUtil.renderIfNeeded(capHistorySimulationFragment.getBitmapProviderView(), widthMeasureSpec, heightMeasureSpec);

        // get bitmaps
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_karcher_logo);
        Bitmap bottom = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_device_history_share_bottom);
        Bitmap historyBitmap = UIUtil.bitmapForView(historyProviderView);
        Bitmap recordBitmap = UIUtil.bitmapForView(capHistoryRecordFragment.getBitmapProviderView());
        Bitmap simulationBitmap = UIUtil.bitmapForView(capHistorySimulationFragment.getBitmapProviderView());

        // draw bitmaps
        int paddingMiddle = 30;
        // The canvas width follows the chart bitmap. The chart and record are drawn at x=0, while
        // the logo and simulation are centered.
        int w = historyBitmap.getWidth();
        // The total height reserves the half-logo margin above the logo and paddingMiddle below
        // the simulation.
        int h = logo.getHeight() + logo.getHeight() / 2 + historyBitmap.getHeight() + recordBitmap.getHeight() + simulationBitmap.getHeight() + bottom.getHeight() + paddingMiddle;
        Paint paint = new Paint();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.windowBackground));
        int startPoint = 0;
        // Worked example: a logo 80 high is drawn at y=40 and startPoint moves to 120. A
        // simulation 300 high then sits at 120, and the chart starts at 450 after the 30-pixel
        // gap.
        canvas.drawBitmap(logo, (w - logo.getWidth()) / 2, startPoint + logo.getHeight() / 2, paint);
        startPoint += logo.getHeight() + logo.getHeight() / 2;
        canvas.drawBitmap(simulationBitmap, (w - simulationBitmap.getWidth()) / 2, startPoint, paint);
        startPoint += simulationBitmap.getHeight() + paddingMiddle;
        canvas.drawBitmap(historyBitmap, 0, startPoint, paint);
        startPoint += historyBitmap.getHeight();
        canvas.drawBitmap(recordBitmap, 0, startPoint, paint);
        startPoint += recordBitmap.getHeight();
        // The null source rect plus a destination spanning the full width w stretches the footer
        // horizontally to the canvas while keeping its own height.
        canvas.drawBitmap(bottom, null, new Rect(0, startPoint, w, startPoint + bottom.getHeight()), paint);
        // startPoint now equals h, so the drawn pieces fill the canvas exactly.
        startPoint += bottom.getHeight();

        // save to file
        try {
            File outputDir = getContext().getCacheDir(); // context being the Activity pointer
            // createTempFile picks a unique name in the cache directory, so repeated shares do not
            // overwrite earlier files.
            File outputFile = File.createTempFile("device_history_share_", ".png", outputDir);
            ImageUtil.saveBitmapToFile(bmp, outputFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // All six bitmaps are recycled whether saving succeeded or failed; afterwards only the
            // saved file carries the image.
            bmp.recycle();
            logo.recycle();
            historyBitmap.recycle();
            recordBitmap.recycle();
            simulationBitmap.recycle();
            bottom.recycle();
        }

        // This line is reached only after an IOException.
        return null;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 would leave fragment null; getCount returns 3, so the pager
            // asks only for 0 to 2.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CapHistorySimulationFragment.newInstance(mDevice);
                    break;
                case 1:
                    fragment = CapHistoryChartFragment.newInstance(mDevice);
                    break;
                case 2:
                    fragment = CapHistoryRecordFragment.newInstance(mDevice);
                    break;
            }
            // each page fragment also listens for page changes
            mDeviceHistoryViewpager.addOnPageChangeListener((ViewPager.OnPageChangeListener) fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are shown; the dot indicator marks the position instead.
            return null;
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only selection matters here: it keeps the dot indicator in step with the pager, and
            // the scroll callbacks stay empty.
            mDotIndicator.setSelectedItem(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
