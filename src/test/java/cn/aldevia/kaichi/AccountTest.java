/*
 * Runs sign-in, phone and email registration, and password reset end to end through the app's
 * screens with AppDriver, while CloudServer supplies the accounts and the verify codes. Each case
 * seeds what it needs, opens a screen, types and clicks by view id, and follows every screen the
 * app starts with next(), asserting on its class. Results are checked in UserManager and in
 * PrefUtil preferences. Steps a user would do in a mail or web page are replayed by call() as
 * plain HTTP requests, and the sign-in screen is then reopened through the result screen.
 */
package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.ChooserBottomSheetFragment;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.EmailRegisterActivity;
import cn.aldevia.kaichi.ui.module.login.EmailRegisterResultActivity;
import cn.aldevia.kaichi.ui.module.login.FindPwdByEmailActivity;
import cn.aldevia.kaichi.ui.module.login.FindPwdByEmailResultActivity;
import cn.aldevia.kaichi.ui.module.login.FindPwdByPhoneStepOneActivity;
import cn.aldevia.kaichi.ui.module.login.FindPwdByPhoneStepTwoActivity;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;
import cn.aldevia.kaichi.ui.module.login.PhoneRegisterResultActivity;
import cn.aldevia.kaichi.ui.module.login.PhoneRegisterStepOneActivity;
import cn.aldevia.kaichi.ui.module.login.PhoneRegisterStepTwoActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;
import com.legendmohe.rappid.util.PrefUtil;
import io.xlink.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign in, register and reset a password through the sign-in screens against the cloud stand-in.
 * The services read the stand-in's address once per sandbox, when first loaded, so these cases run
 * in a sandbox of their own (native graphics), where KaichiTestRunner starts the stand-in first.
 */
@RunWith(KaichiTestRunner.class)
public class AccountTest {
    /**
     * The cases below use one phone account and one email account for all sign-ins.
     */
    private static final String PHONE = "13800000001";
    private static final String EMAIL = "ann@example.com";

    /**
     * JUnit builds a new test instance per case, so each case gets its own driver. Its constructor
     * registers an activity tracker on the application, and closeAll in tearDown unregisters it.
     */
    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the user store may outlive the test; every case starts signed out
        AppDriver.clearUser();
    }

    @After
    public void tearDown() {
        // presenters leave the shared bus only when their screen is destroyed
        mDriver.closeAll(false);
    }

    // ---- sign in

    @Test
    public void signInWithPhoneStoresSessionAndOpensMain() throws Exception {
        // The uid CloudServer hands back is checked against the one UserManager stores after
        // sign-in.
        int uid = CloudServer.addUser(PHONE, "secret12", "Ann");
        // With a null intent the screen is built and set up by Robolectric, and the main looper is
        // idled once.
        mDriver.open(LoginActivity.class, null);
        // signIn fills both fields, taps the button and waits up to 10 seconds for the next
        // started screen, which it opens.
        assertTrue(mDriver.signIn(PHONE, "secret12") instanceof MainActivity);
        UserManager user = UserManager.getInstance();
        assertTrue(user.isLogin());
        assertEquals(uid, user.getUid());
        // Both tokens must come from the sign-in response; an empty string fails just as a missing
        // one would.
        assertFalse(user.getAccessToken().isEmpty());
        assertFalse(user.getRefreshToken().isEmpty());
        assertEquals("Ann", user.getNickname());
        assertEquals(PHONE, user.getPhone());
    }

    @Test
    public void signInWithAnEmptyBirthOnTheAccount() throws Exception {
        // another client left the birth property empty
        int uid = mDriver.signInQuietly(PHONE, "secret12");
        // The uid comes from signInQuietly, which leaves the app signed in as a new user without
        // opening a screen. firstOrDefault(null) blocks until the request ends and yields null
        // rather than throwing if nothing is emitted.
        XLinkApiManager.getInstance().getApiService().requestSetUserPropertiesObservable(uid,
                Collections.singletonMap("birth", "")).toBlocking().firstOrDefault(null);
        // Signs out again, so the sign-in below reads the account with its empty birth from the
        // server.
        AppDriver.clearUser();
        mDriver.open(LoginActivity.class, null);
        assertTrue(mDriver.signIn(PHONE, "secret12") instanceof MainActivity);
    }

    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        CloudServer.addUser(PHONE, "secret12", "Ann");
        final Activity login = mDriver.open(LoginActivity.class, null);
        mDriver.type(R.id.login_account_textview, PHONE);
        mDriver.type(R.id.login_password_textview, "wrong12");
        mDriver.click(R.id.login_sign_in_button);
        // Resolved from the screen's resources, so the comparison does not depend on the language
        // in use.
        final String expected = login.getString(R.string.register_account_or_pwd_invalid_hint);
        // waitFor idles the main looper and polls every 20 ms, up to 10 seconds, until the prompt
        // dialog shows this text.
        assertTrue(mDriver.waitFor(() -> expected.equals(AppDriver.promptText(login)), 10000));
        // Null means the app started no screen, so the user stays on sign-in.
        assertNull(mDriver.followStarted());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void emptyPasswordIsRefusedWithoutRequest() throws Exception {
        CloudServer.addUser(PHONE, "secret12", "Ann");
        Activity login = mDriver.open(LoginActivity.class, null);
        mDriver.type(R.id.login_account_textview, PHONE);
        mDriver.click(R.id.login_sign_in_button);
        // a request would replace the prompt with the server's "wrong password"
        mDriver.waitFor(() -> false, 1000);
        // The prompt is read only after that second of looper runs, so a reply to a request would
        // already have replaced it.
        assertEquals(login.getString(R.string.prompt_empty_password), AppDriver.promptText(login));
        assertNull(mDriver.followStarted());
    }

    // ---- register

    @Test
    public void registerByPhoneThenSignedInAutomatically() throws Exception {
        mDriver.open(PhoneRegisterStepOneActivity.class, null);
        // The code is read from CloudServer, as a user would read it from the text message.
        String code = sendCode(R.id.register_account_edittext, R.id.register_send_verify_code_button, PHONE);
        mDriver.type(R.id.register_verifiy_code_edittext, code);
        mDriver.click(R.id.register_next_button);
        // Each next() opens the started screen and makes it current; without it, type and click
        // would still act on the previous screen.
        assertTrue(mDriver.next() instanceof PhoneRegisterStepTwoActivity);
        mDriver.type(R.id.register_nickname_edittext, "Bob");
        mDriver.type(R.id.register_password_edittext, "secret12");
        pickChannel(R.string.register_purchasing_channel_jingdong);
        mDriver.click(R.id.register_next_button);
        assertTrue(mDriver.next() instanceof PhoneRegisterResultActivity);
        mDriver.click(R.id.result_next_button);
        // The result screen starts sign-in, and that screen then starts the main screen with no
        // input.
        assertTrue(mDriver.next() instanceof LoginActivity);
        // the auto-login extras sign in by themselves
        assertTrue(mDriver.next() instanceof MainActivity);
        assertEquals("Bob", UserManager.getInstance().getNickname());
        assertEquals(PHONE, UserManager.getInstance().getPhone());
        // The label picked on the second step is stored as this channel code.
        assertEquals("JD", PrefUtil.getStringValue(mApp, "PREF_KEY_USER_PURCHASE_CHANNEL", null));
    }

    @Test
    public void wrongVerifyCodeIsRefused() throws Exception {
        final Activity stepOne = mDriver.open(PhoneRegisterStepOneActivity.class, null);
        String code = sendCode(R.id.register_account_edittext, R.id.register_send_verify_code_button, PHONE);
        // Picks a code that surely differs from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        mDriver.type(R.id.register_verifiy_code_edittext, code.equals("000000") ? "111111" : "000000");
        mDriver.click(R.id.register_next_button);
        final String expected = stepOne.getString(R.string.error_invalid_verify_code);
        assertTrue(mDriver.waitFor(() -> expected.equals(AppDriver.promptText(stepOne)), 10000));
        // The refused code keeps the user on the first step.
        assertNull(mDriver.followStarted());
    }

    @Test
    public void registerByEmailActivateThenSignIn() throws Exception {
        mDriver.open(LoginActivity.class, null);
        // The register link on the sign-in screen leads to email registration, as the next line
        // asserts.
        mDriver.click(R.id.login_register_textview);
        assertTrue(mDriver.next() instanceof EmailRegisterActivity);
        mDriver.type(R.id.register_nickname_edittext, "Cat");
        mDriver.type(R.id.register_account_edittext, EMAIL);
        mDriver.type(R.id.register_password_edittext, "secret12");
        pickChannel(R.string.register_purchasing_channel_shop);
        mDriver.click(R.id.register_register_button);
        assertTrue(mDriver.next() instanceof EmailRegisterResultActivity);
        // the user follows the activation link of the mail
        String code = CloudServer.lastVerifyCode(EMAIL);
        // The activation code is the one CloudServer kept for the address. A status of 200 means
        // the account is active, which the sign-in below needs.
        assertEquals(200, call("GET", "/v2/user_email_activate?email=" + EMAIL + "&verifycode=" + code, null));
        mDriver.click(R.id.result_next_button);
        assertTrue(mDriver.next() instanceof LoginActivity);
        // The sign-in screen comes back with the registered address already filled in.
        assertEquals(EMAIL, mDriver.text(R.id.login_account_textview));
        assertTrue(mDriver.signIn(EMAIL, "secret12") instanceof MainActivity);
        assertEquals("Cat", UserManager.getInstance().getNickname());
        // Unlike the phone case, this checks that the chosen channel was sent once the user signed
        // in.
        assertTrue(PrefUtil.getBooleanValue(mApp, "PREF_KEY_USER_PURCHASE_CHANNEL_SENT", false));
    }

    // ---- reset password

    @Test
    public void resetPasswordByPhoneThenSignIn() throws Exception {
        CloudServer.addUser(PHONE, "secret12", "Ann");
        // phone recovery is offered when the app speaks Chinese
        PrefUtil.setStringValue(mApp, "PREF_KEY_DEFAULT_LANGUAGE", "简体中文");
        // Set before the sign-in screen opens, so the choice of recovery routes is made with this
        // language.
        mDriver.open(LoginActivity.class, null);
        mDriver.type(R.id.login_account_textview, PHONE);
        mDriver.click(R.id.login_forgot_password_textview);
        // With the phone route offered, the forgot link shows a chooser sheet; its left item leads
        // to phone recovery, as the next line asserts.
        chooser().getDialog().findViewById(R.id.chooser_left_item_container).performClick();
        assertTrue(mDriver.next() instanceof FindPwdByPhoneStepOneActivity);
        // The number typed on the sign-in screen is carried over to recovery.
        assertEquals(PHONE, mDriver.text(R.id.forgot_phone_number_edittext));
        // sendCode types the number again into the same field before asking for the code.
        String code = sendCode(R.id.forgot_phone_number_edittext, R.id.forgot_phone_send_verify_code_button, PHONE);
        mDriver.type(R.id.forgot_phone_verify_code_edittext, code);
        mDriver.click(R.id.forgot_phone_next_button);
        assertTrue(mDriver.next() instanceof FindPwdByPhoneStepTwoActivity);
        mDriver.type(R.id.forgot_phone_password_textview, "newpass34");
        mDriver.click(R.id.forgot_phone_next_button);
        assertTrue(mDriver.next() instanceof ResultActivity);
        mDriver.click(R.id.result_next_button);
        assertTrue(mDriver.next() instanceof LoginActivity);
        assertTrue(mDriver.signIn(PHONE, "newpass34") instanceof MainActivity);
    }

    @Test
    public void resetPasswordByEmailThenSignIn() throws Exception {
        CloudServer.addUser(EMAIL, "secret12", "Ann");
        mDriver.open(LoginActivity.class, null);
        mDriver.type(R.id.login_account_textview, EMAIL);
        mDriver.click(R.id.login_forgot_password_textview);
        assertTrue(mDriver.next() instanceof FindPwdByEmailActivity);
        // The address typed on the sign-in screen is carried over, so the next tap sends the reset
        // mail.
        assertEquals(EMAIL, mDriver.text(R.id.forgot_email_input_edittext));
        mDriver.click(R.id.forgot_email_next_button);
        assertTrue(mDriver.next() instanceof FindPwdByEmailResultActivity);
        // the user sets the new password on the page of the mailed link
        String body = "{\"email\":\"" + EMAIL + "\",\"verifycode\":\"" + CloudServer.lastVerifyCode(EMAIL)
                + "\",\"new_password\":\"newpass34\"}";
        // The body carries the code kept for the reset mail; a status of 200 means the new
        // password is set before the sign-in below.
        assertEquals(200, call("POST", "/v2/user/password/foundback", body));
        mDriver.click(R.id.result_next_button);
        assertTrue(mDriver.next() instanceof LoginActivity);
        assertTrue(mDriver.signIn(EMAIL, "newpass34") instanceof MainActivity);
    }

    // ---- helpers

    private String sendCode(int phoneField, int sendButton, final String phone) throws Exception {
        // Types the number, taps send and waits up to 10 seconds for CloudServer to hold a code
        // for it. The test fails with "no code sent" if none appears. The code is read again after
        // the wait, because the condition's value is not kept.
        mDriver.type(phoneField, phone);
        mDriver.click(sendButton);
        assertTrue("no code sent", mDriver.waitFor(() -> CloudServer.lastVerifyCode(phone) != null, 10000));
        return CloudServer.lastVerifyCode(phone);
    }

    private List<Fragment> fragments(Activity activity) {
        // getFragments may return null and may hold null entries, so both are skipped, as are
        // fragments no longer added.
        List<Fragment> found = new ArrayList<>();
        List<Fragment> all = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        if (all != null) {
            for (Fragment f : all) {
                if (f != null && f.isAdded()) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    /**
     * The first added chooser sheet on the current screen. A missing sheet fails the test instead
     * of returning null.
     */
    private DialogFragment chooser() {
        for (Fragment f : fragments(mDriver.current())) {
            if (f instanceof ChooserBottomSheetFragment) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no chooser shown");
    }

    /**
     * Tapping the channel field opens a sheet; the first added BottomSheetFragment is searched in
     * its dialog window for the view showing the label, and that view is clicked.
     */
    private void pickChannel(int label) {
        mDriver.click(R.id.register_purchasing_channel_edittext);
        for (Fragment f : fragments(mDriver.current())) {
            if (f instanceof BottomSheetFragment) {
                View row = AppDriver.findByText(((DialogFragment) f).getDialog().getWindow().getDecorView(), mApp.getString(label));
                row.performClick();
                // Runs what the click posted to the main looper before the next step reads the
                // field.
                mDriver.idle();
                return;
            }
        }
        throw new AssertionError("no channel sheet shown");
    }

    /** A request as a mail link or web page would make it; returns the HTTP status. */
    private static int call(String method, String path, String json) throws Exception {
        // The path is appended to CloudServer's base URL as given, so query values must already be
        // in the form the server expects.
        HttpURLConnection c = (HttpURLConnection) new URL(CloudServer.getBaseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // A body is sent only for a non-null json, as JSON in UTF-8; a GET passes null.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // Sending happens here, so the status is returned after the server has acted on the
        // request.
        return c.getResponseCode();
    }
}
