/*
 * Shows an air filter's usage history as four title rows, for hours, cleaned air, cigarettes and
 * days or people. The device arrives as a serialized argument in newInstance and is read back in
 * onCreate. onResume fills the rows from it, and a DataObserver that is registered only between
 * onStart and onStop swaps in updated copies of the same device and refreshes the rows. The root
 * view is kept so that it can be handed out through getBitmapProviderView.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.util.AnimationUtil;

/**
 * The ViewPager callbacks it implements are all empty, so page changes do not affect what it
 * shows.
 */
public class DeviceHistoryRecordFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.device_history_clock_indicator_imageview)
    ImageView mDeviceHistoryClockIndicatorImageview;
    @BindView(R.id.device_history_clock_title)
    TextView mDeviceHistoryClockTitle;
    @BindView(R.id.device_history_clock_desc)
    TextView mDeviceHistoryClockDesc;
    @BindView(R.id.device_history_clock_container)
    RelativeLayout mDeviceHistoryClockContainer;
    @BindView(R.id.device_history_house_indicator_imageview)
    ImageView mDeviceHistoryHouseIndicatorImageview;
    @BindView(R.id.device_history_house_title)
    TextView mDeviceHistoryHouseTitle;
    @BindView(R.id.device_history_house_desc)
    TextView mDeviceHistoryHouseDesc;
    @BindView(R.id.device_history_house_container)
    RelativeLayout mDeviceHistoryHouseContainer;
    @BindView(R.id.device_history_cigarette_indicator_imageview)
    ImageView mDeviceHistoryCigaretteIndicatorImageview;
    @BindView(R.id.device_history_cigarette_title)
    TextView mDeviceHistoryCigaretteTitle;
    @BindView(R.id.device_history_cigarette_desc)
    TextView mDeviceHistoryCigaretteDesc;
    @BindView(R.id.device_history_cigarette_container)
    RelativeLayout mDeviceHistoryCigaretteContainer;
    @BindView(R.id.device_history_date_indicator_imageview)
    ImageView mDeviceHistoryDateIndicatorImageview;
    @BindView(R.id.device_history_date_title)
    TextView mDeviceHistoryDateTitle;
    @BindView(R.id.device_history_date_desc)
    TextView mDeviceHistoryDateDesc;
    @BindView(R.id.device_history_date_container)
    RelativeLayout mDeviceHistoryDateContainer;

    /**
     * Set from the arguments in onCreate and replaced by matching updates from the observer.
     */
    private AirFilterDevice mDevice;

    /**
     * Assigned in onCreateView, and null before the view exists.
     */
    private View mBitmapProviderView;

    /**
     * Only updates are handled, because additions and removals of other devices do not change this
     * screen.
     */
    private DataObserver<Device> mDataObserver = new DataObserver<Device>() {
        @Override
        public void onDataAdded(Device item) {}

        @Override
        public void onDataRemoved(Device item) {}

        @Override
        public void onDataUpdated(Device item) {
            // A match is decided by Device.equals, and the instanceof test guards the cast to
            // AirFilterDevice.
            if(item != null && item.equals(mDevice) && item instanceof AirFilterDevice) {
                mDevice = (AirFilterDevice) item;
                syncDeviceRecordState(mDevice);
            }
        }
    };

    /**
     * The device is stored under "EXTRA_DATA", and onCreate casts it back to AirFilterDevice, so
     * callers must pass an AirFilterDevice.
     */
    public static DeviceHistoryRecordFragment newInstance(Device device) {
        DeviceHistoryRecordFragment fragment = new DeviceHistoryRecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDevice stays null, and onResume then passes null to
        // syncDeviceRecordState.
        if(getArguments() != null) {
            mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_device_history_record, container, false);
        // Binding before the view is returned ensures the fields are set before onResume writes to
        // them.
        ButterKnife.bind(this, rootView);
        mBitmapProviderView = rootView;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are refreshed on every resume, which also covers updates that arrived while the
        // observer was unregistered.
        syncDeviceRecordState(mDevice);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so updates arrive only
        // while the fragment is started.
        DeviceManager.getInstance().registerDataObserver(mDataObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        DeviceManager.getInstance().unregisterDataObserver(mDataObserver);
    }

    /**
     * Derives four figures with integer or floating division. For example, a usage time of 150
     * gives hour 2, cleanAir 1888000 gives cigarette 1888000 / 944000 * 250 = 500.0, and clean air
     * today of 120 gives people 2.
     */
    public void syncDeviceRecordState(AirFilterDevice devie) {

        // 计算净化时长
        long hour = devie.getTotalUsageTime() / 60;

        //计算净化空气
        long cleanAir = devie.getCleanAir();

        // 计算吸烟量
        double cigarette = (((double) cleanAir) / 944000) * 250;

        //计算人数
        long people = devie.getCleanAirToday() / 50;

        //计算净化天数
        int day = 0;
        // Day counts only strictly positive entries, so for {3, 0, -1, 5} it is 2, and an empty
        // array gives 0.
        int[] array = devie.getAverageAirQuality();
        for (int i = 0; i < array.length; i++) {
            if (array[i] > 0) {
                day++;
            }
        }


        // The format strings receive a long for hour and cleanAir and a double for cigarette, so
        // their placeholders must accept those types.
        mDeviceHistoryClockTitle.setText(getString(R.string.device_history_record_hour_format,hour));

        mDeviceHistoryHouseTitle.setText(getString(R.string.device_history_record_m3_format,cleanAir));

        mDeviceHistoryCigaretteTitle.setText(getString(R.string.device_history_record_cigarette_format,cigarette));

        // The product id picks what the date row shows, and for any other id the date title and
        // description keep their previous text.
        if (mDevice.getXDevice().getProductId().equals(Config.KA5_PRODUCT_ID)) {

            mDeviceHistoryDateTitle.setText(getString(R.string.device_history_record_day_format, day));
            mDeviceHistoryDateDesc.setText(getString(R.string.device_history_record_good_day_in_a_week));

        } else if (mDevice.getXDevice().getProductId().equals(Config.AF100_PRODUCT_ID)) {

            // On this product the date row shows the people count instead of the day count.
            mDeviceHistoryDateTitle.setText(getString(R.string.device_history_record_day_format1, people));
            mDeviceHistoryDateDesc.setText(getString(R.string.device_history_record_good_day_in_a_week1));

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds, without starting it, a one-second int animator from 0 to `to` that slows down toward
     * the end and reports each step to the listener.
     */
    private ValueAnimator getNumberAnimation(int from, int to, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator va = new ValueAnimator();
        va.setIntValues(0, to);
        va.setDuration(1000L);
        va.setInterpolator(AnimationUtil.DECELERATE_INTERPOLATOR);
        va.addUpdateListener(listener);
        return va;
    }

    /**
     * Returns the root view inflated in onCreateView, or null if that has not run yet.
     */
    public View getBitmapProviderView() {
        return mBitmapProviderView;
    }

    /**
     * The three page-change callbacks below ignore their arguments.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
