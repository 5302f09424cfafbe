/*
 * Shows and drives the control screen of a cap device. Taps on the power, auto, sleep and
 * fan-level buttons go to the presenter, and the show* callbacks stop the matching button ripple,
 * switch its image and copy the new state into mDevice. Power on starts the background particle
 * view with a particle count chosen from the fan speed, while mode 2 (sleep, home product only)
 * fades the host activity's main layout to a dark color and switches the tab layout theme. mDevice
 * is shared by all callbacks and is replaced by updateUI or a successful refresh; the bound view
 * fields are valid only between setupViews and onDestroyView.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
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
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.presenter.cap.CapControlViewPresenter;
import cn.aldevia.kaichi.mvp.view.cap.CapControlView;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.mvp.MvpBaseFragment;
import com.legendmohe.rappid.ui.BaseFragment;
import com.legendmohe.rappid.ui.RippleDrawable;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;
import com.legendmohe.rappid.ui.UnswipableViewPager;
import com.legendmohe.rappid.util.AnimationUtil;
import com.legendmohe.rappid.util.LogUtil;

public class CapControlFragment extends MvpBaseFragment<CapControlViewPresenter> implements CapControlView, ViewPager.OnPageChangeListener {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Particle counts for the background view; setParticleNumBySpeed maps fan speed 1 to MIDDLE, 2
     * to HIGH and anything else to LOW.
     */
    private final static int PARTICLE_NUMBER_LOW = 50;
    private final static int PARTICLE_NUMBER_MIDDLE = 150;
    private final static int PARTICLE_NUMBER_HIGH = 200;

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
    @BindView(R.id.device_sleep_button)
    UnrepeatableImageSwitcher mDeviceSleepButton;
    @BindView(R.id.device_fan_level_button)
    UnrepeatableImageSwitcher mDeviceFanLevelButton;
    @BindView(R.id.device_info_control_button_containner)
    LinearLayout mDeviceInfoControlButtonContainner;
    @BindView(R.id.centripetalParticleView)
    CentripetalParticleView mCentripetalParticleView;

    @BindView(R.id.device_info_detail_msg_textview)
    TextView mDeviceInfoDetailMsgTextview;
    @BindView(R.id.device_info_device_connection_textview)
    FontableTextView mDeviceInfoDeviceConnectionTextview;
    @BindView(R.id.sleep_btn_container)
    LinearLayout mSleepBtnContainer;
    @BindView(R.id.device_control_container)
    UnswipableViewPager mControlContainer;
    @BindView(R.id.bgCentripetalParticleView)
    CentripetalParticleView mBgCentripetalParticleView;

    /**
     * Device whose state the callbacks read and update; taken from the host activity in onCreate
     * and swapped for the newer object in updateUI and showSuccessRefreshingDeviceStatus.
     */
    private CapDevice mDevice;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * HSV triples (hue, saturation, value) filled in setupViews with the dark and light theme
     * colors, so onPageScrolled can blend between them.
     */
    private final float[] mBgFromColor = new float[3];
    private final float[] mBgToColor = new float[3];

    /**
     * Duration handed to AnimationUtil for each theme background fade.
     */
    private int mColorAnimationDuration = 500;

    /**
     * Stores the device under EXTRA_DATA, but onCreate only checks that some arguments exist and
     * reads the device from the activity.
     */
    public static CapControlFragment newInstance(CapDevice device) {
        CapControlFragment fragment = new CapControlFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws when the fragment was built without arguments, for example with the bare
        // constructor instead of newInstance.
        if (getArguments() == null) {
            throw new NullPointerException("bundle device is null");
        }
        // getAct casts the host to CapInfoActivity, so the fragment needs that activity; the
        // presenter receives the same device object the fragment holds.
        mDevice = getAct().getDevice();
        mPresenter.setDevice(mDevice);
    }

    @Override
    protected CapControlViewPresenter createPresenterInstance() {
        return new CapControlViewPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching, and setupViews runs before the view is returned, so every
        // bound field is set before the fragment first uses it.
        View view = inflater.inflate(R.layout.fragment_cap_control, container, false);
        setupViews(view);
        return view;
    }

    public CapInfoActivity getAct() {
        return (CapInfoActivity) getActivity();
    }

    private Unbinder unbinder;

    @Override
    public void onDestroyView() {
        // Must run before super; the unbinder throws if it was already used, so each view creation
        // needs a fresh bind in setupViews.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void setupViews(View rootView) {
        // Must come first here, because every line below uses a bound field.
        unbinder = ButterKnife.bind(this, rootView);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mControlContainer.setAdapter(mSectionsPagerAdapter);

        // Only the home product makes the sleep button container visible; for other products it
        // stays as the layout defines it.
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
            mSleepBtnContainer.setVisibility(View.VISIBLE);
        }

        mDevicePowerButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDevicePowerButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        // The switcher builds its child ImageViews through this factory, starting from the off
        // image; later setImageResource calls swap images with the fade animations set just above.
        mDevicePowerButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.mipmap.ic_device_off);
                return myView;
            }
        });

        mDeviceAutoButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceAutoButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceAutoButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.mipmap.ic_device_auto_off);
                return myView;
            }
        });

        mDeviceSleepButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceSleepButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceSleepButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.mipmap.ic_device_sleep_off);
                return myView;
            }
        });

        mDeviceFanLevelButton.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceFanLevelButton.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceFanLevelButton.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.mipmap.ic_wind_speed_off);
                return myView;
            }
        });

        mDeviceInfoStateImageView.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_in));
        mDeviceInfoStateImageView.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.image_change_fade_out));
        mDeviceInfoStateImageView.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                myView.setImageResource(R.mipmap.ic_air_quality_off);
                return myView;
            }
        });

        // Converted to HSV once, so onPageScrolled can blend per component without converting
        // colors on every scroll event.
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.karcher_text_default), mBgFromColor);
        Color.colorToHSV(ContextCompat.getColor(getContext(), R.color.karcher_white), mBgToColor);

        // Posted so the width is read after layout; before the first layout pass getWidth returns
        // 0. The ripple sizes come from half the width: a width of 120 gives radius 60, so the
        // drawable gets 100 and 50.
        mDevicePowerButton.post(new Runnable() {
            @Override
            public void run() {
                int radius = mDevicePowerButton.getWidth() / 2;
                RippleDrawable rippleDrawable = new RippleDrawable(radius + 40, radius - 10, 3, 2000, false);
                mDevicePowerButton.setBackground(rippleDrawable);
            }
        });
        mDeviceAutoButton.post(new Runnable() {
            @Override
            public void run() {
                int radius = mDeviceAutoButton.getWidth() / 2;
                RippleDrawable rippleDrawable = new RippleDrawable(radius + 40, radius - 10, 3, 2000, false);
                mDeviceAutoButton.setBackground(rippleDrawable);
            }
        });
        mDeviceSleepButton.post(new Runnable() {
            @Override
            public void run() {
                int radius = mDeviceSleepButton.getWidth() / 2;
                RippleDrawable rippleDrawable = new RippleDrawable(radius + 40, radius - 10, 3, 2000, false);
                mDeviceSleepButton.setBackground(rippleDrawable);
            }
        });
        mDeviceFanLevelButton.post(new Runnable() {
            @Override
            public void run() {
                int radius = mDeviceFanLevelButton.getWidth() / 2;
                RippleDrawable rippleDrawable = new RippleDrawable(radius + 40, radius - 10, 3, 2000, false);
                mDeviceFanLevelButton.setBackground(rippleDrawable);
            }
        });
    }

    /**
     * Only forwards to the presenter; the screen itself changes in the show* callbacks, not here.
     */
    @OnClick(R.id.device_power_button)
    public void onDevicePowerButtonClick(View view) {
        mPresenter.doTogglePower();
    }

    @Override
    public void showStartChangingPower() {
        startPowerButtonRippleEffect();
    }

    @Override
    public void showPowerChangeResult(boolean success, boolean powerCurrentState) {
        // The ripple stops on both outcomes, so a failed request never leaves the button pulsing.
        stopPowerButtonRippleEffect();

        // On failure nothing else changes: mDevice and the button image keep their previous state.
        if (!success) {
            getBaseActivity().showPromptDialog(getString(R.string.cap_device_control_cannot_change_power_state));
        } else {
            // The particle animation follows power: on starts it with a count taken from the
            // current speed, off stops it.
            if (powerCurrentState) {
                startAnim();
            } else {
                stopAnim();
            }

            mDevicePowerButton.setImageResource(powerCurrentState ? R.mipmap.ic_device_on : R.mipmap.ic_device_off);
            // Written after the UI update, so onPageScrolled and onPageSelected then see the new
            // power state.
            mDevice.setOpenState(powerCurrentState);
        }
    }

    @OnClick(R.id.device_fan_level_button)
    public void levelControlButtonClick(View view) {
        mPresenter.doSetFanSpeed();
    }

    @Override
    public void showStartChangingFanSpeed() {
        startFanButtonRippleEffect();
    }

    @Override
    public void showFanSetResult(boolean success, int speedLevel) {
        stopFanButtonRippleEffect();

        if (!success) {
            getBaseActivity().showPromptDialog(getString(R.string.cap_device_control_cannot_change_power_state));
        } else {
            // Levels 0, 1 and 2 pick one of three images and are stored on mDevice; any other
            // value shows the off image and leaves the stored level unchanged.
            switch (speedLevel) {
                case 0:
                    mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_level_one);
                    mDevice.setSpeedLevel(0);
                    break;
                case 1:
                    mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_level_two);
                    mDevice.setSpeedLevel(1);
                    break;
                case 2:
                    mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_level_three);
                    mDevice.setSpeedLevel(2);
                    break;
                default:
                    mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_off);
                    break;
            }

            // Reads the level just stored, so speed 1 gives 150 particles; after the default
            // branch it reuses the old level.
            setParticleNumBySpeed();
        }

    }

    @OnClick(R.id.device_auto_button)
    public void autoButtonOnClick(View view) {
        mPresenter.doSetMode();
    }

    /**
     * The sleep button reaches the presenter only for the home product, matching the container
     * visibility set in setupViews.
     */
    @OnClick(R.id.device_sleep_button)
    public void sleepButtonOnClick(View view) {
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
            mPresenter.doSetSleepMode();
        }
    }

    @Override
    public void showStartSetMode() {
        startAutoButtonRippleEffect();
    }

    @Override
    public void showStartSetSleepMode() {
        startSleepButtonRippleEffect();
    }

    /**
     * Both mode ripples are stopped, because either the auto or the sleep button may have started
     * the request.
     */
    @Override
    public void showModeSetResult(boolean success, int mode) {
        stopAutoButtonRippleEffect();
        stopSleepButtonRippleEffect();

        // Unlike the other results there is no early return: after the prompt, the buttons and
        // theme still follow the given mode.
        if (!success) {
            getBaseActivity().showPromptDialog(getString(R.string.cap_device_control_cannot_change_power_state));
        }
        // 0: manual, 1: auto, 2: sleep (home model only)
        switch (mode) {
            // Modes 0 and 1 both switch off the sleep image and return to the light theme; only
            // the auto image differs.
            case 0:
                mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_off);
                mDeviceSleepButton.setImageResource(R.mipmap.ic_device_sleep_off);
                fadeToLightTheme();
                mDevice.setMode(0);
                break;
            case 1:
                mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_on);
                mDeviceSleepButton.setImageResource(R.mipmap.ic_device_sleep_off);
                fadeToLightTheme();
                mDevice.setMode(1);
                break;
            case 2:
                // Mode 2 applies only to the home product; for other products nothing changes,
                // including mDevice, and both ripples are already stopped.
                if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
                    mDeviceAutoButton.setImageResource(R.mipmap.ic_device_auto_off_sleep);
                    mDeviceFanLevelButton.setImageResource(R.mipmap.ic_wind_speed_off_sleep);
                    mDeviceSleepButton.setImageResource(R.mipmap.ic_device_sleep_on);
                    fadeToDarkTheme();
                    mDevice.setMode(2);
                }
                break;
        }
    }

    @Override
    public void updateUI(CapDevice device) {
        // Replaces mDevice first, then replays each state as a success: power before fan so the
        // particle view starts at the new speed, and mode last so in mode 2 its sleep images
        // override the fan image.
        this.mDevice = device;
        showPowerChangeResult(true, mDevice.isOpenState());
        showFanSetResult(true, mDevice.getSpeedLevel());
        showModeSetResult(true, mDevice.getMode());
    }

    @Override
    public void showStartRefreshingDeviceStatus() {
        getBaseActivity().showLoadingDialog(getString(R.string.cap_dialog_loading));
    }

    @Override
    public void showSuccessRefreshingDeviceStatus(CapDevice device) {
        LogUtil.d(TAG, "showSuccessRefreshingDeviceStatus: " + device);
        getBaseActivity().dismissLoadingDialog();
        // A null device keeps the current one; nothing is redrawn here, which is left to updateUI.
        if (device != null) {
            this.mDevice = device;
        }
    }

    /**
     * Offline and off both use the off image and differ only in the main message.
     */
    private void switchAirQualityStateToDeviceOffline() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_off);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.cap_air_quality_state_device_offline));
    }

    private void switchAirQualityStateToDeviceOff() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_off);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.cap_air_quality_state_device_off));
    }

    private void switchAirQualityStateToGood() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_good);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.cap_air_quality_state_good));
    }

    private void switchAirQualityStateToNormal() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_normal);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.cap_air_quality_state_normal));
    }

    private void switchAirQualityStateToBad() {
        mDeviceInfoStateImageView.setImageResource(R.mipmap.ic_air_quality_bad);
        mDeviceInfoMainMsgTextview.setText(getString(R.string.cap_air_quality_state_bad));
    }

    // -1: none yet, 0: light, 1: dark
    private int mCurrentTheme = -1;

    /**
     * Runs only when the theme actually changes, so repeated mode-2 results do not restart the
     * fade.
     */
    private void fadeToDarkTheme() {
        if (mCurrentTheme != 1) {
            mCurrentTheme = 1;
            // A fade still running toward the other theme is cancelled, so two animators never
            // write the background at once.
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
            }

            CapInfoActivity capInfoActivity = (CapInfoActivity) getActivity();
            ViewGroup mainLayout = capInfoActivity.getDeviceInfoMainLayout();
            int endColor = ContextCompat.getColor(getContext(), R.color.karcher_text_default);

            // Starts from the layout's current color, so a cancelled half-finished fade continues
            // from where it stopped; the background must be a ColorDrawable for this cast.
            ValueAnimator bgAnimator = AnimationUtil.animateColorChange(((ColorDrawable) mainLayout.getBackground()).getColor(), endColor, mColorAnimationDuration, new AnimationUtil.AnimateColorChangeListener() {
                @Override
                public void onColorChange(int color) {
                    mainLayout.setBackgroundColor(color);
                }
            });

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(bgAnimator);
            // The tab layout switches theme when the fade starts, not when it ends.
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    capInfoActivity.switchTablayoutToTheme(1);
                }
            });
            mAnimatorSet.start();
        }
    }

    /**
     * Mirror of fadeToDarkTheme toward the light color; since mCurrentTheme starts at -1, the
     * first call of either always runs.
     */
    private void fadeToLightTheme() {
        if (mCurrentTheme != 0) {
            mCurrentTheme = 0;
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
            }

            CapInfoActivity capInfoActivity = (CapInfoActivity) getActivity();
            ViewGroup mainLayout = capInfoActivity.getDeviceInfoMainLayout();
            int endColor = ContextCompat.getColor(getContext(), R.color.karcher_white);

            ValueAnimator bgAnimator = AnimationUtil.animateColorChange(((ColorDrawable) mainLayout.getBackground()).getColor(), endColor, mColorAnimationDuration, new AnimationUtil.AnimateColorChangeListener() {
                @Override
                public void onColorChange(int color) {
                    mainLayout.setBackgroundColor(color);
                }
            });

            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.playTogether(bgAnimator);
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    capInfoActivity.switchTablayoutToTheme(0);
                }
            });
            mAnimatorSet.start();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only on the first page, with the device on and in sleep mode, does scrolling tint the
        // background. Each HSV component moves linearly from the dark to the light color: offset
        // 0.25 gives from + 0.25 × (to − from), and offset 0 keeps the dark color.
        if (position == 0 && mDevice.getMode() == 2 && mDevice.isOpenState()) {
            float[] offsetHsv = new float[]{
                    mBgFromColor[0] + ((mBgToColor[0] - mBgFromColor[0]) * positionOffset),
                    mBgFromColor[1] + ((mBgToColor[1] - mBgFromColor[1]) * positionOffset),
                    mBgFromColor[2] + ((mBgToColor[2] - mBgFromColor[2]) * positionOffset)
            };
            CapInfoActivity capInfoActivity = (CapInfoActivity) getActivity();
            ViewGroup mainLayout = capInfoActivity.getDeviceInfoMainLayout();
            mainLayout.setBackgroundColor(Color.HSVToColor(offsetHsv));
        }
    }

    @Override
    public void onPageSelected(int position) {
        CapInfoActivity capInfoActivity = (CapInfoActivity) getActivity();
        // The dark tab theme uses the same condition as onPageScrolled; every other page or state
        // gets the light theme.
        if (position == 0 && mDevice.getMode() == 2 && mDevice.isOpenState()) {
            capInfoActivity.switchTablayoutToTheme(1);
        } else {
            capInfoActivity.switchTablayoutToTheme(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stopping first makes a running ripple restart from its beginning; a null background is
     * skipped.
     */
    private void startPowerButtonRippleEffect() {
        RippleDrawable background = (RippleDrawable) mDevicePowerButton.getBackground();
        if (background != null) {
            background.stopAnimation();
            background.startAnimation();
        }
    }

    private void stopPowerButtonRippleEffect() {
        RippleDrawable background = (RippleDrawable) mDevicePowerButton.getBackground();
        if (background != null) {
            background.stopAnimation();
        }
    }

    private void startFanButtonRippleEffect() {
        RippleDrawable background = (RippleDrawable) mDeviceFanLevelButton.getBackground();
        if (background != null) {
            background.stopAnimation();
            background.startAnimation();
        }
    }

    private void stopFanButtonRippleEffect() {
        RippleDrawable background = (RippleDrawable) mDeviceFanLevelButton.getBackground();
        if (background != null) {
            background.stopAnimation();
        }
    }

    private void startAutoButtonRippleEffect() {
        RippleDrawable background = (RippleDrawable) mDeviceAutoButton.getBackground();
        if (background != null) {
            background.stopAnimation();
            background.startAnimation();
        }
    }

    private void stopAutoButtonRippleEffect() {
        RippleDrawable background = (RippleDrawable) mDeviceAutoButton.getBackground();
        if (background != null) {
            background.stopAnimation();
        }
    }

    /**
     * The sleep ripple is limited to the home product, like the sleep button itself.
     */
    private void startSleepButtonRippleEffect() {
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
            RippleDrawable background = (RippleDrawable) mDeviceSleepButton.getBackground();
            if (background != null) {
                background.stopAnimation();
                background.startAnimation();
            }
        }
    }

    private void stopSleepButtonRippleEffect() {
        if (mDevice.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
            RippleDrawable background = (RippleDrawable) mDeviceSleepButton.getBackground();
            if (background != null) {
                background.stopAnimation();
            }
        }
    }

    /**
     * Any state but ONLINE shows the label; INVISIBLE keeps its space, so the layout does not
     * shift when the state changes.
     */
    private void syncDeviceConnectionState(Device device) {
        if (device.getState() != Device.State.ONLINE) {
            mDeviceInfoDeviceConnectionTextview.setVisibility(View.VISIBLE);
        } else {
            mDeviceInfoDeviceConnectionTextview.setVisibility(View.INVISIBLE);
        }
    }

    private AnimatorSet mAnimatorSet;

    @Override
    public void prompt(String msg) {
        getBaseActivity().showPromptDialog(msg);
    }

    @Override
    public void prompt(@StringRes int stringId) {
        getBaseActivity().showPromptDialog(getString(stringId));
    }

    /**
     * The count is set before start, so the view starts at the density of the current speed.
     */
    private void startAnim() {
        setParticleNumBySpeed();
        mBgCentripetalParticleView.start();
    }

    private void stopAnim() {
        mBgCentripetalParticleView.stop();
    }


    /**
     * Defaults to LOW, so speed 0 and unknown levels both give 50.
     */
    private void setParticleNumBySpeed() {
        int particleNum = PARTICLE_NUMBER_LOW;
        switch (mDevice.getSpeedLevel()) {
            case 1:
                particleNum = PARTICLE_NUMBER_MIDDLE;
                break;
            case 2:
                particleNum = PARTICLE_NUMBER_HIGH;
                break;
        }
        mBgCentripetalParticleView.setParticleNumber(particleNum);
    }

    /**
     * Two pages: position 0 is the air quality page, which also receives the pager, and position 1
     * is the filter page. FragmentPagerAdapter calls getItem only when no fragment exists yet for
     * a position, so each page keeps the device object that was current when it was created.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = CapAirQualityFragment.newInstance(mDevice, mControlContainer);
                    break;
                case 1:
                    fragment = CapFilterFragment.newInstance(mDevice);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
