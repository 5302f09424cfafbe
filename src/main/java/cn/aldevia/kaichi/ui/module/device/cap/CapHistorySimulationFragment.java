package cn.aldevia.kaichi.ui.module.device.cap;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.ui.BaseFragment;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * CAP twin of DeviceHistorySimulationFragment (same layout and level texts): the PM2.5 level of
 * the CAP (2 good, 1 normal, 0 bad) shown as one of the eight air-quality levels of its band,
 * redrawn when a BLE status for this device changes the level.
 */
public class CapHistorySimulationFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    private static final String TAG = "CapHistorySimulation";

    private static final int[] AIR_QUALITY_LEVEL_RES = {
            R.string.air_quality_level_0, R.string.air_quality_level_1, R.string.air_quality_level_2,
            R.string.air_quality_level_3, R.string.air_quality_level_4, R.string.air_quality_level_5,
            R.string.air_quality_level_6, R.string.air_quality_level_7,
    };
    private static final int[] AIR_QUALITY_IMAGE_RES = {
            R.mipmap.ic_air_quality_level_0, R.mipmap.ic_air_quality_level_1, R.mipmap.ic_air_quality_level_2,
            R.mipmap.ic_air_quality_level_3, R.mipmap.ic_air_quality_level_4, R.mipmap.ic_air_quality_level_5,
            R.mipmap.ic_air_quality_level_6, R.mipmap.ic_air_quality_level_7,
    };

    private CapDevice mDevice;
    private View mContainer;
    private ImageView mStateImageview;
    private TextView mContentTextview;

    public static BaseFragment newInstance(Device device) {
        CapHistorySimulationFragment fragment = new CapHistorySimulationFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (CapDevice) getArguments().getSerializable("EXTRA_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_history_simulation, container, false);
        mContainer = view.findViewById(R.id.device_history_simulation_container);
        mStateImageview = (ImageView) view.findViewById(R.id.state_imageview);
        mContentTextview = (TextView) view.findViewById(R.id.content_textview);
        refreshSimulationData();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void refreshSimulationData() {
        int level = 0;
        int pm25Level = mDevice.getPm25();
        if (pm25Level == 2) {
            level = new Random().nextInt(4);
        } else if (pm25Level == 1) {
            level = new Random().nextInt(2) + 4;
        } else if (pm25Level == 0) {
            level = new Random().nextInt(2) + 6;
        }
        mContentTextview.setText(getString(AIR_QUALITY_LEVEL_RES[level]));
        mStateImageview.setImageResource(AIR_QUALITY_IMAGE_RES[level]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChange(BLEDeviceStatusEvent event) {
        if (mDevice.getXDevice().getMacAddress().equalsIgnoreCase(event.getMacAddress())
                && event.getStatus().getPm25() != mDevice.getPm25()) {
            mDevice.setPm25(event.getStatus().getPm25());
            refreshSimulationData();
        }
    }

    public View getBitmapProviderView() {
        return mContainer;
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
}
