/*
 * Shows an air-quality card for one AirFilterDevice received through the "EXTRA_DATA" argument: a
 * text and an icon picked from eight levels. The level is drawn at random within the band for the
 * device's reported air quality. It is set once when the view is created and again, between
 * onStart and onStop, whenever DeviceManager reports an update for the same device with a changed
 * air quality. getBitmapProviderView exposes the card container to callers. The ViewPager
 * callbacks are empty.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.ui.BaseFragment;

import java.util.Random;

public class DeviceHistorySimulationFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Held per instance, so each fragment tracks the air quality of its own device.
     */
    private byte mLastAirQuality = -1;
    @BindView(R.id.device_history_simulation_container)
    LinearLayout mDeviceHistorySimulationContainer;
    @BindView(R.id.state_imageview)
    ImageView mStateImageview;
    @BindView(R.id.title_textview)
    TextView mTitleTextview;
    @BindView(R.id.content_textview)
    TextView mContentTextview;

    /**
     * Index i of this array and of mAirQualityImageRes describe the same level.
     * refreshSimulationData can produce any index from 0 to 7, so both arrays need eight entries
     * in matching order.
     */
    private int[] mAirQualityLevelRes = {
            R.string.air_quality_level_0,
            R.string.air_quality_level_1,
            R.string.air_quality_level_2,
            R.string.air_quality_level_3,
            R.string.air_quality_level_4,
            R.string.air_quality_level_5,
            R.string.air_quality_level_6,
            R.string.air_quality_level_7,
    };
    private int[] mAirQualityImageRes = {
            R.mipmap.ic_air_quality_level_0,
            R.mipmap.ic_air_quality_level_1,
            R.mipmap.ic_air_quality_level_2,
            R.mipmap.ic_air_quality_level_3,
            R.mipmap.ic_air_quality_level_4,
            R.mipmap.ic_air_quality_level_5,
            R.mipmap.ic_air_quality_level_6,
            R.mipmap.ic_air_quality_level_7,
    };
    private AirFilterDevice mDevice;

    public DeviceHistorySimulationFragment() {

    }

    /**
     * Callers must pass an AirFilterDevice, because onCreate casts the argument to that type.
     */
    public static DeviceHistorySimulationFragment newInstance(Device device) {
        DeviceHistorySimulationFragment fragment = new DeviceHistorySimulationFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mDevice stays null. newInstance is the only shown path that sets the
        // arguments.
        if (getArguments() != null) {
            mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_history_simulation, container, false);
        ButterKnife.bind(this, view);
        // Runs after ButterKnife.bind because the refresh writes into the bound text and image
        // views.
        setupViews(null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The observer is registered only while the fragment is started, and onStop removes it, so
        // updates are ignored while stopped.
        DeviceManager.getInstance().registerDataObserver(mDeviceDataObserver);
    }


    @Override
    public void onStop() {
        super.onStop();
        DeviceManager.getInstance().unregisterDataObserver(mDeviceDataObserver);
    }


    /**
     * Maps the reported air quality to a band of levels: 2 gives 0 to 3, 1 gives 4 or 5, 0 gives 6
     * or 7, and any other value stays at level 0. For example, an air quality of 1 takes
     * nextInt(2), which is 0 or 1, plus 4, giving level 4 or 5.
     */
    private void refreshSimulationData() {
        int level = 0;
        byte air_quality = mDevice.getAirQuality();
        // pick a random display level within the band of the reported air quality
        if (air_quality == 2) {
            level = new Random().nextInt(4);
        } else if (air_quality == 1) {
            level = new Random().nextInt(2) + 4;
        } else if (air_quality == 0) {
            level = new Random().nextInt(2) + 6;
        }
        mContentTextview.setText(getString(mAirQualityLevelRes[level]));
        mStateImageview.setImageResource(mAirQualityImageRes[level]);
    }

    private void setupViews(View view) {
        refreshSimulationData();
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
     * Returns the container bound in onCreateView, so it is available only after the view has been
     * created.
     */
    public View getBitmapProviderView() {
        return mDeviceHistorySimulationContainer;
    }

    DataObserver<Device> mDeviceDataObserver = new DataObserver<Device>() {

        @Override
        public void onDataUpdated(Device data) {
            // Updates for other devices, or for devices that are not AirFilterDevice, are ignored.
            // A match by equals replaces mDevice, so later reads see the newest data.
            if (data instanceof AirFilterDevice && data.equals(mDevice)) {
                mDevice = (AirFilterDevice) data;
                byte aqi = mDevice.getAirQuality();
                // Only a change in air quality re-draws the random level. Repeated updates with
                // the same value leave the displayed level stable.
                if (mLastAirQuality != aqi) {
                    mLastAirQuality = aqi;
                    refreshSimulationData();
                }
            }
        }

        @Override
        public void onDataAdded(Device data) {

        }

        @Override
        public void onDataRemoved(Device data) {

        }
    };
}
