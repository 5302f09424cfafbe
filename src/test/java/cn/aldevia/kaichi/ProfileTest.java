/*
 * Signs in through LoginActivity or its Weibo button, opens the personal tab through AppDriver,
 * fills in screens and dialogs, then checks the outcome both in UserManager and in the user record
 * CloudServer returns over HTTP through api. setUp feeds the Umeng share API a platform profile
 * through a system property, so the Weibo button signs in as that profile; tearDown clears it
 * again. Dialogs and bottom sheets are found as fragments and clicked through their dialog's decor
 * view, with idle before and after each click so attached fragments and posted work are ready.
 * Verification codes for phone and e-mail binding are read back from CloudServer instead of being
 * received.
 */
package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.legendmohe.rappid.util.PrefUtil;
import com.soundcloud.android.crop.Crop;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.ui.custom.BornDatePickerFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;
import cn.aldevia.kaichi.ui.module.personal.BindEmailActivity;
import cn.aldevia.kaichi.ui.module.personal.BindEmailSendCodeActivity;
import cn.aldevia.kaichi.ui.module.personal.BindPhoneActivity;
import cn.aldevia.kaichi.ui.module.personal.ChangePasswordActivity;
import cn.aldevia.kaichi.ui.module.personal.InitPasswordActivity;
import cn.aldevia.kaichi.ui.module.personal.PersonalInfoSettingsActivity;
import io.xlink.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Third-party sign-in and the personal tab (profile, password, phone/e-mail binding, third-party
 * binding) against the cloud and Umeng stand-ins.
 */
@RunWith(KaichiTestRunner.class)
public class ProfileTest {
    /**
     * Accounts that signIn registers in CloudServer with PW; EMAIL is also the address bound in
     * the e-mail test.
     */
    private static final String PHONE = "13800000001";
    private static final String EMAIL = "ann@example.com";
    private static final String PW = "secret12";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.clearUser();
        // The comma-separated key=value pairs are the profile the platform sign-in returns: uid
        // wb1 becomes the user's Weibo open id and screen_name the nickname, as
        // thirdPartySignInOpensMain checks.
        System.setProperty(UMShareAPI.PROFILE_PROPERTY, "uid=wb1,accessToken=t1,screen_name=Wei,iconurl=http://x/a.png");
    }

    @After
    public void tearDown() {
        System.clearProperty(UMShareAPI.PROFILE_PROPERTY);
        mDriver.closeAll(false);
    }

    @Test
    public void thirdPartySignInOpensMain() throws Exception {
        Activity main = weiboSignIn();
        assertTrue(main instanceof MainActivity);
        UserManager user = UserManager.getInstance();
        assertTrue(user.isLoginByThirdParty());
        // 6 is the login type recorded for this sign-in, the same source value the refused-binding
        // test posts with open id wb1.
        assertEquals(6, user.getUser().getLoginType());
        assertEquals("Wei", user.getNickname());
        // The cloud record must carry the platform uid, showing the sign-in reached the server and
        // not only UserManager.
        assertEquals("wb1", api("GET", "/v2/user/" + user.getUid(), null).get("wb_open_id").getAsString());
    }

    @Test
    public void failedPlatformSignInShowsErrorAndStays() throws Exception {
        // Without the profile property the platform sign-in fails, so the login screen must show
        // the retry prompt and start nothing.
        System.clearProperty(UMShareAPI.PROFILE_PROPERTY);
        Activity login = mDriver.open(LoginActivity.class, null);
        mDriver.click(R.id.login_weibo_button);
        assertEquals(login.getString(R.string.error_please_retry), prompt(login));
        assertNull(mDriver.followStarted());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void editProfileSavesNameGenderBirthAndAvatar() throws Exception {
        // Tab 3 is the personal tab with the profile, binding, password and purchasing rows.
        Activity main = mDriver.tab(signIn(PHONE), 3);
        main.findViewById(R.id.person_profile_container).performClick();
        final Activity settings = mDriver.next();
        assertTrue(settings instanceof PersonalInfoSettingsActivity);
        mDriver.type(R.id.person_edit_name_textview, "Annie");
        mDriver.click(R.id.person_edit_female);
        pickBirthYear(settings, -10, true);     // 2000 -> 1990
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Written where the settings screen reads the cropped avatar;
        // failedAvatarUploadLeavesBirthReadable deletes this same file to make the upload fail.
        try (FileOutputStream out = new FileOutputStream(new File(settings.getFilesDir(), "avatar.jpg"))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers a successful crop result without running the crop screen; the intent is empty,
        // so the avatar comes from the file written above.
        shadowOf(settings).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The screen finishing is taken as the sign that the save completed.
        assertTrue(mDriver.waitFor(settings::isFinishing, 10000));

        JsonObject info = api("GET", "/v2/user/" + UserManager.getInstance().getUid(), null);
        assertEquals("Annie", info.get("nickname").getAsString());
        // The female choice is stored as gender 2 in the user record, while the property below
        // holds the word "female".
        assertEquals(2, info.get("gender").getAsInt());
        // The avatar must be a CloudServer URL, so the image was uploaded and the client kept the
        // URL the server returned.
        assertTrue(info.get("avatar").getAsString().startsWith(CloudServer.getBaseUrl()));
        assertEquals(info.get("avatar").getAsString(), UserManager.getInstance().getAvatarUrl());
        JsonObject props = api("GET", "/v2/user/" + UserManager.getInstance().getUid() + "/property", null);
        assertEquals("female", props.get("sex").getAsString());
        // Only the year is checked; the part after the bar is left open here.
        assertTrue(props.get("birth").getAsString().startsWith("1990|"));
        // The year is also cached in preferences, the copy the failed-upload test expects to stay
        // at 2000.
        assertEquals(1990, PrefUtil.getIntValue(mApp, "PREF_KEY_USER_BORN_YEAR", -1));
    }

    @Test
    public void birthPickerDismissedWithoutDoneChangesNothing() throws Exception {
        mDriver.tab(signIn(PHONE), 3).findViewById(R.id.person_profile_container).performClick();
        Activity settings = mDriver.next();
        // Turns the wheel ten years back, then cancels, so none of it may stick.
        pickBirthYear(settings, -10, false);
        // The label starts with "2000, "; stripping that prefix must leave exactly the February
        // string, so a changed year such as "1990, " or a changed month fails.
        assertEquals(settings.getString(R.string.date_feb), ((TextView) settings.findViewById(
                R.id.person_edit_date_of_birth_textview)).getText().toString().replaceAll("^2000, ", ""));
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(mDriver.waitFor(settings::isFinishing, 10000));
        JsonObject props = api("GET", "/v2/user/" + UserManager.getInstance().getUid() + "/property", null);
        // The stored birth is still the starting value, untouched by the cancelled picker.
        assertEquals("2000|1", props.get("birth").getAsString());
    }

    @Test
    public void failedAvatarUploadLeavesBirthReadable() throws Exception {
        mDriver.tab(signIn(PHONE), 3).findViewById(R.id.person_profile_container).performClick();
        Activity settings = mDriver.next();
        // the crop reports success, but its file can't be read: the save fails after the properties
        new File(settings.getFilesDir(), "avatar.jpg").delete();
        shadowOf(settings).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The failure shows as a prompt dialog; the screen is not expected to finish.
        assertTrue(mDriver.waitFor(() -> prompt(settings) != null, 10000));
        // The cached year must still read 2000; -1 would mean the save cleared it.
        assertEquals(2000, PrefUtil.getIntValue(mApp, "PREF_KEY_USER_BORN_YEAR", -1));
    }

    @Test
    public void purchasingChannelIsSaved() throws Exception {
        // The language is set before the tab opens, and the sheet row is then found by its label
        // in that language.
        PrefUtil.setStringValue(mApp, "PREF_KEY_DEFAULT_LANGUAGE", "简体中文");
        Activity main = mDriver.tab(signIn(PHONE), 3);
        main.findViewById(R.id.person_purchasing_container).performClick();
        pickSheet(main, main.getString(R.string.register_purchasing_channel_jingdong));
        final String path = "/v2/user/" + UserManager.getInstance().getUid() + "/property";
        // The property is written after the sheet closes, so the cloud is polled until it appears;
        // "JD" is the value stored for the row picked.
        assertTrue(mDriver.waitFor(() -> api("GET", path, null).has("purchase"), 10000));
        assertEquals("JD", api("GET", path, null).get("purchase").getAsString());
        assertTrue(mDriver.waitFor(() -> "JD".equals(PrefUtil.getStringValue(mApp, "PREF_KEY_USER_PURCHASE_CHANNEL", "")), 5000));
    }

    @Test
    public void thirdPartyUserSetsPasswordThenBindsEmail() throws Exception {
        Activity main = mDriver.tab(weiboSignIn(), 3);
        // A third-party user without a password is sent to InitPasswordActivity before any e-mail
        // binding.
        main.findViewById(R.id.person_email_container).performClick();
        Activity init = mDriver.next();
        assertTrue(init instanceof InitPasswordActivity);
        mDriver.type(R.id.person_password_new_edittext, PW);
        mDriver.type(R.id.person_password_confirm_edittext, PW);
        // This opens the purchasing sheet on the init-password screen, picked before Done.
        mDriver.click(R.id.person_purchasing_container);
        pickSheet(init, init.getString(R.string.register_purchasing_channel_jingdong));
        mDriver.click(R.id.done_button);
        assertTrue(mDriver.next() instanceof BindEmailSendCodeActivity);
        mDriver.type(R.id.bind_email_input_edittext, EMAIL);
        mDriver.click(R.id.send_code_button);
        // Sending the code first asks for confirmation; the right button accepts it.
        clickDialog(mDriver.current(), CustomConfirmDialog.class, R.id.right_button);
        // CloudServer keeps the last code sent to each address, so the test reads it from there.
        assertTrue(mDriver.waitFor(() -> CloudServer.lastVerifyCode(EMAIL) != null, 10000));
        mDriver.click(R.id.have_received_button);
        assertTrue(mDriver.next() instanceof BindEmailActivity);
        mDriver.type(R.id.bind_email_verify_code_edittext, CloudServer.lastVerifyCode(EMAIL));
        mDriver.type(R.id.bind_email_password_edittext, PW);
        mDriver.click(R.id.done_button);
        assertTrue(mDriver.next() instanceof ResultActivity);
        assertEquals(EMAIL, UserManager.getInstance().getEmail());
        assertTrue(UserManager.getInstance().isSetPwd());
        // A sign-in by e-mail with PW returning 200 shows both the binding and the password
        // reached the cloud.
        assertEquals(200, api("POST", "/v2/user_auth", "{\"email\":\"" + EMAIL + "\",\"password\":\"" + PW + "\"}")
                .get("_status").getAsInt());
    }

    @Test
    public void bindPhoneThenChangePassword() throws Exception {
        PrefUtil.setStringValue(mApp, "PREF_KEY_DEFAULT_LANGUAGE", "简体中文");
        // Signs in by e-mail so that the phone is the field left to bind.
        Activity main = mDriver.tab(signIn(EMAIL), 3);
        main.findViewById(R.id.person_phone_container).performClick();
        assertTrue(mDriver.next() instanceof BindPhoneActivity);
        mDriver.type(R.id.bind_phone_number_edittext, PHONE);
        mDriver.click(R.id.bind_phone_send_verify_code_button);
        assertTrue(mDriver.waitFor(() -> CloudServer.lastVerifyCode(PHONE) != null, 10000));
        mDriver.type(R.id.bind_phone_verify_code_edittext, CloudServer.lastVerifyCode(PHONE));
        mDriver.type(R.id.bind_phone_password_edittext, PW);
        mDriver.click(R.id.bind_phone_bind_button);
        assertTrue(mDriver.next() instanceof ResultActivity);
        assertEquals(PHONE, UserManager.getInstance().getPhone());

        // main stays alive under the result screen, so its password row can be clicked directly.
        main.findViewById(R.id.person_password_textview).performClick();
        final Activity change = mDriver.next();
        assertTrue(change instanceof ChangePasswordActivity);
        mDriver.type(R.id.change_password_current_edittext, PW);
        mDriver.type(R.id.change_password_new_edittext, "newpass34");
        mDriver.type(R.id.change_password_confirm_edittext, "newpass34");
        mDriver.click(R.id.done_button);
        // Success is shown as a prompt on the change screen, not by finishing it.
        assertTrue(mDriver.waitFor(() -> change.getString(R.string.change_password_success).equals(prompt(change)), 10000));
        // A sign-in by phone with the new password proves the binding and the change both took
        // effect.
        assertEquals(200, api("POST", "/v2/user_auth", "{\"phone\":\"" + PHONE + "\",\"password\":\"newpass34\"}")
                .get("_status").getAsInt());
    }

    @Test
    public void bindThenUnbindWeibo() throws Exception {
        final Activity main = mDriver.tab(signIn(PHONE), 3);
        // The icon's selected state follows whether Weibo is bound.
        final View icon = main.findViewById(R.id.person_bind_sina_imageview);
        icon.performClick();
        // The bind screen's result is not routed back on its own, so finishBindScreen delivers it.
        finishBindScreen(main);
        assertTrue(icon.isSelected());
        final String path = "/v2/user/" + UserManager.getInstance().getUid();
        assertEquals("wb1", api("GET", path, null).get("wb_open_id").getAsString());

        icon.performClick();
        // Unbinding asks for confirmation first; the right button confirms.
        clickDialog(main, CustomConfirmDialog.class, R.id.right_button);
        assertTrue(mDriver.waitFor(() -> !icon.isSelected(), 10000));
        assertFalse(UserManager.getInstance().isBindWeibo());
        // The unbound open id comes back as a JSON null, not a missing key, which would make get
        // return null and throw here.
        assertTrue(api("GET", path, null).get("wb_open_id").isJsonNull());
    }

    @Test
    public void bindingAnAccountOfAnotherUserIsRefused() throws Exception {
        // Registers wb1 as a separate third-party user first, so the phone user's later bind finds
        // the open id already taken.
        api("POST", "/v2/user_auth_third", "{\"source\":\"6\",\"open_id\":\"wb1\",\"name\":\"Wei\"}");
        final Activity main = mDriver.tab(signIn(PHONE), 3);
        main.findViewById(R.id.person_bind_sina_imageview).performClick();
        finishBindScreen(main);
        assertEquals(main.getString(R.string.bind_third_party_error_open_id_exist), prompt(main));
        assertFalse(UserManager.getInstance().isBindWeibo());
    }

    @Test
    public void facebookBindingShowsAfterSigningInAgainWithThePassword() throws Exception {
        mDriver.signInQuietly(PHONE, PW);
        // The Facebook binding is made on the cloud directly, then the local user is cleared, so
        // the next sign-in must load the binding from the server.
        api("POST", "/v2/user/" + UserManager.getInstance().getUid() + "/bind_third", "{\"source\":\"7\",\"open_id\":\"fb1\"}");
        AppDriver.clearUser();
        mDriver.open(LoginActivity.class, null);
        Activity main = mDriver.tab(mDriver.signIn(PHONE, PW), 3);
        assertTrue(main.findViewById(R.id.person_bind_facebook_imageview).isSelected());
    }

    // ---- helpers

    private Activity weiboSignIn() throws Exception {
        mDriver.open(LoginActivity.class, null);
        mDriver.click(R.id.login_weibo_button);
        return mDriver.next();
    }

    private Activity signIn(String account) throws Exception {
        // Registers the account with PW in CloudServer before signing in through the login screen.
        CloudServer.addUser(account, PW, "Ann");
        mDriver.open(LoginActivity.class, null);
        return mDriver.signIn(account, PW);
    }

    /** Runs the bind screen the personal tab started and hands its result back, as the system does. */
    private void finishBindScreen(Activity main) throws Exception {
        final Activity bind = mDriver.next();
        assertTrue(mDriver.waitFor(bind::isFinishing, 10000));
        // Hands main the bind screen's result code and intent, as onActivityResult would receive
        // them.
        shadowOf(main).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        mDriver.idle();
    }

    /** Taps the year wheel of the birth picker by whole years, then "Done" or back out. */
    private void pickBirthYear(Activity settings, int years, boolean done) {
        settings.findViewById(R.id.person_edit_birth_containner).performClick();
        mDriver.idle();
        DialogFragment picker = (DialogFragment) AppDriver.fragment(settings, BornDatePickerFragment.class);
        View root = picker.getDialog().getWindow().getDecorView();
        WheelView wheel = (WheelView) root.findViewById(R.id.born_date_year_wheelview);
        // A wheel row is taken as 18sp text times 2.2, so each tap lands one row off the centre;
        // at density 1 and font scale 1 that is 39.6 px.
        float item = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, settings.getResources().getDisplayMetrics()) * 2.2f;
        for (int i = 0; i < Math.abs(years); i++) {
            // The sign of years picks the side: negative taps above the centre and lowers the
            // year, as 2000 to 1990 shows.
            float y = wheel.getHeight() / 2f + Math.signum(years) * item;
            long t = SystemClock.uptimeMillis();
            // Each tap is a down and an up 50 ms apart at one point; the looper then runs for a
            // second so the wheel settles before the next tap.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        if (done) {
            root.findViewById(R.id.done_button).performClick();
        } else {
            // Cancelling the dialog stands for backing out without Done.
            picker.getDialog().cancel();
        }
        mDriver.idle();
    }

    private static View root(Fragment f) {
        DialogFragment d = (DialogFragment) f;
        // A fragment shown as a dialog keeps its views in the dialog window; otherwise its own
        // view is used.
        return d.getDialog() != null ? d.getDialog().getWindow().getDecorView() : d.getView();
    }

    static String prompt(Activity activity) {
        Fragment f = AppDriver.fragment(activity, CustomPromptDialog.class);
        // Null when no prompt fragment is attached, which is what the waits and null checks on it
        // rely on.
        return f == null ? null : ((TextView) root(f).findViewById(R.id.msg_textview)).getText().toString();
    }

    private void clickDialog(Activity activity, Class<?> type, int id) {
        // Idles first so the dialog fragment is attached, and again after the click so its posted
        // work runs.
        mDriver.idle();
        root(AppDriver.fragment(activity, type)).findViewById(id).performClick();
        mDriver.idle();
    }

    private void pickSheet(Activity activity, String text) {
        mDriver.idle();
        // The row is found by its visible text, so the label must be in the current language.
        View row = AppDriver.findByText(root(AppDriver.fragment(activity, BottomSheetFragment.class)), text);
        row.performClick();
        mDriver.idle();
    }

    /** A call to the cloud stand-in as the signed-in user; the body's JSON plus "_status". */
    static JsonObject api(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CloudServer.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // The signed-in user's access token authorizes the call.
        c.setRequestProperty("Access-Token", UserManager.getInstance().getAccessToken());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        int status = c.getResponseCode();
        // For status 400 and above the body is on the error stream; getInputStream would throw for
        // those.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\A" delimiter makes next() return the whole stream as one token; a null stream or
        // empty body gives "".
        Scanner scanner = in == null ? null : new Scanner(in, "UTF-8").useDelimiter("\\A");
        String body = scanner != null && scanner.hasNext() ? scanner.next() : "";
        // Only a body starting with "{" is parsed; anything else yields an empty object, so
        // "_status" is always present.
        JsonObject o = body.trim().startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        o.addProperty("_status", status);
        return o;
    }
}
