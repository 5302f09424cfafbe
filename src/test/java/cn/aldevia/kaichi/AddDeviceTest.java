package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.manager.Constant;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.usecase.LoginUsecase;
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
    private static final String ACCOUNT = "13800000002";
    private static final String MAC = "ACCF23000077";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Activity> mActivities = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks mTracker = new Tracker();

    @Before
    public void signInOnWifi() throws Exception {
        KVDB.remove(Constant.DB_KEY_USER_INSTANCE);
        UserManager.getInstance().initUser();
        DeviceManager.getInstance().clear();
        mApp.registerActivityLifecycleCallbacks(mTracker);
        CloudServer.addUser(ACCOUNT, "secret12", "Ann");
        new LoginUsecase(mApp).execute(ACCOUNT, "secret12");
        assertTrue("sign-in", mDriver.waitFor(() -> Boolean.TRUE.equals(field(XlinkAgent.getInstance(), "mLoggedIn")), 10000));
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // drop what the sign-in started
        }
        // the phone is on a Wi-Fi network
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        mApp.unregisterActivityLifecycleCallbacks(mTracker);
        for (Activity activity : mActivities) {
            if (!activity.isDestroyed()) {
                new Instrumentation().callActivityOnDestroy(activity);
            }
        }
        DeviceManager.getInstance().clear();
    }

    @Test
    public void newPurifierIsLinkedSubscribedAndListed() throws Exception {
        // a new purifier in set-up mode: neither on the LAN nor online
        SimulatedPurifier purifier = SimulatedNetwork.getInstance().add(new SimulatedPurifier(MAC, 4077, Config.KA5_PRODUCT_ID));
        purifier.setOnline(false);
        purifier.setLan(false);

        mDriver.open(MainActivity.class, null);
        mDriver.click(R.id.add_device_button);
        RecyclerView types = (RecyclerView) dialog(DeviceTypeChoseDialog.class).getDialog().findViewById(R.id.type_recyclerview);
        types.getChildAt(0).performClick();     // the KA5 row
        mDriver.idle();
        assertEquals(Config.KA5_PRODUCT_ID, Config.PRODUCT_ID);
        assertTrue(next() instanceof NewDeviceGuideStepOneActivity);
        mDriver.click(R.id.action_button);
        assertTrue(next() instanceof NewDeviceGuideStepTwoActivity);
        assertEquals("HomeNet", text(R.id.wifi_name_textview));
        mDriver.type(R.id.connect_wifi_password_textview, "wifipass");
        mDriver.click(R.id.connect_wifi_button);
        Activity stepThree = next();
        assertTrue(stepThree instanceof NewDeviceGuideStepThreeActivity);
        assertEquals("wifipass", stepThree.getIntent().getStringExtra("WIFI_PASSWORD"));
        mDriver.click(R.id.fresh_next_button);
        final Activity search = next();
        assertTrue(search instanceof NewDeviceSearchActivity);

        // SmartLink brings the purifier onto the LAN, the scan finds it and selects it
        final String nextLabel = search.getString(R.string.dialog_next);
        assertTrue("not found", mDriver.waitFor(() -> nextLabel.contentEquals(
                ((TextView) search.findViewById(R.id.action_button)).getText()), 15000));
        assertTrue(purifier.isLan() && purifier.isOnline());
        mDriver.click(R.id.action_button);
        assertTrue(next() instanceof ResultActivity);

        // the account holds the device, with a fresh access key and the default name
        Device device = DeviceManager.getInstance().getDevice(MAC);
        assertNotNull(device);
        assertTrue(purifier.getAccessKey() >= 100000000);
        assertEquals(purifier.getAccessKey(), device.getXDevice().getAccessKey());
        assertEquals(-1, PrefUtil.getIntValue(mApp, "PREF_KEY_PENDING_ACCESSKEY", 0));
        final String name = mApp.getString(R.string.device_name_default_value_default);
        assertEquals(name, device.getCustomName());

        mDriver.click(R.id.result_next_button);
        final Activity main = next();
        assertTrue(main instanceof MainActivity);
        assertTrue("not listed", mDriver.waitFor(() -> AppDriver.visibleTexts(
                main.getWindow().getDecorView()).contains(name), 10000));
    }

    // ---- helpers

    private Activity next() throws Exception {
        final Activity[] started = new Activity[1];
        assertTrue("no screen started", mDriver.waitFor(() -> (started[0] = mDriver.followStarted()) != null, 10000));
        return started[0];
    }

    private String text(int id) {
        return ((TextView) mDriver.current().findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(Class<?> cls) {
        for (Fragment f : ((FragmentActivity) mDriver.current()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            mActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
