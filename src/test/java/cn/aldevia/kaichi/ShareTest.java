package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.manager.ShareEventNotifyManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.usecase.LoginUsecase;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.custom.ShareDeviceConfirmDialog;
import cn.aldevia.kaichi.ui.custom.ShareDevicePromptDialog;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceInfoActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceShareActivity;
import cn.aldevia.kaichi.ui.module.device.DeviceShareTargetActivity;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.sim.SimulatedNetwork;
import io.xlink.wifi.sdk.sim.SimulatedPurifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a purifier: the owner shares, cancels and ignores; the friend (signed in on the agent)
 * accepts or denies what comes by push or with the device list.
 */
@RunWith(KaichiTestRunner.class)
public class ShareTest {
    private static final String OWNER = "13800000011";
    private static final String FRIEND = "13800000012";
    private static final String PASSWORD = "secret12";
    /**
     * MAC and DEVICE_ID together identify the simulated purifier registered in setUp and the
     * device that deviceIntent hands to the screens.
     */
    private static final String MAC = "ACCF23000011";
    private static final int DEVICE_ID = 3011;

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.clearUser();
        DeviceManager.getInstance().clear();
        // Puts a purifier on the simulated LAN so the device exists for both accounts' requests.
        SimulatedNetwork.getInstance().add(new SimulatedPurifier(MAC, DEVICE_ID, Config.KA5_PRODUCT_ID));
        CloudServer.addUser(OWNER, PASSWORD, "Ann");
        CloudServer.addUser(FRIEND, PASSWORD, "Bob");
        // Only the owner is subscribed; the friend gets the device only by accepting a share.
        CloudServer.subscribe(OWNER, MAC);
    }

    @After
    public void tearDown() throws Exception {
        // presenters leave the bus when their screen stops
        mDriver.closeAll(true);
        // a worker left waiting for a dialog answer would swallow the next test's pushes
        Object lock = AppDriver.field(ShareEventNotifyManager.getInstance(), "mSignal");
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Test
    public void shareFromDeviceMenuWaitsForApproval() throws Exception {
        signIn(OWNER);
        DeviceInfoActivity info = mDriver.open(DeviceInfoActivity.class, deviceIntent());
        // clickMenuItem returns whether the item was handled, so a missing share action fails
        // here.
        assertTrue(shadowOf(info).clickMenuItem(R.id.device_info_action_share));
        Activity shares = next();
        assertTrue(shares instanceof DeviceShareActivity);
        // With no share yet, the screen shows its empty container once the list request returns.
        assertTrue(waitFor(() -> visible(R.id.device_share_empty_container)));
        mDriver.click(R.id.device_share_add_button);
        Activity target = next();
        assertTrue(target instanceof DeviceShareTargetActivity);
        mDriver.type(R.id.account_editText, FRIEND);
        mDriver.click(R.id.share_button);
        final String sent = mApp.getString(R.string.device_share_waiting_for_approval);
        // The waiting-for-approval prompt appears only after the cloud accepted the share.
        assertTrue(waitFor(() -> sent.equals(prompt())));

        JsonObject share = shares(OWNER).get(0).getAsJsonObject();
        // Only one share exists, so state() reads the same entry as share above.
        assertEquals("pending", state());
        assertEquals(DEVICE_ID, share.get("device_id").getAsInt());
        assertEquals("Bob", share.get("to_name").getAsString());
        // the list shows the new request when the screen is shown again
        mDriver.open(DeviceShareActivity.class, deviceIntent());
        assertTrue(waitFor(() -> rowTexts().contains(mApp.getString(R.string.share_request_pending))));
        assertTrue(rowTexts().contains("Bob"));
    }

    @Test
    public void shareToOwnOrUnknownAccountIsRefused() throws Exception {
        signIn(OWNER);
        mDriver.open(DeviceShareTargetActivity.class, deviceIntent());
        mDriver.type(R.id.account_editText, OWNER);
        mDriver.click(R.id.share_button);
        // The refusal for one's own account is asserted with no wait, so it must appear without a
        // cloud round trip; the unknown account needs the cloud and is awaited.
        assertEquals(mApp.getString(R.string.share_request_error_share_to_yourself), prompt());
        mDriver.type(R.id.account_editText, "13900000000");
        mDriver.click(R.id.share_button);
        final String unknown = mApp.getString(R.string.register_user_not_exist_hint);
        assertTrue(waitFor(() -> unknown.equals(prompt())));
        // Neither refused attempt may have created a share.
        assertEquals(0, shares(OWNER).size());
    }

    @Test
    public void outgoingShareIsCancelledThenIgnored() throws Exception {
        signIn(OWNER);
        // Created over REST, so the app learns of it only by loading the list.
        share(OWNER, FRIEND);
        mDriver.open(DeviceShareActivity.class, deviceIntent());
        assertTrue(waitFor(() -> rowTexts().contains(mApp.getString(R.string.share_request_pending))));

        // Cancelling keeps the share listed, with the row showing the cancelled label and the
        // cloud state "cancel".
        pickFromRowSheet(R.string.device_share_cancel_title);
        assertTrue(waitFor(() -> rowTexts().contains(mApp.getString(R.string.share_request_cancel))));
        assertEquals("cancel", state());

        // Ignoring the cancelled share removes it from the cloud list, and the screen falls back
        // to its empty container.
        pickFromRowSheet(R.string.device_share_ignore_title);
        assertTrue(waitFor(() -> visible(R.id.device_share_empty_container)));
        assertFalse(visible(R.id.device_share_list_container));
        assertEquals(0, shares(OWNER).size());
    }

    @Test
    public void pushedShareAcceptedAddsTheDevice() throws Exception {
        signIn(FRIEND);
        // The friend already has the share screen open when the share is made, so the offer
        // arrives by push while it runs.
        mDriver.open(DeviceShareActivity.class, deviceIntent());
        share(OWNER, FRIEND);
        DialogFragment confirm = confirmDialog();
        // The dialog names the sender by the nickname the owner got in setUp.
        assertEquals(mApp.getString(R.string.device_share_from_user, "Ann"),
                ((TextView) confirm.getView().findViewById(R.id.name_textview)).getText().toString());
        // The right button accepts; the left one, used in the deny test, refuses.
        confirm.getView().findViewById(R.id.right_button).performClick();

        final DialogFragment[] done = new DialogFragment[1];
        // The one-element array lets the lambda hand back the dialog it found.
        assertTrue(waitFor(() -> (done[0] = (DialogFragment) shown(ShareDevicePromptDialog.class)) != null));
        done[0].getView().findViewById(R.id.comfirm_button).performClick();
        // Accepting must add the device to DeviceManager, and the cloud must record the share as
        // accepted.
        assertTrue(waitFor(() -> DeviceManager.getInstance().getDevice(MAC) != null));
        assertEquals("accept", state());
    }

    @Test
    public void pendingShareFoundWithDeviceListCanBeDenied() throws Exception {
        // The share is made before the friend signs in, so no push can carry it.
        share(OWNER, FRIEND);   // while the friend's app is not running
        signIn(FRIEND);
        // The main screen's device list load finds the pending share and shows the same confirm
        // dialog.
        mDriver.open(MainActivity.class, null);
        confirmDialog().getView().findViewById(R.id.left_button).performClick();
        // Denying is asynchronous, so the cloud state is polled until it reads "deny".
        assertTrue(waitFor(() -> "deny".equals(state())));
        assertNull(DeviceManager.getInstance().getDevice(MAC));
    }

    @Test
    public void acceptingAShareCancelledMeanwhileIsExplained() throws Exception {
        signIn(FRIEND);
        mDriver.open(DeviceShareActivity.class, deviceIntent());
        String code = share(OWNER, FRIEND);
        DialogFragment confirm = confirmDialog();
        // The owner cancels over REST between the offer and the answer.
        assertEquals(200, rest("POST", "/v2/share/device/cancel", "{\"invite_code\":\"" + code + "\"}", token(OWNER))[0]);
        confirm.getView().findViewById(R.id.right_button).performClick();
        final String cancelled = mApp.getString(R.string.share_request_error_share_canceled);
        // Accepting a share cancelled in the meantime must bring up the cancelled prompt instead
        // of adding the device.
        assertTrue(waitFor(() -> cancelled.equals(prompt())));
        assertNull(DeviceManager.getInstance().getDevice(MAC));
    }

    // ---- helpers

    private void signIn(String account) throws Exception {
        new LoginUsecase(mApp).execute(account, PASSWORD);
        final XlinkAgent agent = XlinkAgent.getInstance();
        // Sign-in is complete only when the agent reports logged in with the same id as
        // UserManager; both ids are turned into strings, so a number and a null compare without
        // exceptions.
        assertTrue("sign-in", waitFor(() -> Boolean.TRUE.equals(AppDriver.field(agent, "mLoggedIn"))
                && ("" + UserManager.getInstance().getUid()).equals("" + AppDriver.field(agent, "mLoginId"))));
        // Removes the activities started by sign-in from the application's queue, so next() and
        // followStarted do not pick them up.
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // drop what the sign-in started
        }
    }

    private static Intent deviceIntent() {
        Device device = new Device(new XDevice(MAC, DEVICE_ID, Config.KA5_PRODUCT_ID));
        // The screens read the device from the EXTRA_DATA extra as an AirFilterDevice wrapping
        // this Device.
        return new Intent().putExtra("EXTRA_DATA", (java.io.Serializable) new AirFilterDevice(device));
    }

    /** The owner shares the device with the friend through the cloud; returns the invite code. */
    private static String share(String from, String to) throws Exception {
        // The body the other phone sends: device id as a string, target account, 7200 as expire
        // and "app" as mode.
        String body = "{\"device_id\":\"" + DEVICE_ID + "\",\"user\":\"" + to + "\",\"expire\":7200,\"mode\":\"app\"}";
        Object[] answer = rest("POST", "/v2/share/device", body, token(from));
        // Index 0 is a boxed Integer, so it equals 200 under assertEquals(Object, Object).
        assertEquals(200, answer[0]);
        return new JsonParser().parse((String) answer[1]).getAsJsonObject().get("invite_code").getAsString();
    }

    private static JsonArray shares(String account) throws Exception {
        // Lists the shares visible to the given account's token; the tests pass OWNER.
        return new JsonParser().parse((String) rest("GET", "/v2/share/device/list", null, token(account))[1]).getAsJsonArray();
    }

    /** The state of the owner's first share. */
    private static String state() throws Exception {
        // Each test creates at most one share, so the first entry is the one under test; an empty
        // list fails with an index error.
        return shares(OWNER).get(0).getAsJsonObject().get("state").getAsString();
    }

    private static String token(String account) throws Exception {
        // Signs in again over REST on every call and returns a new token.
        String body = "{\"phone\":\"" + account + "\",\"password\":\"" + PASSWORD + "\"}";
        String auth = (String) rest("POST", "/v2/user_auth", body, null)[1];
        return new JsonParser().parse(auth).getAsJsonObject().get("access_token").getAsString();
    }

    /** A request as another phone's app would make it: {status, body}. */
    private static Object[] rest(String method, String path, String json, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CloudServer.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Access-Token", token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        // Error statuses carry their body on the error stream, where getInputStream would throw.
        // The \A delimiter makes Scanner read the whole stream as one token, and an empty body
        // yields "".
        Scanner in = new Scanner(status < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
        return new Object[]{status, in.hasNext() ? in.next() : ""};
    }

    /** Runs the main looper, its clock moving on, until the condition holds (20 s at most). */
    private boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The timeout is measured in wall-clock time, not in the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 50 ms and runs whatever fell due, so delayed UI
            // work proceeds.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            // A real sleep, so the network and agent threads can make progress between checks.
            Thread.sleep(20);
        }
        return false;
    }

    private Activity next() throws Exception {
        final Activity[] started = new Activity[1];
        // Keeps polling until the driver can follow a started screen, for up to 20 s.
        assertTrue("no screen started", waitFor(() -> (started[0] = mDriver.followStarted()) != null));
        return started[0];
    }

    private DialogFragment confirmDialog() throws Exception {
        final Fragment[] dialog = new Fragment[1];
        // The dialog may come from a push or from a list load, so the test polls until it is
        // shown.
        assertTrue("no share dialog", waitFor(() -> (dialog[0] = shown(ShareDeviceConfirmDialog.class)) != null));
        return (DialogFragment) dialog[0];
    }

    private boolean visible(int id) {
        // Looks only in the current activity.
        return mDriver.current().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private RecyclerView rows() {
        return (RecyclerView) mDriver.current().findViewById(R.id.device_share_recyclerview);
    }

    private List<String> rowTexts() {
        return AppDriver.visibleTexts(rows());
    }

    private void pickFromRowSheet(int title) throws Exception {
        // Opens the action sheet of the first row; each test here has a single share row.
        rows().getChildAt(0).performClick();
        mDriver.idle();
        Fragment sheet = shown(BottomSheetFragment.class);
        assertNotNull("no sheet", sheet);
        // The sheet's options are found by their label text inside its dialog window.
        AppDriver.findByText(((DialogFragment) sheet).getDialog().getWindow().getDecorView(), mApp.getString(title)).performClick();
        mDriver.idle();
    }

    private Fragment shown(Class<?> cls) {
        // Every created and undestroyed activity is scanned, because the dialog may belong to a
        // screen other than the current one.
        for (Activity activity : mDriver.created()) {
            if (activity.isDestroyed()) {
                continue;
            }
            List<Fragment> all = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            // getFragments can return null, which is treated as an empty list.
            for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
                // Counts only an added fragment with a live dialog, so a dismissed or
                // not-yet-shown dialog is skipped. The cast holds because every caller passes a
                // DialogFragment type.
                if (cls.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private String prompt() {
        Fragment f = shown(CustomPromptDialog.class);
        // Returns null while no prompt is shown, which lets waitFor keep polling.
        return f == null ? null : ((TextView) f.getView().findViewById(R.id.msg_textview)).getText().toString();
    }
}
