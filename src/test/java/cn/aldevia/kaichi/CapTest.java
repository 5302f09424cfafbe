/*
 * Drives the app's CAP screens end to end against a SimulatedCap that advertises, connects and
 * answers over Bluetooth LE, with CloudServer standing in for the cloud account and firmware
 * store. Each test starts signed in with no devices held, after setUp resets the static BLE and
 * device state that would otherwise carry over between tests. Most tests go through openConnected,
 * which registers the CAP in the cloud and opens MainActivity. It then advances the main looper
 * until the list's scan connects the CAP, and only then opens its CapInfoActivity. Assertions
 * compare the simulator's fields, what the app's CapDevice holds, and the text or images on
 * screen.
 */
package cn.aldevia.kaichi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BDEBLEHelper;
import cn.aldevia.kaichi.bluetooth.ConnectTask;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;
import cn.aldevia.kaichi.ui.custom.CustomLoadingDialog;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.custom.DeviceTypeChoseDialog;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.device.BleDeviceSearchActivity;
import cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepOneActivity;
import cn.aldevia.kaichi.ui.module.device.cap.CapAirQualityFragment;
import cn.aldevia.kaichi.ui.module.device.cap.CapControlFragment;
import cn.aldevia.kaichi.ui.module.device.cap.CapFilterFragment;
import cn.aldevia.kaichi.ui.module.device.cap.CapHistoryChartFragment;
import cn.aldevia.kaichi.ui.module.device.cap.CapHistoryFragment;
import cn.aldevia.kaichi.ui.module.device.cap.CapHistoryRecordFragment;
import cn.aldevia.kaichi.ui.module.device.cap.CapInfoActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.sim.SimulatedCap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CAP purifiers over Bluetooth LE against a simulated CAP: find and add one, control it, its
 * filter and history pages, the broken link, and the firmware update.
 */
@RunWith(KaichiTestRunner.class)
public class CapTest {
    private static final String ACCOUNT = "13800000002";
    /**
     * The address the simulator advertises over Bluetooth; MAC below is the same address without
     * colons, the form the cloud and DeviceManager use as the device key.
     */
    private static final String BLE_MAC = "AA:BB:CC:DD:EE:01";
    private static final String MAC = "AABBCCDDEE01";

    private Application mApp;
    private AppDriver mDriver;
    /**
     * Set by downloaderServiceBound so the downloader service is bound only once per test; JUnit
     * makes a fresh instance for each test, so this starts false every time.
     */
    private boolean mDownloaderBound;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDriver = new AppDriver();
        // Android requires location permission before a Bluetooth LE scan returns results, so both
        // are granted before any screen starts scanning.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // the BLE singletons outlive the app of an earlier test in this sandbox
        setStatic(BLEAgent.class, "mBLEAgent", null);
        setStatic(BDEBLEHelper.class, "bluetoothHelper", null);
        // The user and device state is cleared before signing in, so the new session starts with
        // no devices listed.
        ConnectTask.connectTasks.clear();
        DeviceManager.getInstance().clear();
        AppDriver.clearUser();
        mDriver.signInQuietly(ACCOUNT, "secret12");
    }

    @After
    public void tearDown() {
        mDriver.closeAll(false);
        // Stops any scan the device list started, so it does not keep finding a simulator from
        // this test during the next one.
        BLEAgent.getInstance().stopScan();
    }

    // ---- find and add a CAP

    @Test
    public void capFoundOverBleIsAddedAndListed() throws Exception {
        SimulatedCap cap = new SimulatedCap(BLE_MAC, Config.CAP_PRODUCT_ID);
        FragmentActivity main = (FragmentActivity) mDriver.open(MainActivity.class, null);
        DeviceTypeChoseDialog.newInstance().show(main.getSupportFragmentManager());
        mDriver.idle();
        RecyclerView types = find(main, DeviceTypeChoseDialog.class).getView().findViewById(R.id.type_recyclerview);
        // The third entry of the type list is the one that leads to the BLE guide, as the next
        // assertion checks.
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        mDriver.idle();
        assertTrue(mDriver.next() instanceof NewDeviceGuideStepOneActivity);
        mDriver.click(R.id.action_button);
        Activity search = mDriver.next();
        assertTrue(search instanceof BleDeviceSearchActivity);

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);   // the scan starts after 500 ms; the CAP advertises
        RecyclerView found = search.findViewById(R.id.device_recyclerview);
        assertEquals(1, found.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so without measure and layout the
        // holder for position 0 would be null.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bluetooth_list_item).performClick();
        assertTrue(mDriver.next() instanceof ResultActivity);

        // registered and subscribed in the cloud, and held by the app as a CAP
        List<XLinkApiService.SubscribeDevice> subscribed = XLinkApiManager.getInstance().getApiService()
                .requestSubscribeDeviceList(UserManager.getInstance().getUid(), 0).execute().body();
        assertEquals(1, subscribed.size());
        assertEquals(MAC, subscribed.get(0).mac);
        assertTrue(DeviceManager.getInstance().getDevice(MAC) instanceof CapDevice);

        // the list shows it and connects it when it advertises
        mDriver.click(R.id.result_next_button);
        Activity list = mDriver.next();
        assertTrue(list instanceof MainActivity);
        // waitFor polls this lambda; each call advances the main looper 100 ms, so the list's scan
        // rounds keep running until the simulator reports a connection or 30 s pass.
        assertTrue(mDriver.waitFor(() -> { nextScanRound(); return cap.isConnected(); }, 30000));
        assertTrue(mDriver.waitFor(() -> AppDriver.visibleTexts(list.getWindow().getDecorView())
                .contains(mApp.getString(R.string.cap_device_type)), 5000));
        assertTrue(mDriver.waitFor(() -> DeviceManager.getInstance().getDevice(MAC).getState() == Device.State.ONLINE, 5000));
    }

    @Test
    public void bluetoothTurnedOnFromTheGuideOpensTheSearch() throws Exception {
        // The guide screen reads the product from this static, so it is set before the screen
        // opens.
        Config.PRODUCT_ID = Config.CAP_PRODUCT_ID;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity guide = mDriver.open(NewDeviceGuideStepOneActivity.class, null);
        // The non-short-circuit | polls both queues on every pass, so the loop empties both the
        // plain starts and the for-result starts the screen made when it opened; otherwise those
        // would be read below instead of the button's request.
        while (shadowOf(guide).getNextStartedActivity() != null | shadowOf(guide).getNextStartedActivityForResult() != null) {
            // the screen asks for Bluetooth on its own when it opens
        }
        mDriver.click(R.id.action_button);
        Intent enable = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Robolectric does not deliver activity results on its own; this hands the guide the OK
        // answer as the system would after Bluetooth is switched on.
        shadowOf(guide).receiveResult(enable, Activity.RESULT_OK, null);
        mDriver.idle();
        Intent started;
        boolean search = false;
        // Every start is drained because the search screen need not be the first activity started
        // after the result.
        while ((started = shadowOf(guide).getNextStartedActivity()) != null) {
            search |= started.getComponent() != null
                    && BleDeviceSearchActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue("search opened", search);
    }

    // ---- control, air quality, filter, history

    @Test
    public void capIsControlledOverBle() throws Exception {
        SimulatedCap cap = new SimulatedCap(BLE_MAC, Config.CAP_HOME_PRODUCT_ID);
        // already running: on, fan 2, auto; its screen shows so from the CAP's own reports
        cap.power = true;
        cap.speed = 2;
        cap.mode = 2;
        CapInfoActivity info = openConnected(cap);
        CapDevice device = info.getDevice();
        assertEquals(R.mipmap.ic_device_on, shownImage(info, R.id.device_power_button));
        assertEquals(R.mipmap.ic_wind_speed_level_three, shownImage(info, R.id.device_fan_level_button));
        assertEquals(R.mipmap.ic_device_auto_on, shownImage(info, R.id.device_auto_button));

        // From fan speed 2 the button sends speed 0, and the simulator and CapDevice both hold 0
        // right after the click.
        mDriver.click(R.id.device_fan_level_button);
        assertEquals(0, cap.speed);
        assertEquals(0, device.getSpeedLevel());
        // Runs the main-looper tasks due within the next 200 ms before the mode buttons are
        // pressed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        mDriver.click(R.id.device_auto_button);
        assertEquals(1, cap.mode);
        assertEquals(0, device.getMode());
        mDriver.click(R.id.device_sleep_button);
        assertEquals(3, cap.mode);
        assertEquals(2, device.getMode());

        // the device's next report keeps sleep mode and shows its air
        cap.pmLevel = 0;
        // One second lets the simulator send its next report, which must not undo the sleep mode
        // set by the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, device.getMode());
        View air = find(info, CapAirQualityFragment.class).getView();
        assertEquals(mApp.getString(R.string.cap_air_quality_state_bad), text(air, R.id.aqi_content_textview));

        mDriver.click(R.id.device_power_button);
        assertFalse(cap.power);
        assertFalse(device.isOpenState());
        // Once the power is off, the air pane shows the device-off text instead of a quality
        // reading.
        assertEquals(mApp.getString(R.string.cap_air_quality_state_device_off), text(air, R.id.aqi_content_textview));
    }

    @Test
    public void filterIsResetAndHistoryRead() throws Exception {
        SimulatedCap cap = new SimulatedCap(BLE_MAC, Config.CAP_PRODUCT_ID);
        // A filter margin of 4 makes the screen show the empty-filter text and raise a confirm
        // dialog on its own; that dialog is dismissed so the next find gets the reset dialog
        // instead.
        cap.filter = 4;
        cap.runtime = 321;
        cap.airTotal = 47200;
        cap.aqiHistory = new int[]{35, 80, 120, 60, 15};
        CapInfoActivity info = openConnected(cap);

        View filter = find(info, CapFilterFragment.class).getView();
        assertEquals("4", text(filter, R.id.cap_filter_margin));
        assertEquals(mApp.getString(R.string.cap_filter_null_text), text(filter, R.id.filter_margin_textview));
        assertNotNull("low filter warning", find(info, CustomConfirmDialog.class));
        find(info, CustomConfirmDialog.class).dismiss();
        mDriver.idle();

        filter.findViewById(R.id.cap_filter_margin_view).performClick();
        mDriver.idle();
        // The left button of the reset dialog confirms it; the simulator then reports the filter
        // back at 100.
        find(info, CustomConfirmDialog.class).getDialog().findViewById(R.id.left_button).performClick();
        mDriver.idle();
        assertEquals(100, cap.filter);
        assertEquals("100", text(filter, R.id.cap_filter_margin));
        assertEquals(mApp.getString(R.string.cap_reset_filter_complete_hint), text(find(info, CustomPromptDialog.class).getView(), R.id.msg_textview));

        ((ViewPager) info.findViewById(R.id.device_info_viewpager)).setCurrentItem(1);
        mDriver.idle();
        ((ViewPager) find(info, CapHistoryFragment.class).getView().findViewById(R.id.device_history_viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Object chart = AppDriver.field(find(info, CapHistoryChartFragment.class), "mDataChart");
        Object data = AppDriver.field(chart, "mData");
        assertNotNull("AQI history drawn", data);
        List<?> entries = ((com.github.mikephil.charting.data.LineData) data).getDataSets().get(0).getEntries();
        // Entry 2 of the first data set is the third value of aqiHistory, 120, so the chart keeps
        // the simulator's order.
        assertEquals(120f, ((com.github.mikephil.charting.data.Entry) entries.get(2)).getVal(), 0f);
        View record = find(info, CapHistoryRecordFragment.class).getView();
        // runtime 321 and airTotal 47200 are formatted through the app's own strings, so only the
        // numbers are checked, not the wording.
        assertEquals(mApp.getString(R.string.cap_device_history_record_hour_format, 321), text(record, R.id.device_history_clock_title));
        assertEquals(mApp.getString(R.string.cap_device_history_record_m3_format, 47200), text(record, R.id.device_history_house_title));
    }

    @Test
    public void lostLinkShowsTheCapOffline() throws Exception {
        SimulatedCap cap = new SimulatedCap(BLE_MAC, Config.CAP_PRODUCT_ID);
        CapInfoActivity info = openConnected(cap);
        // The simulator drops the link; after idling, the app's device is marked OFFLINE while the
        // screen stays open.
        cap.leave();
        mDriver.idle();
        assertEquals(Device.State.OFFLINE, info.getDevice().getState());
        mDriver.click(R.id.device_power_button);
        // The offline CAP gets no power command: its power stays off and the offline prompt is
        // shown instead.
        assertFalse(cap.power);
        assertEquals(mApp.getString(R.string.cap_ble_device_offline_tips), text(find(info, CustomPromptDialog.class).getView(), R.id.msg_textview));
        find(info, CustomPromptDialog.class).dismiss();
        mDriver.idle();
        // the firmware update is not tried either
        assertTrue(shadowOf(info).clickMenuItem(R.id.device_info_action_firmware));
        mDriver.idle();
        assertEquals(mApp.getString(R.string.cap_ble_device_offline_tips), text(find(info, CustomPromptDialog.class).getView(), R.id.msg_textview));
    }

    // ---- firmware update from the CAP's screen

    @Test
    public void firmwareIsUpdatedFromTheCapScreen() throws Exception {
        SimulatedCap cap = new SimulatedCap(BLE_MAC, Config.CAP_PRODUCT_ID);
        byte[] image = new byte[1000];
        // A fixed seed gives the same 1000-byte image on every run, so the bytes the simulator
        // receives can be compared exactly.
        new java.util.Random(7).nextBytes(image);
        CloudServer.setFirmware(Config.CAP_PRODUCT_ID, 2, image, "fixes");
        CapInfoActivity info = openConnected(cap);
        assertTrue(((android.support.v7.widget.Toolbar) info.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.device_info_action_firmware).isVisible());

        // With acceptsUpdate off the CAP refuses: the screen shows the reject text and
        // firmwareVersion stays at its starting value of 1.
        cap.acceptsUpdate = false;
        assertEquals(mApp.getString(R.string.cap_firmware_device_reject), updateFirmware(info));
        assertEquals(1, cap.firmwareVersion);

        cap.acceptsUpdate = true;
        assertEquals(mApp.getString(R.string.cap_firmware_update_success), updateFirmware(info));
        assertEquals(2, cap.firmwareVersion);
        assertArrayEquals(image, cap.firmwareImage);
        // With version 2 on both the cloud and the CAP, updateFirmware gets the no-update prompt
        // straight away and confirms nothing.
        assertEquals(mApp.getString(R.string.cap_firmware_no_update), updateFirmware(info));

        // a newer one: the user leaves mid-update, comes back and updates again
        image = new byte[3000];
        new java.util.Random(8).nextBytes(image);
        CloudServer.setFirmware(Config.CAP_PRODUCT_ID, 3, image, "more fixes");
        // This flow is run by hand rather than through updateFirmware; the downloader service is
        // already bound from the calls above.
        assertTrue(shadowOf(info).clickMenuItem(R.id.device_info_action_firmware));
        assertTrue(waitTicking(() -> find(info, CustomConfirmDialog.class) != null, 10000));
        find(info, CustomConfirmDialog.class).getDialog().findViewById(R.id.right_button).performClick();
        String started = mApp.getString(R.string.cap_firmware_updating, 0);
        assertTrue(waitTicking(() -> find(info, CustomLoadingDialog.class) != null
                && AppDriver.visibleTexts(find(info, CustomLoadingDialog.class).getView()).contains(started), 20000));
        // one step at a time until the CAP has taken part of the image
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(AppDriver.field(cap, "mUpdate") != null
                && ((java.io.ByteArrayOutputStream) AppDriver.field(cap, "mUpdate")).size() >= 256)) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(256, ((java.io.ByteArrayOutputStream) AppDriver.field(cap, "mUpdate")).size());
        // Leaving the screen mid-transfer and then idling 30 s must leave the CAP on version 2, so
        // a broken transfer is never applied.
        info.onBackPressed();
        AppDriver.close(java.util.Collections.singletonList(info), true);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(2, cap.firmwareVersion);

        // A fresh screen on the same CAP must be able to run the update from the start and end
        // with version 3 and the whole new image.
        CapInfoActivity again = openInfo();
        assertEquals(mApp.getString(R.string.cap_firmware_update_success), updateFirmware(again));
        assertEquals(3, cap.firmwareVersion);
        assertArrayEquals(image, cap.firmwareImage);
    }

    // ---- helpers

    private XLinkApiService.RegisterDeviceResponse register(SimulatedCap cap) {
        // Registers the CAP under the signed-in user with the same product ID the simulator
        // advertises; toBlocking().first() waits for the cloud's answer.
        XLinkApiService.RegisterDeviceRequest request = new XLinkApiService.RegisterDeviceRequest();
        request.mac = MAC;
        request.productId = cap.productId();
        return XLinkApiManager.getInstance().getApiService().registerDeviceObservable(UserManager.getInstance().getUid(), request)
                .toBlocking().first();
    }

    /**
     * Taps the screen's firmware entry, confirms the newer version it offers, and returns the
     * prompt that ends the update.
     */
    private String updateFirmware(CapInfoActivity info) throws Exception {
        assertTrue(shadowOf(info).clickMenuItem(R.id.device_info_action_firmware));
        // A newer version brings a confirm dialog, while an offline CAP or no newer version goes
        // straight to a prompt, so either one ends the wait.
        assertTrue(waitTicking(() -> find(info, CustomConfirmDialog.class) != null || find(info, CustomPromptDialog.class) != null, 10000));
        CustomConfirmDialog confirm = find(info, CustomConfirmDialog.class);
        if (confirm != null) {
            // The binding has to be in place before the confirm button starts the download.
            downloaderServiceBound();
            confirm.getDialog().findViewById(R.id.right_button).performClick();
        }
        assertTrue(waitTicking(() -> find(info, CustomPromptDialog.class) != null, 20000));
        CustomPromptDialog prompt = find(info, CustomPromptDialog.class);
        String text = text(prompt.getView(), R.id.msg_textview);
        // Dismissing the prompt and idling keeps a later call from finding this old prompt and
        // returning its text.
        prompt.dismiss();
        mDriver.idle();
        return text;
    }

    /**
     * The system's part: binding the downloader's service (Robolectric hands out no binder), once
     * the app has set the downloader up. The app's and the service's ends of the downloader's
     * message flow share one JVM here: the service built here must not take over the app's end.
     * Android's runtime also lets EventBus call the public subscriber methods of the
     * package-private OtaTask.
     */
    private void downloaderServiceBound() throws Exception {
        // Binding again would build a second service; the one from the first call stays in place
        // for the rest of the test.
        if (mDownloaderBound) {
            return;
        }
        mDownloaderBound = true;
        subscribersCallable(Class.forName("cn.aldevia.kaichi.mvp.presenter.cap.OtaTask"));
        Class<? extends android.app.Service> service = com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class;
        Intent bind = new Intent(mApp, service);
        com.liulishuo.filedownloader.message.MessageSnapshotFlow flow = com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl();
        // The app's receiver is read before the service is built, because building it may put the
        // service's own receiver on the shared flow; it is put back afterwards.
        Object appEnd = AppDriver.field(flow, "receiver");
        // Robolectric answers later bindService calls for this component with the binder the
        // service returns from onBind.
        shadowOf(mApp).setComponentNameAndServiceForBindService(bind.getComponent(),
                org.robolectric.Robolectric.buildService(service, bind).create().get().onBind(bind));
        if (appEnd != null) {
            flow.setReceiver((com.liulishuo.filedownloader.message.MessageSnapshotFlow.MessageReceiver) appEnd);
        }
    }

    /** The CAP subscribed in the cloud, connected by the device list, its page opened as the list does. */
    private CapInfoActivity openConnected(SimulatedCap cap) throws Exception {
        register(cap);
        mDriver.open(MainActivity.class, null);
        // The device list fetches the subscription from the cloud; the CAP must be in
        // DeviceManager before the scan can connect it.
        assertTrue("listed", mDriver.waitFor(() -> DeviceManager.getInstance().getDevice(MAC) != null, 10000));
        assertTrue("connected", mDriver.waitFor(() -> { nextScanRound(); return cap.isConnected(); }, 30000));
        mDriver.idle();
        CapInfoActivity info = openInfo();
        // the CAP's next regular report
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return info;
    }

    /** The listed CAP's page, opened as the list does. */
    private CapInfoActivity openInfo() {
        Device device = DeviceManager.getInstance().getDevice(MAC);
        Intent intent = new Intent(mApp, CapInfoActivity.class);
        // The page takes the app's Device and the SDK device as extras under these keys, as the
        // list passes them.
        intent.putExtra("EXTRA_DATA", device);
        intent.putExtra("EXTRA_DEVICE", device.getXDevice());
        CapInfoActivity info = mDriver.open(CapInfoActivity.class, intent);
        // The control fragment being added shows the page built its device panes.
        assertNotNull(find(info, CapControlFragment.class));
        return info;
    }

    private static int shownImage(Activity activity, int id) {
        // The button is a ViewSwitcher, and the shown state is the image on its current child;
        // Robolectric records the drawable resource it was made from.
        ImageView image = (ImageView) ((ViewSwitcher) activity.findViewById(id)).getCurrentView();
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Android's runtime lets EventBus call a public subscriber method of a package-private class
     * (OtaTask); the JVM checks the class too. The methods EventBus caches for the class are made
     * callable, as they are on a phone.
     */
    private static void subscribersCallable(Class<?> subscriber) throws Exception {
        Object finder = AppDriver.field(org.greenrobot.eventbus.EventBus.getDefault(), "subscriberMethodFinder");
        // findSubscriberMethods also fills EventBus's cache, so the Method objects made accessible
        // here are the same ones EventBus later calls.
        java.lang.reflect.Method find = finder.getClass().getDeclaredMethod("findSubscriberMethods", Class.class);
        find.setAccessible(true);
        for (Object subscriberMethod : (List<?>) find.invoke(finder, subscriber)) {
            ((java.lang.reflect.Method) AppDriver.field(subscriberMethod, "method")).setAccessible(true);
        }
    }

    /** Waits while the main looper's clock runs on: the downloader delivers its results through delayed messages. */
    private static boolean waitTicking(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The timeout is wall-clock time, while each pass also advances looper time by 20 ms and
        // sleeps 10 ms so the downloader's background threads can run.
        long end = System.currentTimeMillis() + timeoutMs;
        // A condition that already holds returns true without advancing the clock.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(Activity activity, Class<T> cls) {
        // Walks the fragment tree breadth first from the activity's top-level fragments, adding
        // each child manager's fragments, and returns the first added fragment of the class, or
        // null.
        List<Fragment> todo = new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment f = todo.remove(0);
            // The support library's fragment list can hold null slots and removed fragments, and
            // both are skipped.
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (cls.isInstance(f)) {
                return (T) f;
            }
            if (f.getChildFragmentManager().getFragments() != null) {
                todo.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        // A static field is set with a null receiver.
        f.set(null, value);
    }

    /** Moves the main looper's clock on, so the device list's next 10-second scan round comes. */
    private static void nextScanRound() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
