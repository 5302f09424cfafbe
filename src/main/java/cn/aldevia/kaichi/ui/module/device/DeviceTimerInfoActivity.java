/*
 * Lets the user create or edit a device timer: on/off action, enabled switch, time of day and
 * repeat weekdays. onCreate reads the timer, device and create flag from the intent, passes the
 * device and timer to the presenter, then binds the views and fills them from mTimer. Saving
 * compares the screen with mTimer, writes the screen values onto a clone, and makes it a one-shot
 * timer when no weekday is selected or a repeating one otherwise. It then asks the presenter to
 * create or update the timer. The presenter reports back through the show* callbacks, which show a
 * loading dialog, close the screen, or show an error prompt.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.model.TimerPresenter;
import cn.aldevia.kaichi.mvp.presenter.DeviceTimerInfoPresenter;
import cn.aldevia.kaichi.mvp.view.DeviceTimerInfoView;
import cn.aldevia.kaichi.util.AppUtils;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.kyleduo.switchbutton.SwitchButton;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceTimerInfoActivity extends MvpBaseAppCompatActivity<DeviceTimerInfoPresenter> implements DeviceTimerInfoView {
    /**
     * Boolean extra; when true, save always goes to doCreateTimer. It defaults to false, which
     * means an existing mTimer is being edited.
     */
    public static final String EXTRA_DATA_TIMER_CREATE = "EXTRA_DATA_TIMER_CREATE";
    /**
     * Read with getSerializableExtra and cast, so the sender must put a Serializable Timer under
     * this key and a Device under the next one.
     */
    public static final String EXTRA_DATA_TIMER = "EXTRA_DATA_TIMER";
    public static final String EXTRA_DATA_DEVICE = "EXTRA_DATA_DEVICE";
    private static final String TAG = "DeviceTimerTaskActivity";
    @BindView(R.id.device_timer_turn_onoff_imageview)
    ImageView mTurnOnOffImageView;
    @BindView(R.id.device_timer_on_action_button)
    Button mDeviceTimerOnActionButton;
    @BindView(R.id.device_timer_off_action_button)
    Button mDeviceTimerOffActionButton;
    @BindView(R.id.device_timer_containner)
    LinearLayout mDeviceTimerOnContainner;
    @BindView(R.id.device_timer_turn_on_switch)
    SwitchButton mDeviceTimerTurnOnSwitch;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.timer_info_ampm_wheelview)
    WheelView mTimerInfoAmpmWheelview;
    @BindView(R.id.timer_info_hour_wheelview)
    WheelView mTimerInfoHourWheelview;
    @BindView(R.id.timer_info_minute_wheelview)
    WheelView mTimerInfoMinuteWheelview;
    /**
     * Maps each of the seven weekdays to its button id; the weekday button selection state, not a
     * separate field, is the on-screen record of chosen days.
     */
    private static final Map<Timer.WeekDay, Integer> sWeekDayResMap = new Hashtable<Timer.WeekDay, Integer>();

    private Timer mTimer;
    private Device mDevice;
    /**
     * Action chosen on screen: 1 selects the on button, 0 the off button. It starts as the timer's
     * action and is compared with it on save.
     */
    private int mActionId;

    private boolean mIsCreateTimer;

    static {
        sWeekDayResMap.put(Timer.WeekDay.SUN, R.id.device_timer_sun_button);
        sWeekDayResMap.put(Timer.WeekDay.MON, R.id.device_timer_mon_button);
        sWeekDayResMap.put(Timer.WeekDay.TUE, R.id.device_timer_tue_button);
        sWeekDayResMap.put(Timer.WeekDay.WED, R.id.device_timer_wed_button);
        sWeekDayResMap.put(Timer.WeekDay.THU, R.id.device_timer_thu_button);
        sWeekDayResMap.put(Timer.WeekDay.FRI, R.id.device_timer_fri_button);
        sWeekDayResMap.put(Timer.WeekDay.SAT, R.id.device_timer_sat_button);
    }

    /**
     * Hour (0–23) and minute read back from the wheels.
     */
    private static class WheelviewTime {
        int hour;
        int minute;

        public WheelviewTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_timer_info);
        // 此处获取参数
        if (getIntent() != null) {

            // Extras must be read before setupViews, because every sync method reads mTimer.
            mIsCreateTimer = getIntent().getBooleanExtra(EXTRA_DATA_TIMER_CREATE, false);
            mTimer = (Timer) getIntent().getSerializableExtra(EXTRA_DATA_TIMER);
            mDevice = (Device) getIntent().getSerializableExtra(EXTRA_DATA_DEVICE);
            mPresenter.setDevice(mDevice, mTimer);
        } else {
            throw new NullPointerException("device or timer is not passed here");
        }
        mActionId = mTimer.getActionId();
        setupViews(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_timer_info_menu, menu);
        AppUtils.applyMenuCustomView(this, menu.findItem(R.id.action_timer_save_action));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the save item is handled here; every other item, the home button included, is left
        // to the superclass.
        if (item.getItemId() == R.id.action_timer_save_action) {
            handleSaveTimer();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void setupViews(View rootView) {
        // Binding must come first, because setSupportActionBar and the sync calls below use the
        // bound fields.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        syncSwitchState();
        syncActionState();
        syncWeekDayState();

        syncTimePickerValue();
    }

    private void syncTimePickerValue() {
        int hourSize = 0;
        final List<String> pickerHourData = new ArrayList<>();
        // The hour wheel lists 0–23 in 24-hour mode and 0–11 with an AM/PM wheel otherwise,
        // following the system time format.
        if (DateFormat.is24HourFormat(getContext())) {
            hourSize = 24;
            mTimerInfoAmpmWheelview.setVisibility(View.GONE);
        } else {
            hourSize = 12;
            mTimerInfoAmpmWheelview.setVisibility(View.VISIBLE);
            final List<String> pickerAmpmData = new ArrayList<String>(Arrays.asList("AM", "PM"));
            mTimerInfoAmpmWheelview.setAdapter(new ArrayWheelAdapter<String>(pickerAmpmData));
            // Hours 0–11 select AM and 12–23 select PM; for example, 15 gives PM and hour item 15
            // % 12 = 3.
            mTimerInfoAmpmWheelview.setCurrentItem(((mTimer.getHour() <= 11) ? 0 : 1));
            mTimerInfoAmpmWheelview.setCyclic(false);
        }
        for (int i = 0; i < hourSize; i++) {
            pickerHourData.add(String.valueOf(i));
        }
        mTimerInfoHourWheelview.setAdapter(new ArrayWheelAdapter<String>(pickerHourData));
        // In 24-hour mode hour % 24 is the hour itself; in 12-hour mode noon shows as item 0 with
        // PM, and getWheelviewSelectedTime turns that back into 12.
        mTimerInfoHourWheelview.setCurrentItem(mTimer.getHour() % hourSize);
        mTimerInfoHourWheelview.setCyclic(false);

        int minuteSize = 60;
        final List<String> pickerMinuteData = new ArrayList<>();
        for (int i = 0; i < minuteSize; i++) {
            pickerMinuteData.add(String.valueOf(i));
        }
        mTimerInfoMinuteWheelview.setAdapter(new ArrayWheelAdapter<String>(pickerMinuteData));
        // The minute wheel lists 0–59, so the item index equals the minute.
        mTimerInfoMinuteWheelview.setCurrentItem(mTimer.getMinute());
        mTimerInfoMinuteWheelview.setCyclic(false);
    }

    private void syncActionState() {
        // 根据actionId同步状态
        mDeviceTimerOnActionButton.setSelected(mActionId == 1);
        mDeviceTimerOffActionButton.setSelected(mActionId == 0);
        mTurnOnOffImageView.setSelected(mActionId == 1);
    }

    private void syncSwitchState() {
        // 开关定时器状态
        mDeviceTimerTurnOnSwitch.setChecked(mTimer.isEnabled());
    }

    private void syncWeekDayState() { // 同步当前该定时器的可用状态 (启用或者禁用)
        // For a one-shot timer, every weekday button is cleared.
        if (mTimer.getType() == 1) { // one-shot timer
            for (Timer.WeekDay weekDay : sWeekDayResMap.keySet()) {
                Button btnWeekday = (Button) findViewById(sWeekDayResMap.get(weekDay));
                btnWeekday.setSelected(false);
            }
            return;
        }
        // For other types, only the listed days are selected; unlisted days are not deselected
        // here, and a null or empty list leaves the buttons untouched.
        final List<Timer.WeekDay> weeks = mTimer.getEnableWeekDays();
        if (weeks == null || weeks.size() == 0) {
            return;
        }
        for (Timer.WeekDay weekDay : weeks) {
            // Null entries and days without a mapped button are skipped instead of failing
            // findViewById.
            if (weekDay == null || !sWeekDayResMap.containsKey(weekDay)) {
                continue;
            }
            Button btnWeekday = (Button) findViewById(sWeekDayResMap.get(weekDay));
            btnWeekday.setSelected(true);
        }
    }

    private WheelviewTime getWheelviewSelectedTime() {
        // Wheel indexes equal the displayed numbers, so in 12-hour mode PM adds 12; for example,
        // item 3 with PM gives 15, and item 0 with AM gives 0.
        int hour = mTimerInfoHourWheelview.getCurrentItem();
        if (!DateFormat.is24HourFormat(this)) {
            hour += ((mTimerInfoAmpmWheelview.getCurrentItem() == 1) ? 12 : 0);
        }
        final int minute = mTimerInfoMinuteWheelview.getCurrentItem();
        return new WheelviewTime(hour, minute);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected DeviceTimerInfoPresenter createPresenterInstance() {
        return new DeviceTimerInfoPresenter(this);
    }

    @OnClick({R.id.device_timer_sun_button,
            R.id.device_timer_mon_button,
            R.id.device_timer_tue_button,
            R.id.device_timer_wed_button,
            R.id.device_timer_thu_button,
            R.id.device_timer_fri_button,
            R.id.device_timer_sat_button})
    public void onWeekdayButtonClick(View v) {
        final Button btnWeekday = (Button) v;
        // Only the button's selected state changes; it is read back from the buttons on save.
        btnWeekday.setSelected(!btnWeekday.isSelected()); // 更改选择状态

    }

    @OnClick({R.id.device_timer_on_action_button,
            R.id.device_timer_off_action_button})
    public void onDeviceTimerActionButtonClicked(Button v) {

        // Ids other than the two action buttons leave mActionId unchanged.
        switch (v.getId()) {
            case R.id.device_timer_on_action_button:
                mActionId = 1;
                break;
            case R.id.device_timer_off_action_button:
                mActionId = 0;
                break;
            default:
                break;
        }

        syncActionState();
    }

    private void handleSaveTimer() {
        // isDifferent records whether any screen value departs from mTimer; isOnce stays true
        // until a selected weekday button is found.
        boolean isDifferent = false;
        boolean isOnce = true;
        if (mDeviceTimerTurnOnSwitch.isChecked() != mTimer.isEnabled()) {
            isDifferent = true;
        }

        if (mActionId != mTimer.getActionId()) {
            isDifferent = true;
        }

        final WheelviewTime time = getWheelviewSelectedTime();
        if (time.hour != mTimer.getHour() || time.minute != mTimer.getMinute()) {
            isDifferent = true;
        }

        // save selected status
        final Timer saveTimer = mTimer.clone();
        saveTimer.setActionId((byte) mActionId);
        saveTimer.setEnabled(mDeviceTimerTurnOnSwitch.isChecked());
        saveTimer.setHour(time.hour);
        saveTimer.setMinute(time.minute);
        final Set<Timer.WeekDay> enabledWeekdaySet = new HashSet<Timer.WeekDay>(mTimer.getEnableWeekDays());
        final Set<Timer.WeekDay> ss = sWeekDayResMap.keySet();
        // Every weekday is written to the clone, selected or not, so deselected days are cleared;
        // a day whose state changed marks the timer as different.
        for (Timer.WeekDay weekDay : ss) {
            final Button btn = (Button) findViewById(sWeekDayResMap.get(weekDay));
            final boolean enable = btn.isSelected();
            if (enable) {
                isOnce = false;
            }
            saveTimer.setWeekDayEnable(weekDay, enable);
            if (enabledWeekdaySet.contains(weekDay) && !enable) {
                isDifferent = true;
            } else if (!enabledWeekdaySet.contains(weekDay) && enable) {
                isDifferent = true;
            }
        }
        // With no weekday selected, the timer becomes one-shot on the next occurrence of the
        // chosen time.
        if (isOnce) {
            // c1 is now with its hour and minute replaced but its seconds kept, and c2 is read
            // afterwards; a chosen time in the current minute therefore compares as not later and
            // moves to the next day.
            final Calendar c1 = Calendar.getInstance(); // 获得现在
            c1.set(Calendar.HOUR_OF_DAY, time.hour);
            c1.set(Calendar.MINUTE, time.minute);
            final Calendar c2 = Calendar.getInstance(); // 获得现在
            int dayOfWeek = c2.get(Calendar.DAY_OF_WEEK);
            if (c1.compareTo(c2) <= 0) { // 定时任务设置时间小于当前时间时,需移动至第二天.
                // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; for example, Saturday's 7
                // becomes 8 and wraps to 1.
                ++dayOfWeek;
                if (dayOfWeek == 8) {
                    dayOfWeek = 1;
                }
            }
            // The index relies on Timer.WeekDay being declared Sunday first, in Calendar order, so
            // that day 1 maps to values()[0]. The day set here does not affect isDifferent.
            saveTimer.setWeekDayEnable(Timer.WeekDay.values()[dayOfWeek - 1], true);
            saveTimer.setType((byte) 1);
        } else {
            // Type 3 is used whenever at least one weekday button is selected.
            saveTimer.setType((byte) 3);
        }
        // A new timer is always sent; an edited one is sent only when something differs, otherwise
        // the screen just closes.
        if (mIsCreateTimer) {
            mPresenter.doCreateTimer(saveTimer);
        } else {
            if (isDifferent) {
                mPresenter.doUpdateTimer(saveTimer);
                return;
            }
            showNotChangeTimerHint();
        }
    }

    private void showNotChangeTimerHint() {
        Log.d(TAG, "showNotChangeTimerHint called");
        // Leaves the screen without calling the presenter.
        finish(); // 允许不保存直接返回?
    }

    /**
     * Presenter callbacks: the start ones show a loading dialog, the finish ones dismiss it and
     * close the screen, and the error ones show a prompt.
     */
    @Override
    public void showStartSavingTimer() {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showFinishSavingTimer() {
        dismissLoadingDialog();
        finish();
    }

    @Override
    public void showErrorSavingTimer() {
        showPromptDialog(getString(R.string.error_save_timer_fail));
    }

    @Override
    public void showStartCreatingTimer() {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showFinishCreatingTimer() {
        dismissLoadingDialog();
        finish();
    }

    @Override
    public void showErrorCreatingTimer() {
        showPromptDialog(getString(R.string.error_create_timer_fail));
    }

    @Override
    public void showTimerConflict(Timer timer) {
        // The prompt adds the conflicting timer's action, as formatted by TimerPresenter.
        showPromptDialog(getString(R.string.error_create_timer_conflict), TimerPresenter.formatTimerAction(getContext(), timer));
    }

    @Override
    public void showDeviceNotOnline() {
        showPromptDialog(getString(R.string.device_offline_tips));
    }
}
