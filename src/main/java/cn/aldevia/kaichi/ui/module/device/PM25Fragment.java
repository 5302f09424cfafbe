/*
 * Shows PM2.5 readings and filter lifetime for one air-filter device, and opens a lifetime dialog
 * when the lifetime area is tapped. The device arrives serialized in the arguments. onCreateView
 * binds the views and registers a DeviceManager observer whose updates replace mDevice and redraw
 * the indoor value, lifetime percent and sleep-mode tip; onDestroyView unbinds and unregisters.
 * Outdoor PM2.5 comes from the hosting DeviceInfoActivity through dataListener and is cached in
 * preferences, so a newly created view can show the last value at once. mIsSleepMode is shared
 * between the sleep-mode toggles and the indoor-value rendering.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;
import cn.aldevia.kaichi.ui.custom.DeviceAF100LifetimeDialog;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;
import com.legendmohe.rappid.util.PrefUtil;

import java.util.List;

public class PM25Fragment extends BaseFragment {
    @BindView(R.id.device_info_state_imageView)
    UnrepeatableImageSwitcher mDeviceInfoStateImageView;
    @BindView(R.id.centripetalParticleView)
    CentripetalParticleView mCentripetalParticleView;
    @BindView(R.id.device_info_sub_msg_textview)
    FontableTextView deviceInfoSubMsgTextview;
    @BindView(R.id.device_info_device_connection_textview)
    FontableTextView deviceInfoDeviceConnectionTextview;
    @BindView(R.id.pm_indoor_value)
    FontableTextView pmIndoorValue;
    @BindView(R.id.pm_outdoor_value)
    FontableTextView pmOutdoorValue;
    @BindView(R.id.device_lifetime_value)
    FontableTextView deviceLifetimeValue;
    @BindView(R.id.device_lifetime_view)
    RelativeLayout deviceLifetimeView;
    @BindView(R.id.sleep_mode_tip)
    FontableTextView mSleepModeTips;

    /**
     * Starts as the argument copy and is replaced by each matching observer update.
     * lifeTimeClicked and the sleep-mode methods dereference it, so it must be non-null before
     * they run.
     */
    private AirFilterDevice mDevice;
    /**
     * Set in setUpView and used in onDestroyView to clear the bound fields.
     */
    private Unbinder unbinder;
    /**
     * Only turnOnSleepMode sets this to true, and only for AF100 devices. While it is true, the
     * indoor value shows "-" instead of a number.
     */
    private boolean mIsSleepMode = false;

    /**
     * The device is stored under the key EXTRA_DATA and read back in onCreate, so the fragment can
     * be recreated from its arguments.
     */
    public static PM25Fragment newInstance(AirFilterDevice device) {
        PM25Fragment fragment = new PM25Fragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mDevice stays null.
        if (getArguments() != null){
            mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_pm25, container, false);
        setUpView(view);
        // Registered after the views are bound, so an update can write to them.
        DeviceManager.getInstance().registerDataObserver(mDataObserver);
        return view;
    }

    private void setUpView(View rootView) {
        // The host must be a DeviceInfoActivity; any other host throws ClassCastException here.
        DeviceInfoActivity deviceInfoActivity = ((DeviceInfoActivity) getActivity());
        deviceInfoActivity.setDataListener(dataListener);
        // Binding must come before the setup below, which uses the bound fields.
        unbinder = ButterKnife.bind(this, rootView);
        mDeviceInfoStateImageView.setInAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.image_change_fade_in));
        mDeviceInfoStateImageView.setOutAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.image_change_fade_out));
        // The switcher builds its child ImageViews through this factory, and each one starts with
        // the PM2.5 background.
        mDeviceInfoStateImageView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView view = new ImageView(getContext());
                view.setLayoutParams(new FrameLayout
                        .LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                view.setImageResource(R.mipmap.device_pm25_bg);
                return view;
            }
        });
        deviceInfoSubMsgTextview.setText(R.string.device_pm25);

        // Restores the last outdoor value cached by dataListener, so the text shows it before the
        // activity sends new data.
        if (PrefUtil.getStringValue(getContext(), "EXTRA_DATA_PM25", null) != null) {
            pmOutdoorValue.setText(PrefUtil.getStringValue(getContext(), "EXTRA_DATA_PM25", null));
        }
    }
    @OnClick(R.id.device_lifetime_view)
    void lifeTimeClicked(){
        int leftHEPAHours;
        if(mDevice.getHEPAUsageTime()>=1)  {
            leftHEPAHours=mDevice.getHEPAUsageTime();
        }
        // The remaining percent is scaled by 5/24 to give days. For example, usage 40 gives
        // 60*5/24 = 12.5.
        double leftHEPADays = (100-mDevice.getHEPAUsageTime())*5.0/24.0;
        int left = 0;
        // Partial days round up, so 12.5 becomes 13, and any positive remainder counts as at least
        // one day: usage 99 gives about 0.21 and shows 1. Usage 100 or more gives 0.
        if(leftHEPADays>1){
            left = (int)Math.ceil(leftHEPADays);
        }else if(leftHEPADays>0){
            left = 1;
        }

        // Shown through the application's current activity and its support fragment manager, not
        // this fragment's own host.
        DeviceAF100LifetimeDialog.newInstance(100-mDevice.getHEPAUsageTime(), left).show(
                KaichiApplication.getCurrentActivity().getSupportFragmentManager());
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields, which is why dataListener and the sleep-mode methods
        // check their views for null.
        unbinder.unbind();
        DeviceManager.getInstance().unregisterDataObserver(mDataObserver);
    }

    /**
     * Only the last element of the list is shown and cached. The view null check skips lists that
     * arrive after unbind.
     */
    DeviceInfoActivity.DataListener dataListener = new DeviceInfoActivity.DataListener() {
        @Override
        public void sendOutPm25(List pm25List) {
            if(null != pm25List && !pm25List.isEmpty() && null != pmOutdoorValue){
                pmOutdoorValue.setText(pm25List.get(pm25List.size()-1).toString());
                PrefUtil.setStringValue(getContext(), "EXTRA_DATA_PM25", pm25List.get(pm25List.size()-1).toString());
            }
        }
    };

    private void syncDeviceState(AirFilterDevice device) {
        if (null != device) {
            // The product check reads mDevice, which onDataUpdated has just set to this same
            // object.
            if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
                // mIsSleepMode still holds the state from the previous update. The mode switch
                // below then updates it, and turnOnSleepMode writes "-" at once.
                if (mIsSleepMode) {
                    pmIndoorValue.setText("-");
                } else {
                    // The & 0xffff mask keeps the low 16 bits, so a reading of -1 shows as 65535.
                    pmIndoorValue.setText(String.valueOf(device.getPM25() & 0xffff));
                }
                mSleepModeTips.setVisibility(mIsSleepMode ? View.VISIBLE : View.GONE);
            } else {
                pmIndoorValue.setText(String.valueOf(device.getPM25() & 0xffff));
            }

            // HEPA usage counts as percent used; for example, usage 35 shows 65%.
            int lifeTime = 100-device.getHEPAUsageTime();

            setLifeTimeText(lifeTime);

            // Sleep mode is re-evaluated only for a reachable device; while offline or connecting,
            // the previous state is kept. When powered on, modes 1 and 2 leave sleep mode, 3
            // enters it, and other modes change nothing. Any other power state leaves it.
            if (device.getState() != Device.State.OFFLINE && device.getState() != Device.State.CONNECTING) {
                if (device.getPowerState() == 1) {
                    switch (device.getMode()) {
                        case 1:
                            turnOffSleepMode();
                            break;
                        case 2:
                            turnOffSleepMode();
                            break;
                        case 3:
                            turnOnSleepMode();
                            break;
                        default:
                            break;
                    }
                } else {
                    turnOffSleepMode();
                }
            }
        }
    }

    private void setLifeTimeText(int lifeTime) {
        // The "%" sign, the last character, is drawn at half the current text size in pixels; for
        // example, 48 px digits get a 24 px sign.
        float size = deviceLifetimeValue.getTextSize();
        SpannableString lifeTimeText = new SpannableString(lifeTime+"%");
        lifeTimeText.setSpan(new AbsoluteSizeSpan((int)(size/2)), lifeTimeText.length()-1, lifeTimeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        deviceLifetimeValue.setText(lifeTimeText);
    }

    /**
     * Power 1 starts the particle animation, 0 resets the image and stops the animation, and other
     * values do nothing.
     */
    private void syncPowerState(AirFilterDevice device) {
        // 判断开关状态，处理开关逻辑
        if (device.getPower() == 1) {
            mCentripetalParticleView.start();
        } else if (device.getPower() == 0) {
            switchAirQualityStateToDeviceOff();
            mCentripetalParticleView.stop();
        }
    }

    private void switchAirQualityStateToDeviceOffline() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.device_pm25_bg);
    }

    private void switchAirQualityStateToDeviceOff() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.device_pm25_bg);
    }

    /**
     * Acts only for offline or connecting states; other states leave the image and animation
     * unchanged.
     */
    private void syncConnectionState(AirFilterDevice device) {
        // 判断联网状态,处理联网逻辑。
        if (device.getState() == Device.State.OFFLINE || device.getState() == Device.State.CONNECTING) {
            switchAirQualityStateToDeviceOffline();
            mCentripetalParticleView.stop();
        }
    }

    /**
     * Has effect only for AF100 devices. The views are null-checked in case unbind has already
     * cleared them.
     */
    private void turnOnSleepMode() {
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
            if (null != mSleepModeTips)
                mSleepModeTips.setVisibility(View.VISIBLE);
            mIsSleepMode = true;
            if (null != pmIndoorValue) {
                pmIndoorValue.setText("-");
            }
        }
    }

    /**
     * Clears the flag and hides the tip but leaves the indoor text as "-"; the next update writes
     * the number again.
     */
    private void turnOffSleepMode() {
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID)) {
            if (null != mSleepModeTips)
                mSleepModeTips.setVisibility(View.GONE);
            mIsSleepMode = false;
        }
    }

    /**
     * Only updates are handled; additions and removals are ignored.
     */
    private DataObserver<Device> mDataObserver = new DataObserver<Device>() {
        @Override
        public void onDataAdded(Device data) {

        }

        @Override
        public void onDataRemoved(Device data) {

        }

        @Override
        public void onDataUpdated(Device data) {
            // Updates for other devices, or for types other than AF100-style air filters, are
            // skipped. The matching object replaces mDevice, so later clicks read the fresh usage
            // time.
            if (data != null && data.equals(mDevice)) {
                if (data instanceof AirFilterDevice) {
                    mDevice = (AirFilterDevice) data;
                    syncDeviceState(mDevice);
                }
            }
        }
    };
}
