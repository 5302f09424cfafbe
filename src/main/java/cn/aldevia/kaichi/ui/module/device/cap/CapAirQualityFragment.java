/*
 * Shows the air-quality state of one cap device: a status icon, a PM2.5 text, an optional CO2 row
 * and the device name. onCreate takes the device and its MAC from the hosting CapInfoActivity, and
 * onCreateView binds the views and renders the initial state. While the fragment is attached,
 * EventBus status and connection events re-render it. Rendering runs changeUiIfPro and then
 * setAqi, which read the device's open, online, pm25 and co2 values to pick the icon and texts.
 * Tapping the icon moves a ViewPager, held in a static weak reference, to its last child.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.eventbus.BLEDeviceOnlineStateEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.DeviceStatus;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CapAirQualityFragment extends BaseFragment {
    @BindView(R.id.centripetalParticleView)
    CentripetalParticleView mCentripetalParticleView;

    @BindView(R.id.device1_info_state_imageView)
    UnrepeatableImageSwitcher mDeviceInfoStateImageView;

    @BindView(R.id.aqi_container)
    LinearLayout mAqiContainer;

    @BindView(R.id.aqi_content_textview)
    TextView mAqiConentTextview;

    @BindView(R.id.co2_container)
    LinearLayout mCo2Container;

    @BindView(R.id.co2_content_textview)
    TextView mCo2ContentTextview;

    @BindView(R.id.device_name_textview)
    TextView mDeviceName;

    private Unbinder unbinder;

    /**
     * Static, so the most recent newInstance call with a pager replaces it for every instance; the
     * weak reference lets the pager be collected.
     */
    private static WeakReference<ViewPager> weakRef;

    /**
     * Matched against incoming events to filter them to this device; set in onCreate.
     */
    private String macAddress;
    private CapDevice mDevice;

    public CapAirQualityFragment() {
    }

    /**
     * The device is stored under "EXTRA_DATA", but onCreate reads the device from the activity, so
     * here the arguments only need to be non-null.
     */
    public static CapAirQualityFragment newInstance(CapDevice device) {
        CapAirQualityFragment fragment = new CapAirQualityFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, but it also records the pager that qualityOnClicked moves.
     */
    public static CapAirQualityFragment newInstance(CapDevice device, ViewPager viewPager) {
        CapAirQualityFragment fragment = new CapAirQualityFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        weakRef = new WeakReference<>(viewPager);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subscribe methods below are delivered through the default EventBus on the main thread.
        BusProvider.getUIBusInstance().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getUIBusInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set only when arguments exist, and setupViews and the event handlers
        // depend on them, so the fragment must be created through newInstance.
        if (getArguments() != null) {
            mDevice = getAct().getDevice();
            macAddress = mDevice.getXDevice().getMacAddress();
        }
    }

    /**
     * Casts the host activity, so any other activity type throws ClassCastException.
     */
    private CapInfoActivity getAct() {
        return (CapInfoActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cap_airquality, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View rootView) {
        // Binding must come first because every line below uses the bound fields.
        unbinder = ButterKnife.bind(this, rootView);
        mDeviceInfoStateImageView.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceInfoStateImageView.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        // The factory makes the switcher's child ImageViews, each showing the off icon until a
        // state is chosen.
        mDeviceInfoStateImageView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView iView = new ImageView(getContext());
                iView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                iView.setImageResource(R.mipmap.ic_air_quality_off);
                return iView;
            }
        });

        // Falls back through the name, the custom name, the XDevice's name and then a default per
        // product id; for example, an empty name with a custom name of "Bedroom" shows "Bedroom".
        String name = mDevice.getDevice().getName();
        if (TextUtils.isEmpty(name)) {
            name = mDevice.getDevice().getCustomName();
        }
        if (TextUtils.isEmpty(name)) {
            name = mDevice.getDevice().getXDevice().getDeviceName();
        }
        if (TextUtils.isEmpty(name)) {
            String productId = mDevice.getXDevice().getProductId();
            if (productId.equals(Config.CAP_PRODUCT_ID)) {
                name = getString(R.string.cap_control_def_name);
            } else if (productId.equals(Config.CAP_PRO_PRODUCT_ID)) {
                name = getString(R.string.cap_control_def_name_pro);
            } else if (productId.equals(Config.CAP_HOME_PRODUCT_ID)) {
                name = getString(R.string.cap_control_def_name_home);
            } else {
                // An unknown product with no name shows empty text.
                name = "";
            }
        }
        mDeviceName.setText(name);

        // Order matters: the CO2 row is shown for Pro first, then setAqi may hide it again through
        // the off state.
        changeUiIfPro();
        setAqi();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields, then clears the static pager reference, which every instance
        // shares.
        unbinder.unbind();
        if (weakRef != null) {
            weakRef.clear();
        }
    }

    private void changeUiIfPro() {
        // For non-Pro devices the CO2 row is never made visible here.
        if (isPro()) {
            mCo2Container.setVisibility(View.VISIBLE);
            setCo2IfPro();
        }
    }

    private void setCo2IfPro() {
        if (!isPro()) {
            return;
        }

        // A closed device shows the off state, which also hides the CO2 row.
        if (!mDevice.isOpenState()) {
            switchAirQualityStateToDeviceOff();
        } else {
            mCo2ContentTextview.setText(mDevice.getCo2() + "");
            // Above 1800 the icon switches to the bad one, overriding the PM2.5 icon; for example,
            // co2 1801 shows bad even when pm25 is 2, while 1800 keeps the PM2.5 icon.
            if (mDevice.getCo2() > 1800) {
                mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_bad);
            } else {
                mAqiContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setAqi() {
        // An offline or closed device shows the off state without reading pm25.
        if (mDevice.getState() == Device.State.OFFLINE || !mDevice.isOpenState()) {
            switchAirQualityStateToDeviceOff();
        } else {
            // pm25 is treated as a level: 0 is bad, 1 normal and 2 good, and any other value falls
            // back to the off look.
            switch (mDevice.getPm25()) {
                case 0:
                    switchAirQualityStateToBad();
                    break;
                case 1:
                    switchAirQualityStateToNormal();
                    break;
                case 2:
                    switchAirQualityStateToGood();
                    break;
                default:
                    switchAirQualityStateToDeviceOff();
            }

            // Runs after the PM2.5 icon is set, so the CO2 check can override it.
            setCo2IfPro();
        }

    }

    private boolean isPro() {
        // Only the Pro product id counts, so home and plain models get no CO2 row.
        boolean isPro = mDevice.getXDevice().getProductId().equals(Config.CAP_PRO_PRODUCT_ID);
        return isPro;
    }

    /**
     * The off state hides the CO2 row and shows the AQI row; the good, normal and bad states only
     * change the icon and text and never restore the CO2 row, which changeUiIfPro does.
     */
    private void switchAirQualityStateToDeviceOff() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_off);

        mAqiConentTextview.setText(getString(R.string.cap_air_quality_state_device_off));
        mCo2Container.setVisibility(View.GONE);
        mAqiContainer.setVisibility(View.VISIBLE);
    }

    private void switchAirQualityStateToGood() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_good);

        mAqiConentTextview.setText(getString(R.string.cap_air_quality_state_good));
    }

    private void switchAirQualityStateToNormal() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_normal);

        mAqiConentTextview.setText(getString(R.string.cap_air_quality_state_normal));
    }

    private void switchAirQualityStateToBad() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_bad);

        mAqiConentTextview.setText(getString(R.string.cap_air_quality_state_bad));

    }

    @OnClick(R.id.device1_info_state_imageView)
    void qualityOnClicked() {
        // Requires more than one child and jumps to the last child index, so 3 children go to item
        // 2; the index comes from the child view count passed to setCurrentItem.
        if (weakRef != null && weakRef.get() != null && weakRef.get().getChildCount() > 1) {
            weakRef.get().setCurrentItem(weakRef.get().getChildCount() - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChange(BLEDeviceStatusEvent event) {
        // Events for other devices are ignored, and the MAC comparison ignores case.
        if (macAddress.equalsIgnoreCase(event.getMacAddress())) {
            DeviceStatus status = event.getStatus();
            // Copies the status into the device object, then re-renders in the same order as
            // setupViews.
            mDevice.setOpenState(status.isOpenState());
            mDevice.setFilterLife(status.getFilterLife());
            mDevice.setPm25(status.getPm25());
            mDevice.setCo2(status.getCo2());
            mDevice.setRuntimeTotal(status.getRuntimeTotal());

            changeUiIfPro();
            setAqi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void capOnlineStateChanged(BLEDeviceOnlineStateEvent event) {
        if (event.getMac().equalsIgnoreCase(macAddress)) {
            // Only disconnect and failed-connect events change the UI; other online states leave
            // it as it is until the next status event.
            if (event.getOnlineState() == BLEDeviceOnlineStateEvent.OnlineState.DISCONNECT
                    || event.getOnlineState() == BLEDeviceOnlineStateEvent.OnlineState.CONNECT_FAILED) {
                switchAirQualityStateToDeviceOff();
            }
        }
    }

}
