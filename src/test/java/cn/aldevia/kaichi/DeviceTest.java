/*
 * Robolectric tests that drive the app through AppDriver, against the CloudServer and the
 * purifiers on SimulatedNetwork. Each test starts signed in. purifier() puts a purifier on the
 * network and subscribes the account to it in the cloud. Screens are opened through open or
 * followStarted, so tearDown can destroy them. Replies arrive on other threads, so checks poll
 * with mDriver.waitFor up to WAIT. List state is read from RecyclerView rows that are measured and
 * laid out on demand. Services are not run by the framework, so runService hands their start
 * intents to Robolectric itself.
 */
package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.service.AutoReconnectService;
import cn.aldevia.kaichi.service.AutoRefreshDeviceStatusService;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;
import cn.aldevia.kaichi.ui.custom.CustomInputDialog;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceInfoActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceListFragment;
import com.legendmohe.rappid.ui.BaseViewHolder;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and the Wi-Fi purifiers of a signed-in user: tabs, the device list against the
 * cloud and the simulated purifiers, control of one purifier, rename and remove.
 */
@RunWith(KaichiTestRunner.class)
public class DeviceTest {
    private static final String ACCOUNT = "13800000002";
    private static final String PASSWORD = "secret123";
    /**
     * The timeout for every polling wait. The shorter values passed to waitFor elsewhere, with a
     * condition that is always false, act as plain pauses.
     */
    private static final long WAIT = 30000;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AppDriver mDriver = new AppDriver();
    /**
     * Holds every activity opened through open or followStarted, in opening order, so that
     * tearDown can destroy them.
     */
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * The user id returned by the sign-in, needed for the cloud's subscription list and
     * unsubscribe calls.
     */
    private int mUid;

    @Before
    public void signIn() throws Exception {
        // Cleared before signing in so that devices from an earlier test are not in the manager
        // when the new user's list loads.
        DeviceManager.getInstance().clear();
        AppDriver.clearUser();
        // Blocks until UserManager reports a login or WAIT runs out, and returns the signed-in
        // user's id.
        mUid = mDriver.signInQuietly(ACCOUNT, PASSWORD, () -> UserManager.getInstance().isLogin(), WAIT);
    }

    @After
    public void tearDown() {
        // presenters and observers leave the buses and DeviceManager only when destroyed
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (!mActivities.get(i).isDestroyed()) {
                new Instrumentation().callActivityOnDestroy(mActivities.get(i));
            }
        }
        // Cleared again after the screens are gone, so no device outlives the test.
        DeviceManager.getInstance().clear();
    }

    // ---- main screen

    @Test
    public void mainScreenSwitchesBetweenItsFourTabs() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tablayout);
        assertEquals(4, tabs.getTabCount());
        // Listed in tab order, so tag i names the fragment expected to be visible after tab i is
        // selected.
        String[] tags = {"tab_device", "tab_help", "tab_feedback", "tab_personal"};
        for (int i = 0; i < tags.length; i++) {
            tabs.getTabAt(i).select();
            mDriver.idle();
            for (int j = 0; j < tags.length; j++) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tags[j]);
                // For each selected tab i, only the fragment at index j == i may be added and not
                // hidden. Any other fragment must be absent or hidden, and the failure message
                // names the tag.
                assertEquals(tags[j], i == j, f != null && f.isAdded() && !f.isHidden());
            }
            // The screen title follows the text of the selected tab.
            assertEquals(tabs.getTabAt(i).getText().toString(), main.getTitle().toString());
        }
        // the bind screens come back to the personal tab
        Intent back = new Intent(mApp, MainActivity.class).putExtra("intent_tag", "personal_info");
        MainActivity again = open(MainActivity.class, back);
        // Index 3 is the personal tab, the last entry in tags.
        assertEquals(3, ((TabLayout) again.findViewById(R.id.main_tablayout)).getSelectedTabPosition());
    }

    // ---- device list

    @Test
    public void listShowsSubscribedPurifiersOnlineFirstAndFollowsTheirState() throws Exception {
        SimulatedPurifier away = purifier("ACCF23000021", 2021, Config.KA5_PRODUCT_ID);
        away.setOnline(false);
        SimulatedPurifier home = purifier("ACCF23000022", 2022, Config.AF100_PRODUCT_ID);
        // This purifier is on the network but has no subscription, so it must not appear; that is
        // why the wait below expects 2 rows.
        SimulatedNetwork.getInstance().add(new SimulatedPurifier("ACCF23000023", 2023, Config.KA5_PRODUCT_ID));
        // a name given on another phone
        api().requestSetDevicePropertyObservable(away.getProductId(), away.getDeviceId(), RequestBody.create(
                MediaType.parse("application/json"), "{\"device_name\":\"Bedroom\"}")).toBlocking().firstOrDefault(null);
        MainActivity main = open(MainActivity.class, null);
        // Waits for three things together: home is online, exactly 2 rows show, and the second row
        // is named Bedroom. The online purifier therefore comes first even though it was added
        // second.
        assertTrue(mDriver.waitFor(() -> state(home) == Device.State.ONLINE && rowCount(main) == 2
                && "Bedroom".equals(rowName(main, 1)), WAIT));
        // home has no name set, so its row shows its MAC address.
        assertEquals(home.getMac(), rowName(main, 0));
        assertEquals(R.mipmap.ic_device_state_disconnect, stateIcon(main, away.getMac()));
        assertTrue(mDriver.waitFor(() -> stateIcon(main, home.getMac()) != R.mipmap.ic_device_state_disconnect, WAIT));

        // the purifier drops off: its row shows it
        home.setOnline(false);
        assertTrue(mDriver.waitFor(() -> stateIcon(main, home.getMac()) == R.mipmap.ic_device_state_disconnect, WAIT));
        // the user leaves the app (the list stops reloading), the service keeps trying
        new Instrumentation().callActivityOnStop(main);
        away.setOnline(true);
        // Waits for the app to ask for AutoReconnectService, then runs each start it queued.
        runService(AutoReconnectService.class);
        // Advances the main looper by a second so that posts the service delayed get to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(mDriver.waitFor(() -> state(away) == Device.State.ONLINE, WAIT));
    }

    // ---- control a purifier

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void purifierScreenControlsTheDeviceAndShowsItsValues() throws Exception {
        SimulatedPurifier p = purifier("ACCF23000031", 2031, Config.AF100_PRODUCT_ID);
        api().requestSetDevicePropertyObservable(p.getProductId(), p.getDeviceId(), okhttp3.RequestBody.create(
                okhttp3.MediaType.parse("application/json"), "{\"device_name\":\"Study AF100\"}")).toBlocking().firstOrDefault(null);
        Activity info = openControl(p);
        assertEquals("Study AF100", info.getTitle().toString());
        click(info, R.id.device_power_button);
        // The first power tap is expected to set data point 0 to 0 on the purifier, and the screen
        // then shows the device-off state.
        assertTrue(mDriver.waitFor(() -> ((Number) p.getPoint(0)).intValue() == 0, WAIT));
        assertTrue(mDriver.waitFor(() -> shows(info, R.string.air_quality_state_device_off), WAIT));
        // mode and fan wait for power
        click(info, R.id.device_auto_button);
        // A condition that is always false makes this a 300 ms pause; its result is ignored.
        mDriver.waitFor(() -> false, 300);
        // Point 3 is still 0, so the auto tap made while powered off sent nothing.
        assertEquals(0, ((Number) p.getPoint(3)).intValue());
        click(info, R.id.device_power_button);
        assertTrue(mDriver.waitFor(() -> ((Number) p.getPoint(0)).intValue() == 1, WAIT));

        click(info, R.id.device_auto_button);
        // With power back on, the auto tap sets point 3 to 2.
        assertTrue(mDriver.waitFor(() -> ((Number) p.getPoint(3)).intValue() == 2, WAIT));
        // the fan button first returns to manual mode, then steps the speed 1 -> 2
        click(info, R.id.device_fan_level_button);
        assertTrue(mDriver.waitFor(() -> ((Number) p.getPoint(3)).intValue() == 1, WAIT));
        click(info, R.id.device_fan_level_button);
        assertTrue(mDriver.waitFor(() -> ((Number) p.getPoint(4)).intValue() == 2, WAIT));

        // values the purifier reports by itself
        p.setPoint(1, (byte) 0);
        p.setPoint(11, (short) 87);
        p.setPoint(6, (byte) 40);
        assertTrue(mDriver.waitFor(() -> shows(info, R.string.air_quality_state_bad), WAIT));
        assertTrue(mDriver.waitFor(() -> "87".equals(AppDriver.text(info, R.id.pm_indoor_value)), WAIT));
        assertTrue(mDriver.waitFor(() -> "60%".equals(AppDriver.text(info, R.id.device_lifetime_value)), WAIT));
        // on a phone screen the PM2.5 page, turned to with a tap on the air quality picture, shows its values
        click(info, R.id.device1_info_state_imageView);
        // no frames are drawn here: the pager's scroll is run as drawing would run it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Runs the container's pending scroll step so the page it moves to is in place when it is
        // measured.
        info.findViewById(R.id.device_control_container).computeScroll();
        Rect shown = new Rect();
        // getGlobalVisibleRect returns true with a non-zero height only if part of the view is on
        // screen after the page turn.
        assertTrue(info.findViewById(R.id.pm_indoor_value).getGlobalVisibleRect(shown) && shown.height() > 0);
        assertTrue(info.findViewById(R.id.device_lifetime_value).getGlobalVisibleRect(shown) && shown.height() > 0);
    }

    @Test
    public void aCommandThePurifierDoesNotTakeIsReported() throws Exception {
        SimulatedPurifier p = purifier("ACCF23000032", 2032, Config.KA5_PRODUCT_ID);
        Activity info = openControl(p);
        // lets the screen's own status probe land first
        mDriver.waitFor(() -> false, 1000);
        // gone without a word: the app still counts it online
        SimulatedNetwork.getInstance().remove(p.getMac());
        click(info, R.id.device_power_button);
        String power = info.getString(R.string.device_control_cannot_change_power_state);
        // the reconnect that follows may put its own prompt over this one
        assertTrue(mDriver.waitFor(() -> wasPrompted(power), WAIT));
        // The model keeps power state 1, so the command that failed did not change the stored
        // value.
        assertEquals(1, ((AirFilterDevice) DeviceManager.getInstance().getDevice(p.getMac())).getPowerState());
    }

    // ---- rename and remove

    @Test
    public void editModeRenamesAndRemovesAPurifierInTheCloud() throws Exception {
        SimulatedPurifier p = purifier("ACCF23000041", 2041, Config.KA5_PRODUCT_ID);
        MainActivity main = mainWith(p);
        editMode(main);

        // The name is typed with spaces around it, yet the cloud property and the row are both
        // expected to hold "Qi".
        rename(main, p, " Qi ");
        assertTrue(mDriver.waitFor(() -> property(p).contains("\"Qi\""), WAIT));
        assertTrue(mDriver.waitFor(() -> "Qi".equals(rowName(main, 0)), WAIT));

        row(main, p.getMac()).findViewById(R.id.remove_button).performClick();
        mDriver.idle();
        // right_button is the confirm side of the dialog; the device then leaves the row list, the
        // cloud subscriptions and DeviceManager, and the empty-list view shows.
        dialog(main, CustomConfirmDialog.class).getDialog().findViewById(R.id.right_button).performClick();
        assertTrue(mDriver.waitFor(() -> rowCount(main) == 0, WAIT));
        assertTrue(subscriptions().isEmpty());
        assertNull(DeviceManager.getInstance().getDevice(p.getMac()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_empty_list_containner).getVisibility());
    }

    @Test
    public void renameWhoseSecondStepFailsIsReportedOnce() throws Exception {
        SimulatedPurifier p = purifier("ACCF23000061", 2061, Config.KA5_PRODUCT_ID);
        MainActivity main = mainWith(p);
        editMode(main);
        rename(main, p, "Qi");
        // the property is written; the cloud goes away before the main thread sends the record's name
        while (!property(p).contains("\"Qi\"")) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        // The port is saved so that the finally block restarts the cloud where later tests expect
        // it.
        int port = new URL(CloudServer.getBaseUrl()).getPort();
        CloudServer.stop();
        try {
            String error = main.getString(R.string.network_io_error);
            // Within 5 s the prompt must read the network error text, and the row must not take
            // the new name.
            assertTrue(mDriver.waitFor(() -> error.equals(AppDriver.promptText(main)), 5000));
            assertFalse("Qi".equals(rowName(main, 0)));
        } finally {
            CloudServer.start(port);
        }
    }

    @Test
    public void tooShortOrLongNameIsRefusedAndAnAlreadyUnsubscribedDeviceIsRemoved() throws Exception {
        SimulatedPurifier p = purifier("ACCF23000051", 2051, Config.KA5_PRODUCT_ID);
        MainActivity main = mainWith(p);
        editMode(main);

        // Each of these two names is expected to bring the length error prompt, and no device_name
        // property may be written in the cloud.
        for (String name : new String[]{" Q ", "Living room purifier 2"}) {
            rename(main, p, name);
            mDriver.idle();
            assertEquals(main.getString(R.string.error_device_name_invaild_length), AppDriver.promptText(main));
            assertFalse(property(p).contains("device_name"));
        }

        // unsubscribed elsewhere meanwhile: the cloud answers 4001034, which still counts as removed
        XLinkApiService.SubscribeDeviceRequest request = new XLinkApiService.SubscribeDeviceRequest();
        request.product_id = p.getProductId();
        request.device_id = String.valueOf(p.getDeviceId());
        // Removes the subscription straight through the API, so that the app's own remove below
        // hits an already unsubscribed device.
        api().requestRemoveSubscribeDeviceObservable(mUid, request).toBlocking().firstOrDefault(null);
        row(main, p.getMac()).findViewById(R.id.remove_button).performClick();
        mDriver.idle();
        dialog(main, CustomConfirmDialog.class).getDialog().findViewById(R.id.right_button).performClick();
        assertTrue(mDriver.waitFor(() -> rowCount(main) == 0, WAIT));
        // The row must disappear without the remove-failed prompt being shown.
        assertFalse(main.getString(R.string.device_remove_fail).equals(AppDriver.promptText(main)));
    }

    // ---- helpers

    /** The main screen once the purifier is listed and connected (the app then starts its status service). */
    private MainActivity mainWith(SimulatedPurifier p) throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // Waits until the purifier is online and is the only row, then runs the status service
        // that the app starts once this happens.
        assertTrue(mDriver.waitFor(() -> state(p) == Device.State.ONLINE && rowCount(main) == 1, WAIT));
        runService(AutoRefreshDeviceStatusService.class);
        return main;
    }

    /** A user's path to a purifier's screen: its row, once its values came in, tapped. */
    private Activity openControl(SimulatedPurifier p) throws Exception {
        MainActivity main = mainWith(p);
        // the status service's probe brings the purifier's values, which make it an air filter
        assertTrue(mDriver.waitFor(() -> DeviceManager.getInstance().getDevice(p.getMac()) instanceof AirFilterDevice, WAIT));
        row(main, p.getMac()).performClick();
        // Blocks until AppDriver reports a started activity, which is then tracked for tearDown.
        Activity info = followStarted();
        assertTrue(info instanceof DeviceInfoActivity);
        return info;
    }

    private SimulatedPurifier purifier(String mac, int id, String productId) {
        SimulatedPurifier p = SimulatedNetwork.getInstance().add(new SimulatedPurifier(mac, id, productId));
        // Subscribes the test account in the cloud, so the purifier shows in that user's list.
        CloudServer.subscribe(ACCOUNT, mac);
        return p;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = mDriver.open(cls, intent);
        // Tracked so that tearDown destroys it.
        mActivities.add(activity);
        return activity;
    }

    private Activity followStarted() throws Exception {
        // A one-element array lets the lambda hand back the activity it found, since a lambda
        // cannot assign a local variable.
        final Activity[] started = new Activity[1];
        assertTrue("no screen started", mDriver.waitFor(() -> (started[0] = mDriver.followStarted()) != null, WAIT));
        mActivities.add(started[0]);
        return started[0];
    }

    /** Waits until the app starts the service, then delivers its starts as the system would. */
    private void runService(final Class<? extends Service> cls) throws Exception {
        final List<Intent> starts = new ArrayList<>();
        assertTrue(cls.getSimpleName() + " not started", mDriver.waitFor(() -> {
            Intent intent;
            // Drains every queued start on each poll and keeps only those for cls; starts of other
            // services are taken off the queue and dropped.
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(cls.getName())) {
                    starts.add(intent);
                }
            }
            return !starts.isEmpty();
        }, WAIT));
        for (int i = 0; i < starts.size(); i++) {
            // Each start is delivered with flags 0 and start ids 1, 2 and so on, in queue order,
            // with a new service instance created for each.
            Robolectric.buildService(cls, starts.get(i)).create().startCommand(0, i + 1);
        }
        mDriver.idle();
    }

    private Device.State state(SimulatedPurifier p) {
        Device device = DeviceManager.getInstance().getDevice(p.getMac());
        return device == null ? null : device.getState();
    }

    private void editMode(MainActivity main) {
        // Feeds the edit menu item straight to the list fragment, as a tap on the toolbar would.
        list(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        mDriver.idle();
    }

    /** The rename button of the purifier's row, the name typed and confirmed. */
    private void rename(MainActivity main, SimulatedPurifier p, String name) {
        row(main, p.getMac()).findViewById(R.id.rename_button).performClick();
        mDriver.idle();
        DialogFragment input = dialog(main, CustomInputDialog.class);
        ((EditText) input.getDialog().findViewById(R.id.content_edittext)).setText(name);
        input.getDialog().findViewById(R.id.done_button).performClick();
    }

    private static DeviceListFragment list(MainActivity main) {
        return (DeviceListFragment) main.getSupportFragmentManager().findFragmentByTag("tab_device");
    }

    private static RecyclerView recycler(MainActivity main) {
        RecyclerView view = (RecyclerView) list(main).getView().findViewById(R.id.device_recyclerview);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create child rows
        // without any drawing; all row lookups go through this.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The device rows on screen, in order (the footer holds no name). */
    private static List<View> rows(MainActivity main) {
        RecyclerView view = recycler(main);
        List<View> rows = new ArrayList<>();
        // A hidden list, as when it is empty, counts as having no rows.
        if (view.getVisibility() != View.VISIBLE) {
            return rows;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only children with a name field are device rows; the footer has none and is skipped.
            if (view.getChildAt(i).findViewById(R.id.device_name_textview) != null) {
                rows.add(view.getChildAt(i));
            }
        }
        return rows;
    }

    private static int rowCount(MainActivity main) {
        return rows(main).size();
    }

    private static String rowName(MainActivity main, int index) {
        List<View> rows = rows(main);
        // An index past the end gives null instead of throwing, so polling conditions can compare
        // against it while rows are still loading.
        return index < rows.size() ? ((TextView) rows.get(index).findViewById(R.id.device_name_textview)).getText().toString() : null;
    }

    @SuppressWarnings("unchecked")
    private static View row(MainActivity main, String mac) {
        RecyclerView recycler = recycler(main);
        for (View row : rows(main)) {
            // Maps the row view back to the Device its holder is bound to, then matches it by MAC
            // address.
            Device item = ((BaseViewHolder<Device>) recycler.getChildViewHolder(row)).getItem();
            if (item.getXDevice().getMacAddress().equals(mac)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + mac);
    }

    private static int stateIcon(MainActivity main, String mac) {
        ImageView icon = (ImageView) row(main, mac).findViewById(R.id.device_state_imageview);
        // Returns the resource id the icon's drawable was created from, which tests compare with
        // the disconnect icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(Activity activity, int stringRes) {
        // Checks the whole window's visible texts for the string, wherever it is shown.
        return AppDriver.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(stringRes));
    }

    private void click(Activity activity, int id) throws Exception {
        // lets the answer to the previous command land first: the screen takes one at a time
        mDriver.waitFor(() -> false, 100);
        activity.findViewById(id).performClick();
        mDriver.idle();
    }

    private static DialogFragment dialog(FragmentActivity activity, Class<?> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first added fragment of the given class from the support fragment
            // manager.
            if (cls.isInstance(f) && f.isAdded()) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    private static boolean wasPrompted(String message) {
        // Looks through every dialog shown so far, so a prompt still counts after another dialog
        // has covered it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View msg = dialog.findViewById(R.id.msg_textview);
            // contentEquals compares the message with the TextView's CharSequence without
            // converting it first.
            if (msg instanceof TextView && message.contentEquals(((TextView) msg).getText())) {
                return true;
            }
        }
        return false;
    }

    private static XLinkApiService api() {
        return XLinkApiManager.getInstance().getApiService();
    }

    private static String property(SimulatedPurifier p) {
        // Blocks the calling thread on the cloud request and returns the response as a string,
        // which callers search with contains.
        return api().requestGetDevicePropertyListObservable(p.getProductId(), p.getDeviceId()).toBlocking().first();
    }

    private List<XLinkApiService.SubscribeDevice> subscriptions() {
        // Blocks on the cloud's subscription list for the signed-in user.
        return api().requestSubscribeDeviceListObservable(mUid, 0).toBlocking().first();
    }
}
