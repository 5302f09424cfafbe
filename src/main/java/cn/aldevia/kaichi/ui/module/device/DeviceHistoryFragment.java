/*
 * Shows a device's history on three pager pages, a simulation, a chart and a record, with a dot
 * indicator that follows the selected page. Sharing renders all three pages into one tall PNG in
 * the cache directory and opens the share activity with that file's path. The device arrives
 * serialized in the arguments through newInstance and is read in onCreate. The pager adapter
 * builds each page from it and picks the chart page class by product id. onCreate must therefore
 * run before the adapter asks for pages.
 */
package cn.aldevia.kaichi.ui.module.device;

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
import cn.aldevia.kaichi.model.AirFilterDevice;

import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.UnswipableViewPager;
import com.legendmohe.rappid.util.ImageUtil;
import com.legendmohe.rappid.util.UIUtil;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;

import java.io.File;
import java.io.IOException;

public class DeviceHistoryFragment extends BaseFragment {
    /**
     * The same key carries the device into this fragment and the image path into the share
     * activity.
     */
    private static final String ARG_DATA = "EXTRA_DATA";

    @BindView(R.id.device_history_viewpager)
    UnswipableViewPager mDeviceHistoryViewpager;
    @BindView(R.id.main_content)
    CoordinatorLayout mMainContent;
    @BindView(R.id.dot_indicator)
    DotIndicator mDotIndicator;

    private AirFilterDevice mDevice;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Only page selection acts: it moves the dot indicator to the new page, animated.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mDotIndicator.setSelectedItem(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private Unbinder unbinder;

    public static DeviceHistoryFragment newInstance(AirFilterDevice device) {
        DeviceHistoryFragment fragment = new DeviceHistoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDevice stays null, yet both the adapter and the share code read it.
        if (getArguments() != null) {
            mDevice = (AirFilterDevice) getArguments().getSerializable(ARG_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_device_history, container, false);
        // Binding must come first, because the adapter and listener below are set on bound fields.
        unbinder = ButterKnife.bind(this, view);

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        mDeviceHistoryViewpager.setAdapter(mSectionsPagerAdapter);
        mDeviceHistoryViewpager.addOnPageChangeListener(mOnPageChangeListener);
        // With 3 pages, a limit of 2 keeps every page alive from any position. For example, from
        // page 0 both pages 1 and 2 stay created.
        mDeviceHistoryViewpager.setOffscreenPageLimit(2);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and the share click listener once the view is gone.
        unbinder.unbind();
    }

    @OnClick(R.id.share_button)
    public void onShareButtonClick() {
        // The path is null when saving failed, and it is passed on unchanged.
        String imgPath = generateShareContentFilePath();

        Bundle args = new Bundle();
        args.putString(ARG_DATA, imgPath);
        startActivity(DeviceHistoryShareActivity.class, args);
    }


    private String generateShareContentFilePath() {
        View historyProviderView;
        // Repeats the product-id test from getItem so that the cast matches the class created at
        // position 1.
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
            // On a FragmentPagerAdapter, instantiateItem returns the page fragment already held by
            // the fragment manager, or creates one through getItem.
            AFDeviceHistoryChartFragment chartFragment =
                    (AFDeviceHistoryChartFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 1);
            historyProviderView = chartFragment.getBitmapProviderView();
        } else {
            DeviceHistoryChartFragment chartFragment =
                    (DeviceHistoryChartFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 1);
            historyProviderView = chartFragment.getBitmapProviderView();
        }

        DeviceHistoryRecordFragment recordFragment =
                (DeviceHistoryRecordFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 2);

        DeviceHistorySimulationFragment simulationFragment =
                (DeviceHistorySimulationFragment) mSectionsPagerAdapter.instantiateItem(mDeviceHistoryViewpager, 0);

        // AT_MOST caps each page's measured size at the main layout's current size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mMainContent.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(mMainContent.getHeight(), View.MeasureSpec.AT_MOST);
        UIUtil.renderIfNeeded(historyProviderView, widthSpec, heightSpec);
        UIUtil.renderIfNeeded(recordFragment.getBitmapProviderView(), widthSpec, heightSpec);
        UIUtil.renderIfNeeded(simulationFragment.getBitmapProviderView(), widthSpec, heightSpec);

        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_karcher_logo);
        Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_device_history_share_bottom);
        Bitmap chartBitmap = UIUtil.bitmapForView(historyProviderView);
        Bitmap recordBitmap = UIUtil.bitmapForView(recordFragment.getBitmapProviderView());
        Bitmap sceneBitmap = UIUtil.bitmapForView(simulationFragment.getBitmapProviderView());

        // start is the running y offset where the next piece is drawn.
        int start = 0;
        // The canvas takes the chart image's width; the other pieces are centered on it or
        // stretched to it.
        int width = chartBitmap.getWidth();
        // The height adds the logo at 1.5 times its height (a half-height top margin), each image
        // and a 30 px gap. For example, logo 100, scene 500, chart 600, record 400, bottom 80
        // gives 150+500+30+600+400+80 = 1760.
        int height = logoBitmap.getHeight() + logoBitmap.getHeight() / 2 + chartBitmap.getHeight() + recordBitmap.getHeight() + sceneBitmap.getHeight() + bottomBitmap.getHeight() + 30;
        Paint p = new Paint();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        cv.drawColor(ContextCompat.getColor(getContext(), R.color.windowBackground));

        // The logo is centered horizontally and drawn half its height down. A 100 px logo spans y
        // 50..150, and start then becomes 150.
        cv.drawBitmap(logoBitmap, (width - logoBitmap.getWidth()) / 2, start + logoBitmap.getHeight() / 2, p);
        start += logoBitmap.getHeight() + logoBitmap.getHeight() / 2;


        // The scene is centered; the 30 px added after it is the gap counted in the total height.
        cv.drawBitmap(sceneBitmap, (width - sceneBitmap.getWidth()) / 2, start, p);
        start += sceneBitmap.getHeight() + 30;
        cv.drawBitmap(chartBitmap, 0, start, p);
        start += chartBitmap.getHeight();
        cv.drawBitmap(recordBitmap, 0, start, p);
        start += recordBitmap.getHeight();
        // The destination rect stretches the bottom image to the full width and keeps its own
        // height.
        cv.drawBitmap(bottomBitmap, null, new Rect(0, start, width, start + bottomBitmap.getHeight()), p);
        start += bottomBitmap.getHeight();

        // The finally block recycles every bitmap after the PNG is written, on success and on
        // failure alike.
        try {
            File cacheDir = getContext().getCacheDir();
            File tmpFile = File.createTempFile("device_history_share_", ".png", cacheDir);
            ImageUtil.saveBitmapToFile(bmp, tmpFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
            return tmpFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bmp.recycle();
            logoBitmap.recycle();
            chartBitmap.recycle();
            recordBitmap.recycle();
            sceneBitmap.recycle();
            bottomBitmap.recycle();
        }

        // Reached only when an IOException was caught while creating or saving the file.
        return null;
    }


    /**
     * An inner class, because getItem reads the fragment's device and pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseFragment bindFragment = null;
            // The page order is 0 simulation, 1 chart, 2 record. generateShareContentFilePath
            // casts by these same positions.
            switch (position) {
                case 0:
                    bindFragment = DeviceHistorySimulationFragment.newInstance(mDevice);
                    break;
                case 1:
                    if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
                        bindFragment = AFDeviceHistoryChartFragment.newInstance(mDevice);
                    } else {
                        bindFragment = DeviceHistoryChartFragment.newInstance(mDevice);
                    }
                    break;
                case 2:
                    bindFragment = DeviceHistoryRecordFragment.newInstance(mDevice);
                    break;
            }
            // Each page is added as a page-change listener, so every page class must implement
            // OnPageChangeListener or this cast throws. getCount keeps position within 0..2, where
            // bindFragment is always set.
            mDeviceHistoryViewpager.addOnPageChangeListener((ViewPager.OnPageChangeListener) bindFragment);
            return bindFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles; the dot indicator stands in for them.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
