package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.mvp.presenter.DeviceTimerListPresenter;
import cn.aldevia.kaichi.mvp.usecase.LoadDeviceListUsecase;
import cn.aldevia.kaichi.mvp.usecase.LoginUsecase;
import cn.aldevia.kaichi.ui.adapter.DeviceTimerListRecyclerViewAdapter;
import cn.aldevia.kaichi.ui.module.device.DeviceTimerInfoActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceTimerListActivity;
import com.bigkoo.pickerview.lib.WheelView;
import com.kyleduo.switchbutton.SwitchButton;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A purifier's timers through the timer screens; the simulated purifier keeps them.
 */
@RunWith(KaichiTestRunner.class)
public class TimerJobTest {
    private static final String ACCOUNT = "13800000003";
    private static final String MAC = "ACCF23000088";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the screens started through next(), which tearDown closes.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    private SimulatedPurifier mPurifier;
    private Device mDevice;

    @Before
    public void connectPurifier() throws Exception {
        AppDriver.clearUser();
        DeviceManager.getInstance().clear();
        TimerManager.getInstance().clear();
        // add returns the purifier it registered, kept so tests can read and change its stored
        // timers directly.
        mPurifier = SimulatedNetwork.getInstance().add(new SimulatedPurifier(MAC, 4088, Config.KA5_PRODUCT_ID));
        CloudServer.addUser(ACCOUNT, "secret12", "Ann");
        CloudServer.subscribe(ACCOUNT, MAC);
        new LoginUsecase(mApp).execute(ACCOUNT, "secret12");
        assertTrue("sign-in", mDriver.waitFor(() -> UserManager.getInstance().isLogin(), 10000));
        new LoadDeviceListUsecase(true).execute(UserManager.getInstance().getUid());
        // mDevice is assigned inside the condition, so it holds the connected Device once the wait
        // succeeds; the wait lasts up to 20 s.
        assertTrue("not connected", mDriver.waitFor(() -> (mDevice = DeviceManager.getInstance().getDevice(MAC)) != null
                && mDevice.getState() == Device.State.ONLINE && mDevice.getAddress() != null, 20000));
    }

    @After
    public void tearDown() {
        AppDriver.close(mActivities, true);
        DeviceManager.getInstance().clear();
        TimerManager.getInstance().clear();
    }

    @Test
    public void timersAreListedCreatedEditedSwitchedAndDeleted() throws Exception {
        // set on another phone: Sunday 06:15 power off
        putOnDevice(weekly(3, 0, true, 0x01, 6, 15));
        final DeviceTimerListActivity list = openList();
        assertTrue("not listed", mDriver.waitFor(() -> rows(list).size() == 1, 10000));

        // create: power on, Mon + Fri, 20:45
        mDriver.click(R.id.add_timer_button);
        Activity info = next();
        assertTrue(info instanceof DeviceTimerInfoActivity);
        // Chooses the power-on action and the Monday and Friday day buttons.
        mDriver.click(R.id.device_timer_on_action_button);
        mDriver.click(R.id.device_timer_mon_button);
        mDriver.click(R.id.device_timer_fri_button);
        ((SwitchButton) info.findViewById(R.id.device_timer_turn_on_switch)).setChecked(true);
        // 20:45 exercises the PM half when the editor shows a 12-hour clock.
        setTime(info, 20, 45);
        save(info);
        // Saving adds one timer on the purifier next to the Sunday one.
        assertEquals(2, mPurifier.getTimers().size());
        // With two timers stored, this picks the one whose id byte is not 3, that is, the new one.
        byte[] created = mPurifier.getTimers().get(mPurifier.getTimers().get(0)[0] == 3 ? 1 : 0);
        // The bytes after the id. Sunday is 0x01 in weekly's day mask, so Monday plus Friday give
        // 0x22, followed by hour 20 and minute 45.
        assertArrayEquals(new byte[]{1, 0, 1, 1, 3, 3, 0x22, 20, 45}, java.util.Arrays.copyOfRange(created, 1, 10));
        assertTrue(mDriver.waitFor(() -> rows(list).size() == 2, 5000));

        // edit the Sunday timer to 06:30, as its row opens it
        Intent edit = new Intent(mApp, DeviceTimerInfoActivity.class)
                .putExtra(DeviceTimerInfoActivity.EXTRA_DATA_TIMER, TimerManager.getInstance().getItem((byte) 3))
                .putExtra(DeviceTimerInfoActivity.EXTRA_DATA_DEVICE, mDevice);
        // Opens the editor with the same two extras a row tap supplies.
        info = mDriver.open(DeviceTimerInfoActivity.class, edit);
        setTime(info, 6, 30);
        save(info);
        // Byte 9 holds the minute, so 30 shows that the edit reached the purifier.
        assertEquals(30, timerOnDevice(3)[9]);

        // switch it off in the list
        row(list, 3).findViewById(R.id.timer_enable_switch).performClick();
        // Byte 4 is 1 for an enabled timer, as in the created bytes above, and drops to 0 once the
        // switch turns it off.
        assertTrue("not disabled", mDriver.waitFor(() -> timerOnDevice(3)[4] == 0, 10000));

        // delete it
        presenter(list).doDeleteTimer(TimerManager.getInstance().getItem((byte) 3));
        // Waits until both the purifier and the list are down to the single remaining timer.
        assertTrue("not deleted", mDriver.waitFor(() -> mPurifier.getTimers().size() == 1 && rows(list).size() == 1, 10000));
        assertNull(TimerManager.getInstance().getItem((byte) 3));
    }

    @Test
    public void aTimerClashingWithAnotherCanBeSwitchedOff() throws Exception {
        // set on another phone: Sunday 06:15 power off and power on, both enabled
        putOnDevice(weekly(3, 0, true, 0x01, 6, 15));
        // Same day, time and enabled flag as timer 3, but with action 1 instead of 0.
        putOnDevice(weekly(4, 1, true, 0x01, 6, 15));
        final DeviceTimerListActivity list = openList();
        assertTrue("not listed", mDriver.waitFor(() -> rows(list).size() == 2, 10000));

        // Switching off one of the clashing pair must still reach the purifier.
        row(list, 3).findViewById(R.id.timer_enable_switch).performClick();
        assertTrue("not disabled", mDriver.waitFor(() -> timerOnDevice(3)[4] == 0, 10000));
    }

    @Test
    public void aTimerAlreadyDeletedElsewhereIsReportedDeleted() throws Exception {
        putOnDevice(weekly(2, 0, true, 0x01, 6, 15));
        putOnDevice(weekly(3, 0, true, 0x02, 6, 15));
        putOnDevice(weekly(4, 0, true, 0x04, 6, 15));
        final DeviceTimerListActivity list = openList();
        assertTrue("not listed", mDriver.waitFor(() -> rows(list).size() == 3, 10000));
        // another phone deletes timer 2: the device's list reply is now [count 2, 3, 4]
        assertTrue(mPurifier.handlePipe(SimulatedPurifier.frame(0x33, false, mPurifier.getAddress(), 0x6002, new byte[]{2})) != null);

        // Timer 2 is already gone from the purifier, while the app still lists it; the delete must
        // be treated as done, removing it from TimerManager and the list rather than reporting a
        // failure.
        presenter(list).doDeleteTimer(TimerManager.getInstance().getItem((byte) 2));
        assertTrue("reported as not deleted", mDriver.waitFor(() -> TimerManager.getInstance().getItem((byte) 2) == null
                && rows(list).size() == 2, 10000));
    }

    // ---- helpers

    private DeviceTimerListActivity openList() {
        return mDriver.open(DeviceTimerListActivity.class,
                new Intent(mApp, DeviceTimerListActivity.class).putExtra("EXTRA_DATA", mDevice));
    }

    private static Timer weekly(int id, int action, boolean enabled, int days, int hour, int minute) {
        // Each timer built here passes 0x03 as the fourth Timer argument and a three-byte pattern
        // of day mask, hour and minute.
        return new Timer((byte) id, (byte) action, enabled, (byte) 0x03, new byte[]{(byte) days, (byte) hour, (byte) minute});
    }

    /** Another phone's create frame, answered by the purifier. */
    private void putOnDevice(Timer timer) {
        // Sends the timer's bytes in the frame another phone would send; a non-null answer means
        // the purifier replied.
        assertTrue(mPurifier.handlePipe(SimulatedPurifier.frame(0x31, false, mPurifier.getAddress(), 0x6001, timer.toBytes())) != null);
    }

    private byte[] timerOnDevice(int id) {
        for (byte[] t : mPurifier.getTimers()) {
            // Byte 0 is the timer id; the method returns null when no stored timer has that id.
            if (t[0] == id) {
                return t;
            }
        }
        return null;
    }

    private void setTime(Activity info, int hour, int minute) {
        WheelView ampm = (WheelView) info.findViewById(R.id.timer_info_ampm_wheelview);
        WheelView hours = (WheelView) info.findViewById(R.id.timer_info_hour_wheelview);
        // On a 12-hour editor, 20:45 becomes AM/PM item 1 and hour item 8, and 06:30 becomes items
        // 0 and 6. On a 24-hour editor the hour is the item index itself, and the minute item
        // always equals the minute.
        if (ampm.getVisibility() == View.VISIBLE) {
            ampm.setCurrentItem(hour / 12);
            hours.setCurrentItem(hour % 12);
        } else {
            hours.setCurrentItem(hour);
        }
        ((WheelView) info.findViewById(R.id.timer_info_minute_wheelview)).setCurrentItem(minute);
    }

    private void save(final Activity info) throws Exception {
        shadowOf(info).clickMenuItem(R.id.action_timer_save_action);
        // The editor finishes itself only after the save went through, so finishing is the signal
        // to wait for.
        assertTrue("not saved", mDriver.waitFor(info::isFinishing, 10000));
        // Drives the finished editor through onStop and onDestroy, so it does not stay live while
        // the next steps run.
        new Instrumentation().callActivityOnStop(info);
        new Instrumentation().callActivityOnDestroy(info);
    }

    private List<DeviceTimerListRecyclerViewAdapter.ViewHolder> rows(Activity list) {
        List<DeviceTimerListRecyclerViewAdapter.ViewHolder> rows = new ArrayList<>();
        RecyclerView view = (RecyclerView) list.findViewById(R.id.timer_recyclerview);
        // Measures and lays out at 480 by 1600, so the RecyclerView creates child views for its
        // rows before they are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            // Holders of other view types are skipped, so only timer rows count.
            if (holder instanceof DeviceTimerListRecyclerViewAdapter.ViewHolder) {
                rows.add((DeviceTimerListRecyclerViewAdapter.ViewHolder) holder);
            }
        }
        return rows;
    }

    private View row(Activity list, int id) {
        for (DeviceTimerListRecyclerViewAdapter.ViewHolder holder : rows(list)) {
            // Matches rows by timer id; an AssertionError is thrown when no row shows that timer.
            if (holder.getItem().getId() == id) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row for timer " + id);
    }

    private Activity next() throws Exception {
        Activity started = mDriver.next();
        // Recorded so that tearDown closes this screen.
        mActivities.add(started);
        return started;
    }

    private static DeviceTimerListPresenter presenter(Activity list) throws Exception {
        // mPresenter is declared on the list activity's direct superclass, hence getSuperclass;
        // setAccessible opens the private field.
        Field f = list.getClass().getSuperclass().getDeclaredField("mPresenter");
        f.setAccessible(true);
        return (DeviceTimerListPresenter) f.get(list);
    }
}
