/*
 * Shows history figures for one cap device, a runtime total plus three values derived from an air
 * total, and refreshes them from BLE replies. onCreate registers with EventBus and takes the
 * device and its MAC address from the host activity; onCreateView binds the views, writes default
 * values, sends a runtime request at once and an air-total request 500 ms later.
 * setUserVisibleHint sends both requests again whenever the page becomes visible. Replies arrive
 * as EventBus events on the main thread and are written into the bound TextViews through
 * syncDeviceRecordState and synDeviceRuntime, which need the views bound first.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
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
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BluetoothPackEncoder;
import cn.aldevia.kaichi.eventbus.BLEDeviceAirEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceRuntimeEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.util.ConversionUtil;

import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.util.AnimationUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The ViewPager.OnPageChangeListener methods are implemented with empty bodies, so page changes
 * have no effect here.
 */
public class CapHistoryRecordFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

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
     * Taken from the host activity in onCreate, not from the serialized device placed in the
     * arguments.
     */
    private CapDevice mDevice;
    private Handler mHandler;
    /**
     * Used twice per request and event: converted with convertToBleMac for sending, and compared
     * case-insensitively with the MAC of incoming events.
     */
    private String macAddress;
    /**
     * Holds the root view from the latest onCreateView so getBitmapProviderView can hand it out.
     */
    private View mBitmapProviderView;

    /**
     * Stores the device under "EXTRA_DATA"; onCreate only checks that arguments exist, so this
     * factory is what lets mDevice and macAddress be filled.
     */
    public static CapHistoryRecordFragment newInstance(Device device) {
        CapHistoryRecordFragment fragment = new CapHistoryRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists; the subscribers write into bound views, so events are
        // expected only after onCreateView.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // Without arguments mDevice and macAddress stay null, and setDefaultValue reads mDevice
        // during onCreateView.
        if (bundle != null) {
            // getAct casts the host, so this fragment must be attached to a CapInfoActivity or the
            // cast throws ClassCastException.
            mDevice = getAct().getDevice();
            macAddress = mDevice.getXDevice().getMacAddress();
        }
        // The Handler is tied to the thread running onCreate, the main thread, so the delayed
        // request below runs there.
        mHandler = new Handler();
    }

    private CapInfoActivity getAct() {
        return (CapInfoActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_cap_history_record, container, false);
        // Binding has to come before setDefaultValue, which writes text into the bound views.
        ButterKnife.bind(this, rootView);
        setDefaultValue();
        mBitmapProviderView = rootView;
        // The runtime request goes out immediately; its reply is handled by getRuntimeEvent or
        // deviceStateChangeEvent.
        BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().getRuntime());
        // The air-total request is posted to run 500 ms after the runtime request rather than sent
        // back to back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().getAirTotal());
            }
        }, 500);
        return rootView;
    }

    private void setDefaultValue() {
        // The clock title starts from the runtime cached on the device object until a fresher
        // value arrives.
        synDeviceRuntime(mDevice.getRuntimeTotal());

        // Air-based titles start at zero, the same output syncDeviceRecordState gives for an air
        // total of 0.
        mDeviceHistoryHouseTitle.setText(getString(R.string.cap_device_history_record_m3_format, 0));
        mDeviceHistoryCigaretteTitle.setText(getString(R.string.cap_device_history_record_cigarette_format, 0.0));
        mDeviceHistoryDateTitle.setText(getString(R.string.cap_device_history_record_day_format1, 0));
        mDeviceHistoryDateDesc.setText(getString(R.string.cap_device_history_record_good_day_in_a_week1));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both requests are resent each time the page becomes visible, so revisiting the page
        // refreshes the figures.
        if (isVisibleToUser) {
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().getRuntime());
            BLEAgent.getInstance().sendData(ConversionUtil.convertToBleMac(macAddress), BluetoothPackEncoder.getInstance().getAirTotal());
        }
    }

    /**
     * All three values derive from airtotal: for airtotal 1888 the cigarette figure is 1888 /
     * 944000.0 * 250.0 = 0.5, shown through the cigarette format string.
     */
    public void syncDeviceRecordState(int airtotal) {
        // equivalent cigarette count for the total air volume
        double v = airtotal / 944000.0 * 250.0;
        mDeviceHistoryHouseTitle.setText(getString(R.string.cap_device_history_record_m3_format, airtotal));
        mDeviceHistoryCigaretteTitle.setText(getString(R.string.cap_device_history_record_cigarette_format, v));
        // Integer division truncates the day count: 120 gives 2 and 49 gives 0.
        mDeviceHistoryDateTitle.setText(getString(R.string.cap_device_history_record_day_format1, airtotal / 50));
        mDeviceHistoryDateDesc.setText(getString(R.string.cap_device_history_record_good_day_in_a_week1));

    }

    public void synDeviceRuntime(int runtime) {
        // Sets only the clock title, passing runtime unchanged as the argument of the hour format
        // string.
        mDeviceHistoryClockTitle.setText(getString(R.string.cap_device_history_record_hour_format, runtime));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery when the view is torn down, since every subscriber writes into
        // bound views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns an unstarted int animator running from 0 to value over 1000 ms with decelerating
     * easing; the caller must start it, and updateListener receives each intermediate value.
     */
    private ValueAnimator getNumberAnimation(int value1, int value, ValueAnimator.AnimatorUpdateListener updateListener) {
        ValueAnimator numberAnimation = new ValueAnimator();
        numberAnimation.setIntValues(0, value);
        numberAnimation.setDuration(1000);
        numberAnimation.setInterpolator(AnimationUtil.DECELERATE_INTERPOLATOR);
        numberAnimation.addUpdateListener(updateListener);
        return numberAnimation;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Null before the first onCreateView; afterwards the root inflated from
     * fragment_cap_history_record.
     */
    public View getBitmapProviderView() {
        return mBitmapProviderView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getAirTotalEvent(BLEDeviceAirEvent bleDeviceAirEvent) {
        // The air total is applied only when the event's MAC equals this device's, ignoring letter
        // case.
        if (macAddress.equalsIgnoreCase(bleDeviceAirEvent.getMacAddress())) {
            syncDeviceRecordState(bleDeviceAirEvent.getAirTotal());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceStateChangeEvent(BLEDeviceStatusEvent scannerEvent) {
           if (macAddress.equalsIgnoreCase(scannerEvent.getMacAddress())) {
               // Status events carry a full status object, and only its runtime total is used
               // here.
               synDeviceRuntime(scannerEvent.getStatus().getRuntimeTotal());
           }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRuntimeEvent(BLEDeviceRuntimeEvent bleDeviceRuntimeEvent) {
        // No MAC check is made, so any runtime event updates the clock title of this page.
        synDeviceRuntime(bleDeviceRuntimeEvent.getRuntime());
    }
}
