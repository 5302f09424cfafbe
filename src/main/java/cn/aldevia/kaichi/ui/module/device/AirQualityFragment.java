package cn.aldevia.kaichi.ui.module.device;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;

import java.lang.ref.WeakReference;

/**
 * Wi-Fi twin of CapAirQualityFragment (same layout, no CO2): page 0 of the control page's pager,
 * showing the device name and its air quality (2 good, 1 normal, 0 bad); a tap on the picture
 * turns to the PM2.5 page when there is one. Follows DeviceManager updates.
 */
public class AirQualityFragment extends BaseFragment {
    private static final String TAG = "AirQualityFragment";

    private UnrepeatableImageSwitcher mStateImageView;
    private TextView mAqiContentTextview;
    private AirFilterDevice mDevice;
    private WeakReference<ViewPager> mPagerRef;

    public static BaseFragment newInstance(AirFilterDevice device, ViewPager viewPager) {
        AirQualityFragment fragment = new AirQualityFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        fragment.mPagerRef = new WeakReference<>(viewPager);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cap_airquality, container, false);
        mStateImageView = (UnrepeatableImageSwitcher) view.findViewById(R.id.device1_info_state_imageView);
        mAqiContentTextview = (TextView) view.findViewById(R.id.aqi_content_textview);
        view.findViewById(R.id.co2_container).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.device_name_textview)).setText(DeviceInfoActivity.deviceName(mDevice));

        mStateImageView.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mStateImageView.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mStateImageView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_air_quality_off);
                return imageView;
            }
        });
        mStateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager pager = mPagerRef == null ? null : mPagerRef.get();
                if (pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
                    pager.setCurrentItem(1);
                }
            }
        });
        syncAirQuality();
        DeviceManager.getInstance().registerDataObserver(mDeviceDataObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        DeviceManager.getInstance().unregisterDataObserver(mDeviceDataObserver);
        super.onDestroyView();
    }

    private void syncAirQuality() {
        int imageRes = R.mipmap.ic_air_quality_off;
        int textRes;
        if (mDevice.getState() != Device.State.ONLINE) {
            textRes = R.string.air_quality_state_device_offline;
        } else if (mDevice.getPowerState() != 1) {
            textRes = R.string.air_quality_state_device_off;
        } else if (mDevice.getAirQuality() == 2) {
            imageRes = R.mipmap.ic_air_quality_good;
            textRes = R.string.air_quality_state_good;
        } else if (mDevice.getAirQuality() == 1) {
            imageRes = R.mipmap.ic_air_quality_normal;
            textRes = R.string.air_quality_state_normal;
        } else {
            imageRes = R.mipmap.ic_air_quality_bad;
            textRes = R.string.air_quality_state_bad;
        }
        mStateImageView.setImageResource(imageRes);
        mAqiContentTextview.setText(getString(textRes));
    }

    private final DataObserver<Device> mDeviceDataObserver = new DataObserver<Device>() {
        @Override
        public void onDataUpdated(Device item) {
            if (item instanceof AirFilterDevice && item.equals(mDevice)) {
                mDevice = (AirFilterDevice) item;
                syncAirQuality();
            }
        }

        @Override
        public void onDataAdded(Device item) {
        }

        @Override
        public void onDataRemoved(Device item) {
        }
    };
}
