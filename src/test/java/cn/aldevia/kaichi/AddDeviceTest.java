/*
 * Walks the add-device flow from the device list to the result screen with simulated purifiers on
 * a simulated network. setUp signs in a new user and waits until XlinkAgent's private mLoggedIn
 * flag is true, then fakes a connected Wi-Fi network through Robolectric shadows so the guide can
 * read its name. The test gives the account one purifier already named with the default name, puts
 * a second one in set-up mode, and drives the guide, the search and the result screen. It then
 * checks the new device's access key, its stored preference, its numbered default name and that
 * the main list shows it.
 */
package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.custom.DeviceTypeChoseDialog;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepOneActivity;
import cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepThreeActivity;
import cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepTwoActivity;
import cn.aldevia.kaichi.ui.module.device.NewDeviceSearchActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;
import com.legendmohe.rappid.util.PrefUtil;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a Wi-Fi purifier from the device list: guide steps, SmartLink, LAN scan, subscribe.
 */
@RunWith(KaichiTestRunner.class)
public class AddDeviceTest {
    /**
     * The account is created and signed in by setUp for each case.
     */
    private static final String ACCOUNT = "13800000002";
    /**
     * The new purifier's MAC; the already subscribed purifier uses a different one.
     */
    private static final String MAC = "ACCF23000077";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void signInOnWifi() throws Exception {
        AppDriver.clearUser();
        // Drops devices loaded by earlier cases, so only this case's devices are counted.
        DeviceManager.getInstance().clear();
        // The sign-in is treated as done once the agent's private field reads true;
        // AppDriver.field looks it up in the agent's class and its superclasses.
        mDriver.signInQuietly(ACCOUNT, "secret12",
                () -> Boolean.TRUE.equals(AppDriver.field(XlinkAgent.getInstance(), "mLoggedIn")), 10000);
        // the phone is on a Wi-Fi network
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of Wi-Fi type with subtype 0 that is available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set both as the active network and as the Wi-Fi entry, so either lookup finds Wi-Fi
        // connected.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The second guide step shows this name, as asserted further down.
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        // Screens are destroyed without a stop call; the devices are cleared after, so the next
        // case starts with none.
        mDriver.closeAll(false);
        DeviceManager.getInstance().clear();
    }

    @Test
    public void newPurifierIsLinkedSubscribedAndListed() throws Exception {
        // a new purifier in set-up mode: neither on the LAN nor online
        SimulatedPurifier purifier = SimulatedNetwork.getInstance().add(new SimulatedPurifier(MAC, 4077, Config.KA5_PRODUCT_ID));
        // Offline and off the LAN, the purifier can only be found once SmartLink has run.
        purifier.setOnline(false);
        purifier.setLan(false);
        // the account already holds one under the plain default name
        final String name = mApp.getString(R.string.device_name_default_value_default);
        // Subscribed to the account and given the plain default name, so the new device must get
        // the next name.
        SimulatedPurifier first = SimulatedNetwork.getInstance().add(new SimulatedPurifier("ACCF23000076", 4076, Config.KA5_PRODUCT_ID));
        CloudServer.subscribe(ACCOUNT, first.getMac());
        XLinkApiManager.getInstance().getApiService().requestSetDevicePropertyObservable(first.getProductId(), first.getDeviceId(),
                RequestBody.create(MediaType.parse("application/json"), "{\"device_name\":\"" + name + "\"}")).toBlocking().firstOrDefault(null);

        mDriver.open(MainActivity.class, null);
        // Waits until the main screen has loaded the first device with its name, so naming the new
        // device can see it.
        assertTrue(mDriver.waitFor(() -> DeviceManager.getInstance().getDevice(first.getMac()) != null
                && name.equals(DeviceManager.getInstance().getDevice(first.getMac()).getCustomName()), 10000));
        mDriver.click(R.id.add_device_button);
        // dialog() finds the type chooser shown by the tap on the add button.
        RecyclerView types = (RecyclerView) dialog(DeviceTypeChoseDialog.class).getDialog().findViewById(R.id.type_recyclerview);
        types.getChildAt(0).performClick();     // the KA5 row
        // Runs the row's click handling before the global product id is read.
        mDriver.idle();
        // Choosing the row sets the global product id that the guide then uses.
        assertEquals(Config.KA5_PRODUCT_ID, Config.PRODUCT_ID);
        assertTrue(mDriver.next() instanceof NewDeviceGuideStepOneActivity);
        mDriver.click(R.id.action_button);
        assertTrue(mDriver.next() instanceof NewDeviceGuideStepTwoActivity);
        assertEquals("HomeNet", mDriver.text(R.id.wifi_name_textview));
        mDriver.type(R.id.connect_wifi_password_textview, "wifipass");
        mDriver.click(R.id.connect_wifi_button);
        Activity stepThree = mDriver.next();
        assertTrue(stepThree instanceof NewDeviceGuideStepThreeActivity);
        // The Wi-Fi password typed on step two reaches step three as an intent extra.
        assertEquals("wifipass", stepThree.getIntent().getStringExtra("WIFI_PASSWORD"));
        mDriver.click(R.id.fresh_next_button);
        final Activity search = mDriver.next();
        assertTrue(search instanceof NewDeviceSearchActivity);

        // SmartLink brings the purifier onto the LAN, the scan finds it and selects it
        final String nextLabel = search.getString(R.string.dialog_next);
        // The search runs on other threads, so this waits up to 15 seconds for the action button
        // to switch to the next label.
        assertTrue("not found", mDriver.waitFor(() -> nextLabel.contentEquals(
                ((TextView) search.findViewById(R.id.action_button)).getText()), 15000));
        // SmartLink has put the purifier both on the LAN and online.
        assertTrue(purifier.isLan() && purifier.isOnline());
        mDriver.click(R.id.action_button);
        assertTrue(mDriver.next() instanceof ResultActivity);

        // the account holds the device, with a fresh access key and the next default name
        Device device = DeviceManager.getInstance().getDevice(MAC);
        // The device must be held by DeviceManager after subscribing.
        assertNotNull(device);
        // The key must be a number of at least nine digits, and the app's device must carry the
        // same key.
        assertTrue(purifier.getAccessKey() >= 100000000);
        assertEquals(purifier.getAccessKey(), device.getXDevice().getAccessKey());
        // The default read value is 0, so this fails unless -1 has been written.
        assertEquals(-1, PrefUtil.getIntValue(mApp, "PREF_KEY_PENDING_ACCESSKEY", 0));
        // The numbered default name formatted with 1; with one device under the plain name, the
        // new device must get this one.
        final String next = mApp.getString(R.string.device_name_default_value, 1);
        assertEquals(next, device.getCustomName());

        mDriver.click(R.id.result_next_button);
        final Activity main = mDriver.next();
        assertTrue(main instanceof MainActivity);
        // visibleTexts collects the visible text views' texts, or their hints when a text is
        // empty, in layout order; the wait ends when the new name is among them.
        assertTrue("not listed", mDriver.waitFor(() -> AppDriver.visibleTexts(
                main.getWindow().getDecorView()).contains(next), 10000));
    }

    // ---- helpers

    private DialogFragment dialog(Class<?> cls) {
        // Returns the first fragment of the given type on the current screen, cast to a dialog
        // fragment, and fails the test if there is none.
        for (Fragment f : ((FragmentActivity) mDriver.current()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }
}
