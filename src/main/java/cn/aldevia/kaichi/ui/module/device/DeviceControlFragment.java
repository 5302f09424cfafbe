/*
 * Shows one air-filter device's state and lets the user toggle power, choose user, auto or sleep
 * mode, and step the fan speed. The device arrives serialized in the arguments, and button clicks
 * are passed as commands to two presenters. Their show callbacks set a pending flag, run a ripple
 * on the pressed button, and finally redraw through syncDeviceStatus. DeviceManager updates also
 * redraw, but are ignored while a command is pending. A redraw picks button icons, an air-quality
 * label and a particle count, and cross-fades the host activity's background between light and
 * dark themes; sleep mode on page 0 is dark, and scrolling off that page blends back to white.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.PowerableDevice;
import cn.aldevia.kaichi.mvp.presenter.DeviceControlViewPresenter;
import cn.aldevia.kaichi.mvp.presenter.PowerableDevicePresenter;
import cn.aldevia.kaichi.mvp.view.DeviceControlView;
import cn.aldevia.kaichi.mvp.view.PowerableDeviceView;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.mvp.MvpBaseFragment;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.RippleDrawable;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;
import com.legendmohe.rappid.ui.UnswipableViewPager;
import com.legendmohe.rappid.util.AnimationUtil;
import com.legendmohe.rappid.util.LogUtil;

/**
 * It is the view for both presenters, a page-change listener for the pager callbacks, and a
 * DataObserver fed by DeviceManager.
 */
public class DeviceControlFragment extends MvpBaseFragment<DeviceControlViewPresenter> implements DeviceControlView,
        ViewPager.OnPageChangeListener, PowerableDeviceView, DataObserver<Device> {
    private static final String TAG = "DeviceControlFragment";
    /**
     * Particle counts used by syncFanSpeedStatus for fan levels 1, 2 and 3; level 0 leaves the
     * current count unchanged.
     */
    private static final int PARTICLE_NUMBER_LOW = 50;
    private static final int PARTICLE_NUMBER_MIDDLE = 150;
    private static final int PARTICLE_NUMBER_HIGH = 200;

    @BindView(R.id.device_info_state_imageView)
    UnrepeatableImageSwitcher mDeviceInfoStateImageView;
    @BindView(R.id.device_info_main_msg_textview)
    TextView mDeviceInfoMainMsgTextview;
    @BindView(R.id.device_info_sub_msg_textview)
    TextView mDeviceInfoSubMsgTextview;
    @BindView(R.id.device_info_state_containner)
    RelativeLayout mDeviceInfoStateContainner;
    @BindView(R.id.device_power_button)
    UnrepeatableImageSwitcher mDevicePowerButton;
    @BindView(R.id.device_auto_button)
    UnrepeatableImageSwitcher mDeviceAutoButton;
    @BindView(R.id.device_fan_level_button)
    UnrepeatableImageSwitcher mDeviceFanLevelButton;
    @BindView(R.id.device_sleep_mode_button)
    UnrepeatableImageSwitcher mDeviceSleepModeButton;
    @BindView(R.id.device_info_control_button_containner)
    LinearLayout mDeviceInfoControlButtonContainner;
    @BindView(R.id.centripetalParticleView)
    CentripetalParticleView mCentripetalParticleView;
    @BindView(R.id.device_info_detail_msg_textview)
    TextView mDeviceInfoDetailMsgTextview;
    @BindView(R.id.device_info_device_connection_textview)
    FontableTextView mDeviceInfoDeviceConnectionTextview;
    @BindView(R.id.device_control_container)
    UnswipableViewPager mControlContainer;

    /**
     * HSV components of the dark text colour (from) and white (to). They are filled in setupViews
     * and blended per component in onPageScrolled.
     */
    private final float mBgFromColor[] = new float[3];
    private final float mBgToColor[] = new float[3];
    private int mColorAnimationDuration = 500;
    /**
     * A value of -1 means no theme has been applied yet, so the first fade of either kind always
     * runs.
     */
    private int mCurrentTheme = -1;
    private static final int THEME_LIGHT = 0;
    private static final int THEME_DARK = 1;
    /**
     * The running background fade; it is cancelled before a new one starts so two fades don't both
     * write the background colour.
     */
    private AnimatorSet mAnimatorSet;
    private AirFilterDevice mDevice;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Unbinder unbinder;
    /**
     * Set by the showStart callbacks and cleared by the success or error replies. While set, the
     * click handlers return early and onDataUpdated ignores updates.
     */
    private boolean mHasPendingCmd;
    private PowerableDevicePresenter mPowerableDevicePresenter;
    /**
     * The mode the last click or fan-speed reply asked for: 1 user, 2 auto, 3 sleep, 0 none.
     * showErrorSetDeviceMode relies on it to find which button's ripple to stop.
     */
    private byte mPendingMode = 0;

    /**
     * The device travels as a Serializable under EXTRA_DATA; onCreate casts it back to
     * AirFilterDevice, so callers must pass an AirFilterDevice.
     */
    public static DeviceControlFragment newInstance(Device device) {
        DeviceControlFragment fragment = new DeviceControlFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is no device to show, so creation fails immediately.
        if (getArguments() == null) {
            throw new NullPointerException("bundle device is null");
        }
        // The main presenter is given the device before any view exists, so every click handler
        // can send commands through it.
        mDevice = (AirFilterDevice) getArguments().getSerializable("EXTRA_DATA");
        mPresenter.setDevice(mDevice);

        // Created and started once per onCreate; onDestroyView stops it.
        mPowerableDevicePresenter = new PowerableDevicePresenter(this);
        mPowerableDevicePresenter.start();
    }

    @Override
    protected DeviceControlViewPresenter createPresenterInstance() {
        return new DeviceControlViewPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration with DeviceManager comes after setupViews because onDataUpdated writes
        // straight to the bound views.
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_device_control, container, false);
        setupViews(root);

        DeviceManager.getInstance().registerDataObserver(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        // The presenter and observer are detached before unbind nulls the view fields, so their
        // callbacks do not reach cleared fields.
        mPowerableDevicePresenter.stop();
        DeviceManager.getInstance().unregisterDataObserver(this);

        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick({R.id.device_power_button})
    public void onDevicePowerButtonClick(View view) {
        // A command is already in flight, so the tap is dropped until its reply clears the flag.
        if (isPendingCmd()) {
            return;
        }
        // Power can only be toggled while the device is ONLINE; in any other state the tap does
        // nothing.
        if (mDevice.getState() == Device.State.ONLINE) {
            switch (view.getId()) {
                case R.id.device_power_button:
                    mPowerableDevicePresenter.doTogglePower(mDevice);
                    break;
            }
        }
    }

    @OnClick({R.id.device_auto_button, R.id.device_fan_level_button, R.id.device_sleep_mode_button})
    public void onDeviceControlButtonClick(View view) {
        if (isPendingCmd()) {
            return;
        }
        // The mode and speed buttons need a device that is online and powered on; a power state of
        // 0 makes every tap a no-op.
        if (mDevice.getState() != Device.State.ONLINE || mDevice.getPowerState() == 0) {
            return;
        }
        switch (view.getId()) {
            // Outside user mode the fan button first asks for mode 1; in mode 1 it steps the
            // speed. Both paths set mPendingMode to 1, so a failed mode command stops the fan
            // button's ripple.
            case R.id.device_fan_level_button:
                if (mDevice.getPowerState() == 1) {
                    if (mDevice.getMode() != 1) {
                        mPendingMode = 1;
                        mPresenter.doSetMode((byte) 1);
                    } else {
                        mPendingMode = 1;
                        mPresenter.doToggleSpeed();
                    }
                }
                break;
            case R.id.device_auto_button:
                // Tapping the mode that is already active sends nothing; the sleep button below
                // follows the same rule.
                if (mDevice.getPowerState() == 1 && mDevice.getMode() != 2) {
                    mPendingMode = 2;
                    mPresenter.doSetMode((byte) 2);
                }
                break;
            case R.id.device_sleep_mode_button:
                if (mDevice.getPowerState() == 1 && mDevice.getMode() != 3) {
                    mPendingMode = 3;
                    mPresenter.doSetMode((byte) 3);
                }
                break;
        }
    }

    @Override
    public void setupViews(View rootView) {
        // Must run before any bound field below is touched; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        // Using the child fragment manager makes the pager's pages belong to this fragment rather
        // than to the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mControlContainer.setAdapter(mSectionsPagerAdapter);

        // Each switcher gets the same fade-in and fade-out pair and a factory whose ImageViews
        // start with an off icon. The screen shows the off state until onResume calls
        // syncDeviceStatus.
        mDevicePowerButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDevicePowerButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDevicePowerButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_device_off);
                return imageView;
            }
        });

        mDeviceAutoButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceAutoButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceAutoButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_device_auto_off);
                return imageView;
            }
        });

        mDeviceFanLevelButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceFanLevelButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceFanLevelButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_wind_speed_off);
                return imageView;
            }
        });

        mDeviceSleepModeButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceSleepModeButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceSleepModeButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_device_sleep_off);
                return imageView;
            }
        });

        mDeviceInfoStateImageView.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceInfoStateImageView.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceInfoStateImageView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageResource(R.mipmap.ic_air_quality_off);
                return imageView;
            }
        });

        // Stored as HSV so onPageScrolled can interpolate hue, saturation and value separately.
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.karcher_text_default), mBgFromColor);
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.karcher_white), mBgToColor);

        // Posted so it runs after layout, when getWidth returns the real size rather than 0. For a
        // 120 px button, buttonRadius is 60, so the drawable receives 100 and 50 as its first two
        // arguments.
        mDevicePowerButton.post(new Runnable() {
            @Override
            public void run() {
                int buttonRadius = mDevicePowerButton.getWidth()/2;
                RippleDrawable rippleDrawable = new RippleDrawable(buttonRadius + 40, buttonRadius - 10, 3, 2000, false);
                mDevicePowerButton.setBackground(rippleDrawable);
            }
        });
        mDeviceAutoButton.post(new Runnable() {
            @Override
            public void run() {
                int buttonRadius = mDeviceAutoButton.getWidth()/2;
                RippleDrawable rippleDrawable = new RippleDrawable(buttonRadius + 40, buttonRadius - 10, 3, 2000, false);
                mDeviceAutoButton.setBackground(rippleDrawable);
            }
        });
        mDeviceFanLevelButton.post(new Runnable() {
            @Override
            public void run() {
                int buttonRadius = mDeviceFanLevelButton.getWidth()/2;
                RippleDrawable rippleDrawable = new RippleDrawable(buttonRadius + 40, buttonRadius - 10, 3, 2000, false);
                mDeviceFanLevelButton.setBackground(rippleDrawable);
            }
        });
        mDeviceSleepModeButton.post(new Runnable() {
            @Override
            public void run() {
                int buttonRadius = mDeviceSleepModeButton.getWidth()/2;
                RippleDrawable rippleDrawable = new RippleDrawable(buttonRadius + 40, buttonRadius - 10, 3, 2000, false);
                mDeviceSleepModeButton.setBackground(rippleDrawable);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored device every time the fragment returns to the foreground.
        syncDeviceStatus(mDevice);
    }

    @Override
    public void showStartRefreshingDeviceStatus() {

    }

    @Override
    public void showSuccessRefreshingDeviceStatus(AirFilterDevice device) {
        LogUtil.d(TAG, "showSuccessRefreshingDeviceStatus: " + device);
        // The refreshed device replaces the stored one before redrawing, so later clicks and page
        // callbacks read its state.
        mDevice = device;
        getBaseActivity().dismissLoadingDialog();
        syncDeviceStatus(device);
    }

    @Override
    public void showErrorRefreshingDeviceStatus() {

    }

    /**
     * 同步设备状态
     */
    private void syncDeviceStatus(final AirFilterDevice device) {
        // A null device leaves the whole screen unchanged.
        if (device != null) {
            if (device.getState() == Device.State.OFFLINE || device.getState() == Device.State.CONNECTING) {
                // 设备离线或者正在连接时时，显示断开连接
                syncConnectionState(device);
            } else {
                LogUtil.e("---->>>--", "---->>>--control");
                syncPowerState(device);
                // Fan, mode and air-quality views are updated only while powered on; when off,
                // syncPowerState has already drawn the off state. A mode or air-quality code
                // outside the listed cases leaves that view as it was.
                if (device.getPowerState() == 1) {
                    syncFanSpeedStatus();

                    switch (device.getMode()) {
                        case 1:
                            switchModeToUser();
                            break;
                        case 2:
                            switchModeToAuto();
                            break;
                        case 3:
                            switchModeToSleep();
                            break;
                    }
                    switch (device.getAirQuality()) {
                        case 0:
                            switchAirQualityStateToBad();
                            break;
                        case 1:
                            switchAirQualityStateToNormal();
                            break;
                        case 2:
                            switchAirQualityStateToGood();
                            break;
                    }
                }
            }
            // The custom name is set on every non-null path, including offline and connecting.
            mDeviceInfoDetailMsgTextview.setText(device.getCustomName());
        }
    }

    // 设置设备离线或者正在连接的状态
    private void syncConnectionState(AirFilterDevice device) {
        // Goes to the light theme and off icons, like power-off, but with the offline label
        // instead of the off label.
        if (device.getState() == Device.State.OFFLINE || device.getState() == Device.State.CONNECTING) {

            fadeToLightTheme();
            switchAirQualityStateToDeviceOffline();
            mDevicePowerButton.setImageResource(R.mipmap.ic_device_off);
            mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_off);
            mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_off);
            mDeviceSleepModeButton.setImageResource(R.mipmap.ic_device_sleep_off);

            // The particle view is stopped here unless the last recorded power value equals this
            // device's power value; this method does not update that record.
            if(sLastPowerState != device.getPower()){
                mCentripetalParticleView.stop();
            }
        }
    }

    // 同步设备电源状态
    private int sLastPowerState = -1;

    private void syncPowerState(AirFilterDevice device) {
        if (device.getPower() == 1) {
            // In sleep mode (3) the power button shows its sleep variant icon; otherwise it shows
            // the normal on icon.
            mDevicePowerButton.setImageResource(device.getMode() == 3 ? R.mipmap.ic_device_on_sleep : R.mipmap.ic_device_on);
            if(sLastPowerState != device.getPower()){
                mCentripetalParticleView.start();
            }
        } else if (device.getPower() == 0) {
            // fadeToLightTheme ends by calling syncPowerState(mDevice). By then the theme is
            // already light, so that nested call skips the fade and does not loop back here again.
            fadeToLightTheme();
            switchAirQualityStateToDeviceOff();
            mDevicePowerButton.setImageResource(R.mipmap.ic_device_off);
            mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_off);
            mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_off);
            mDeviceSleepModeButton.setImageResource(R.mipmap.ic_device_sleep_off);

            if(sLastPowerState != device.getPower()){
                mCentripetalParticleView.stop();
            }
        }
        // Recorded only after the comparisons above, so the next call compares against this call's
        // value.
        sLastPowerState = device.getPower();
    }

    // 切换到自动模式
    private void switchModeToAuto() {
        mDeviceSleepModeButton.setImageResource(R.mipmap.ic_device_sleep_off);
        mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_on);

        fadeToLightTheme();
    }

    // 切换到睡眠模式
    private void switchModeToSleep() {
        // Redraws the power button first so it takes the sleep variant for mode 3.
        syncPowerState(mDevice);
        mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_off_sleep);
        mDeviceSleepModeButton.setImageResource(R.mipmap.ic_device_sleep_on);

        DeviceInfoActivity deviceInfoActivity = ((DeviceInfoActivity) getActivity());
        // The dark theme is applied only when the activity reports page 0 as selected; on other
        // pages the current theme stays.
        if (deviceInfoActivity.getCurrentSelectedPage() == 0) {
            fadeToDarkTheme();
        }
    }

    // 切换到普通模式
    private void switchModeToUser() {
        mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_off);
        mDeviceSleepModeButton.setImageResource(R.mipmap.ic_device_sleep_off);
        fadeToLightTheme();
    }

    private void switchAirQualityStateToDeviceOffline() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_off);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.air_quality_state_device_offline));
    }

    private void switchAirQualityStateToDeviceOff() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_off);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.air_quality_state_device_off));
    }

    private void switchAirQualityStateToGood() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_good);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.air_quality_state_good));
    }

    private void switchAirQualityStateToNormal() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_normal);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.air_quality_state_normal));
    }

    private void switchAirQualityStateToBad() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_bad);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.air_quality_state_bad));
    }

    /**
     * Reads the speed from mDevice rather than a parameter. Speed 0 shows the off icon and keeps
     * the particle count, and levels outside 0 to 3 change nothing.
     */
    private void syncFanSpeedStatus() {
        switch (mDevice.getSpeedLevel()) {
            case 0:
                mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_off);
                break;
            case 1:
                mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_level_one);
                mCentripetalParticleView.setParticleNumber(PARTICLE_NUMBER_LOW);
                break;
            case 2:
                mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_level_two);
                mCentripetalParticleView.setParticleNumber(PARTICLE_NUMBER_MIDDLE);
                break;
            case 3:
                mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_level_three);
                mCentripetalParticleView.setParticleNumber(PARTICLE_NUMBER_HIGH);
                break;
        }

    }

    /**
     * Guarded by mCurrentTheme, so repeated redraws in sleep mode don't restart the fade.
     */
    private void fadeToDarkTheme() {
        if (mCurrentTheme == THEME_DARK) {
            return;
        }
        mCurrentTheme = THEME_DARK;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        final DeviceInfoActivity deviceInfoActivity = ((DeviceInfoActivity) getActivity());
        final ViewGroup mainLayout = deviceInfoActivity.getDeviceInfoMainLayout();
        final int toColor = ContextCompat.getColor(getContext(), R.color.karcher_text_default);
        // The fade starts from the layout's current colour, so a cancelled fade continues from
        // wherever it stopped. The cast requires the activity layout's background to be a
        // ColorDrawable.
        ValueAnimator valueAnimator = AnimationUtil.animateColorChange(((ColorDrawable) mainLayout.getBackground()).getColor(),
                toColor, mColorAnimationDuration, new AnimationUtil.AnimateColorChangeListener() {
                    @Override
                    public void onColorChange(int color) {
                        mainLayout.setBackgroundColor(color);
                    }
                });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(valueAnimator);
        // The tab layout switches theme as soon as the fade begins, not when it ends.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                deviceInfoActivity.switchTablayoutToTheme(THEME_DARK);
            }
        });
        mAnimatorSet.start();
    }

    private void fadeToLightTheme() {
        if (mCurrentTheme == THEME_LIGHT) {
            return;
        }
        mCurrentTheme = THEME_LIGHT;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        final DeviceInfoActivity deviceInfoActivity = ((DeviceInfoActivity) getActivity());
        final ViewGroup mainLayout = deviceInfoActivity.getDeviceInfoMainLayout();
        final int toColor = ContextCompat.getColor(getContext(), R.color.karcher_white);
        ValueAnimator valueAnimator = AnimationUtil.animateColorChange(((ColorDrawable) mainLayout.getBackground()).getColor(),
                toColor, mColorAnimationDuration, new AnimationUtil.AnimateColorChangeListener() {
                    @Override
                    public void onColorChange(int color) {
                        mainLayout.setBackgroundColor(color);
                    }
                });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(valueAnimator);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                deviceInfoActivity.switchTablayoutToTheme(THEME_LIGHT);
            }
        });
        mAnimatorSet.start();
        // Redraws the power state after every real switch to light; syncPowerState explains why
        // this does not recurse without end.
        syncPowerState(mDevice);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only movement from page 0 blends, and only while the device is online, on and in sleep
        // mode, which is exactly when page 0 is dark.
        if (position != 0) {
            return;
        }
        if (mDevice.getMode() != 3 || mDevice.getPowerState() != 1 ||
                mDevice.getState() != Device.State.ONLINE) {
            return;
        }

        // 滑动时背景颜色渐变
        float[] offsetColor = new float[3];
        // Linear blend per component. For example, at positionOffset 0.5 a value channel of 0.2
        // heading to 1.0 becomes 0.2 + 0.8 × 0.5 = 0.6.
        offsetColor[0] = mBgFromColor[0] + (mBgToColor[0] - mBgFromColor[0]) * positionOffset;
        offsetColor[1] = mBgFromColor[1] + (mBgToColor[1] - mBgFromColor[1]) * positionOffset;
        offsetColor[2] = mBgFromColor[2] + (mBgToColor[2] - mBgFromColor[2]) * positionOffset;

        ViewGroup mainLayout = ((DeviceInfoActivity) getActivity()).getDeviceInfoMainLayout();
        mainLayout.setBackgroundColor(Color.HSVToColor(offsetColor));
    }

    @Override
    public void onPageSelected(int position) {
        DeviceInfoActivity deviceInfoActivity = ((DeviceInfoActivity) getActivity());
        // Uses the same rule as the redraw: dark only for page 0 with the device powered on in
        // sleep mode; every other case is light.
        if (position == 0 && mDevice.getMode() == 3 && mDevice.getPowerState() == 1) {
            deviceInfoActivity.switchTablayoutToTheme(THEME_DARK);
        } else {
            deviceInfoActivity.switchTablayoutToTheme(THEME_LIGHT);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void markPendingCmd(boolean isPending) {
        mHasPendingCmd = isPending;
    }

    private boolean isPendingCmd() {
        return mHasPendingCmd;
    }

    @Override
    public void showPowerChangeSuccess(PowerableDevice powerableDevice) {
        // The flag is cleared first so the redraw below, and later data updates, are no longer
        // blocked.
        markPendingCmd(false);
        mPendingMode = 0;

        // Powering on triggers a full redraw plus a status refresh, whose result arrives in
        // showSuccessRefreshingDeviceStatus. Powering off redraws only the power state.
        if (powerableDevice.getPowerState() == 1) {
            syncDeviceStatus((AirFilterDevice) powerableDevice);
            mPresenter.doRefreshDeviceStatus();
        } else {
            syncPowerState(((AirFilterDevice) powerableDevice));
        }
        stopPowerButtonRippleEffect();
    }

    @Override
    public void showPowerChangeFail(PowerableDevice powerableDevice) {
        markPendingCmd(false);
        mPendingMode = 0;
        stopPowerButtonRippleEffect();
        getBaseActivity().showPromptDialog(getString(R.string.device_control_cannot_change_power_state));
    }

    @Override
    public void showStartChangingPower(PowerableDevice powerableDevice, boolean powerOn) {
        // From here until a success or failure reply, both the click guards and onDataUpdated
        // respect the pending flag.
        markPendingCmd(true);
        startPowerButtonRippleEffect();
    }

    @Override
    public void showStartChangingMode(AirFilterDevice device, byte mode) {
        markPendingCmd(true);
        View targetView = null;
        // Only auto (2) and sleep (3) get a ripple; mode 1 has no case, so asking for user mode
        // starts none here.
        switch (mode) {
            case 2:
                targetView = mDeviceAutoButton;
                break;
            case 3:
                targetView = mDeviceSleepModeButton;
                break;
        }

        if (targetView != null) {
            // Stopping before starting makes an already-running ripple restart from its beginning.
            RippleDrawable rippleDrawable = (RippleDrawable) targetView.getBackground();
            rippleDrawable.stopAnimation();
            rippleDrawable.startAnimation();
        }
    }

    @Override
    public void showSuccessSetDeviceMode(AirFilterDevice device) {
        markPendingCmd(false);
        View targetView = null;
        // The button is chosen from the mode the device reports, not from mPendingMode. Mode 1
        // stops the fan ripple that a chained speed-then-mode command left running.
        switch (device.getMode()) {
            case 1:
                targetView = mDeviceFanLevelButton;
                switchModeToUser();
                break;
            case 2:
                targetView = mDeviceAutoButton;
                switchModeToAuto();
                break;
            case 3:
                targetView = mDeviceSleepModeButton;
                switchModeToSleep();
                break;
        }
        if (targetView != null) {
            RippleDrawable rippleDrawable = (RippleDrawable) targetView.getBackground();
            rippleDrawable.stopAnimation();
        }
        mPendingMode = 0;
    }

    @Override
    public void showErrorSetDeviceMode() {
        markPendingCmd(false);
        getBaseActivity().showPromptDialog(getString(R.string.device_control_send_cmd_fail));
        View targetView = null;
        // The error callback carries no device, so the button comes from mPendingMode; 0 matches
        // no case and stops nothing.
        switch (mPendingMode) {
            case 1:
                targetView = mDeviceFanLevelButton;
                break;
            case 2:
                targetView = mDeviceAutoButton;
                break;
            case 3:
                targetView = mDeviceSleepModeButton;
                break;
        }
        if (targetView != null) {
            RippleDrawable rippleDrawable = (RippleDrawable) targetView.getBackground();
            rippleDrawable.stopAnimation();
        }
        mPendingMode = 0;
    }

    @Override
    public void showStartChangingFanSpeed(AirFilterDevice device, int fanSpeed) {
        markPendingCmd(true);
        startFanButtonRippleEffect();
    }

    @Override
    public void showSuccessSetFanSpeed(AirFilterDevice device) {
        // A speed change outside user mode chains a mode-1 command. The pending flag stays set and
        // the fan ripple keeps running until showSuccessSetDeviceMode or showErrorSetDeviceMode
        // arrives.
        if (device.getMode() != 1) {
            // 模式不是普通模式的时候，先将模式改变为普通模式
            mPresenter.doSetMode((byte) 1);
            mPendingMode = 1;
        } else {
            switchModeToUser();
            markPendingCmd(false);
            mPendingMode = 0;
            stopFanButtonRippleEffect();
        }
    }

    @Override
    public void showErrorSetFanSpeed() {
        markPendingCmd(false);
        mPendingMode = 0;
        stopFanButtonRippleEffect();
        getBaseActivity().showPromptDialog(getString(R.string.device_control_send_cmd_fail));
    }

    /**
     * Each start helper stops the ripple before starting it again so a running one restarts; a
     * null background is skipped. The stop helpers below apply the same null check.
     */
    private void startPowerButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDevicePowerButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
            rippleDrawable.startAnimation();
        }
    }

    private void stopPowerButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDevicePowerButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
        }
    }

    private void startFanButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDeviceFanLevelButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
            rippleDrawable.startAnimation();
        }
    }

    private void stopFanButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDeviceFanLevelButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
        }
    }

    private void startAutoButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDeviceAutoButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
            rippleDrawable.startAnimation();
        }
    }

    private void stopAutoButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDeviceAutoButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
        }
    }

    private void startSleepButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDeviceSleepModeButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
            rippleDrawable.startAnimation();
        }
    }

    private void stopSleepButtonRippleEffect() {
        RippleDrawable rippleDrawable = (RippleDrawable) mDeviceSleepModeButton.getBackground();
        if (rippleDrawable != null) {
            rippleDrawable.stopAnimation();
        }
    }

    /**
     * Shows the connection text for any state other than ONLINE. INVISIBLE, not GONE, keeps its
     * space in the layout.
     */
    private void syncDeviceConnectionState(Device device) {
        if (device.getState() != Device.State.ONLINE) {
            mDeviceInfoDeviceConnectionTextview.setVisibility(View.VISIBLE);
        } else {
            mDeviceInfoDeviceConnectionTextview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDataUpdated(Device item) {
        // Null items and other device types are ignored.
        if (item == null || !(item instanceof AirFilterDevice)) {
            return;
        }
        // Only updates for the device shown here, matched by equals, are applied, and only while
        // no command is pending, so an update can't redraw over a command still in progress.
        if (item.equals(mDevice) && !isPendingCmd()) {
            mDevice = (AirFilterDevice) item;
            mPresenter.setDevice((AirFilterDevice) item);
            syncDeviceStatus((AirFilterDevice) item);
        }
    }

    @Override
    public void onDataAdded(Device item) {

    }

    @Override
    public void onDataRemoved(Device item) {

    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page 0 also receives the pager itself. Any other position returns null, but getCount
         * never reports more than two pages.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = AirQualityFragment.newInstance(mDevice, mControlContainer);
                    break;
                case 1:
                    fragment = PM25Fragment.newInstance(mDevice);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // There are two pages when the device's product ID matches Config.AF100_PRODUCT_ID,
            // ignoring case; otherwise only page 0 is shown.
            return mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.AF100_PRODUCT_ID) ? 2 : 1;
        }
    }
}
