package cn.aldevia.kaichi.ui.module.device;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.presenter.AFDeviceHistoryChartPresenter;
import cn.aldevia.kaichi.mvp.view.AFDeviceChartView;

import com.legendmohe.rappid.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One Wi-Fi purifier: a control page and a history page under tabs. The control page recolours
 * the whole screen (getDeviceInfoMainLayout) and the tabs (switchTablayoutToTheme). For the AF100
 * the outdoor PM2.5 of today is fetched here and handed to the page that set a DataListener.
 * Menu: timers and sharing of the device.
 */
public class DeviceInfoActivity extends BaseActivity implements AFDeviceChartView {
    private static final String TAG = "DeviceInfoActivity";
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;

    protected Device mDevice;
    private ViewGroup mMainLayout;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private DataListener mDataListener;
    private List<Integer> mOutdoorPm25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDevice = readDevice(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        mMainLayout = (ViewGroup) findViewById(R.id.device_info_main_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.device_info_tablayout);
        mViewPager = (ViewPager) findViewById(R.id.device_info_viewpager);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(deviceName(mDevice));

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = createPage(position);
                // the control page recolours the screen while the pages are swiped
                if (fragment instanceof ViewPager.OnPageChangeListener) {
                    mViewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) fragment);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.device_info_tab_control : R.string.device_info_tab_history);
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        switchTablayoutToTheme(THEME_LIGHT);

        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
            AFDeviceHistoryChartPresenter outdoorPresenter = new AFDeviceHistoryChartPresenter(this);
            outdoorPresenter.setDevice((AirFilterDevice) mDevice);
            outdoorPresenter.getHistoryOut(mDevice);
        }
    }

    protected Device readDevice(Intent intent) {
        return (AirFilterDevice) intent.getSerializableExtra("EXTRA_DATA");
    }

    protected Fragment createPage(int position) {
        if (position == 0) {
            return DeviceControlFragment.newInstance(mDevice);
        }
        return DeviceHistoryFragment.newInstance((AirFilterDevice) mDevice);
    }

    protected static String deviceName(Device device) {
        String name = device.getCustomName();
        if (TextUtils.isEmpty(name)) {
            name = device.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = device.getXDevice().getDeviceName();
        }
        return name == null ? "" : name;
    }

    @Override
    public void setupViews(View rootView) {
    }

    public int getCurrentSelectedPage() {
        return mViewPager.getCurrentItem();
    }

    public ViewGroup getDeviceInfoMainLayout() {
        return mMainLayout;
    }

    /**
     * @param theme THEME_LIGHT (dark text on a light screen) or THEME_DARK (light text)
     */
    public void switchTablayoutToTheme(int theme) {
        int normal = ContextCompat.getColor(this, theme == THEME_DARK ? R.color.karcher_grey : R.color.karcher_grey_text);
        int selected = ContextCompat.getColor(this, theme == THEME_DARK ? R.color.karcher_white : R.color.karcher_black);
        mTabLayout.setTabTextColors(normal, selected);
        mToolbar.setTitleTextColor(selected);
        // the back arrow and the menu follow the title
        for (Drawable icon : new Drawable[]{mToolbar.getNavigationIcon(), mToolbar.getOverflowIcon()}) {
            if (icon != null) {
                icon.mutate().setColorFilter(selected, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setDataListener(DataListener dataListener) {
        mDataListener = dataListener;
        if (mDataListener != null && mOutdoorPm25 != null) {
            // PM25Fragment sets its listener before it binds its views: hand the values over after
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (mDataListener != null) {
                        mDataListener.sendOutPm25(mOutdoorPm25);
                    }
                }
            });
        }
    }

    @Override
    public void showHourDatas(ArrayList<AFDeviceHistoryChartPresenter.HourData> hourDatas) {
    }

    @Override
    public void showHourDatasOut(ArrayList<AFDeviceHistoryChartPresenter.HourData> hourDatas) {
        List<Integer> pm25List = new ArrayList<>();
        for (AFDeviceHistoryChartPresenter.HourData hourData : hourDatas) {
            // hours without a reading average 0
            if (hourData.average > 0) {
                pm25List.add(hourData.average);
            }
        }
        mOutdoorPm25 = pm25List;
        if (mDataListener != null) {
            mDataListener.sendOutPm25(pm25List);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", mDevice);
        switch (item.getItemId()) {
            case R.id.device_info_action_timer:
                startActivity(DeviceTimerListActivity.class, bundle);
                return true;
            case R.id.device_info_action_share:
                startActivity(DeviceShareActivity.class, bundle);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives today's outdoor PM2.5 values, oldest first.
     */
    public interface DataListener {
        void sendOutPm25(List pm25List);
    }
}
