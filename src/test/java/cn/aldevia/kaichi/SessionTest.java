/*
 * Each test starts signed in through signInQuietly, which also waits until the XLink agent holds a
 * cloud session, then checks what UserManager, KVDB, the agent's fields and the recorded activity
 * starts show after a restart, a sign-out or a token change. Token handling runs through
 * XLinkApiManager's Retrofit service against CloudServer, whose access tokens the tests can
 * expire, and through XLinkAccessTokenInterceptor called directly on a hand-built response.
 * agentSession reads the agent's private fields through AppDriver.field so its session can be
 * compared as one string.
 */
package cn.aldevia.kaichi;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import cn.aldevia.api.XLinkAccessTokenInterceptor;
import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.manager.Constant;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.service.RefreshTokenService;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;
import cn.aldevia.kaichi.ui.module.splash.SplashActivity;
import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.XlinkAgent;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stored session: restore at start, sign-out, forced sign-out, token renewal and refresh.
 * NATIVE graphics puts it in StartApp's sandbox: XLinkApiService.HOST is fixed when the app is first
 * created in a sandbox, and a plain-runner test (ScreensOpenTest) does so before any stand-in runs.
 */
@RunWith(KaichiTestRunner.class)
public class SessionTest {

    private static final String ACCOUNT = "13800000001";
    private static final String PASSWORD = "secret123";

    private Application mApp;
    private AppDriver mDriver;
    /**
     * User id from signInQuietly, used for user-info requests and compared with the agent's login
     * id.
     */
    private int mUid;

    @Before
    public void signIn() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDriver = new AppDriver();
        // The condition makes sign-in wait up to 10000 ms for the agent's cloud login as well.
        mUid = mDriver.signInQuietly(ACCOUNT, PASSWORD, () -> agentSession() != null, 10000);
    }

    @Test
    public void storedSessionIsRestoredAndSkipOpensMain() throws Exception {
        String authKey = UserManager.getInstance().getAuthKey();
        // Stopping the agent first means onCreate must rebuild its session, not reuse the one from
        // sign-in.
        XlinkAgent.getInstance().stop();
        mApp.onCreate();    // a new start of the app: everything comes back from KVDB
        assertTrue(UserManager.getInstance().isLogin());
        // The agent must be logged in again with the same uid and the auth key read before the
        // restart.
        assertEquals(mUid + ":" + authKey, agentSession());

        mDriver.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Clicking the countdown skips the wait and goes straight on.
        mDriver.click(R.id.splash_countdown_textview);
        assertTrue(mDriver.followStarted() instanceof MainActivity);
    }

    @Test
    public void splashCoveredForAMomentOpensMainOnce() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().pause().resume().get();    // a dialog covered it for a moment
        final int[] started = new int[1];
        // The condition never returns true, so waitFor drains starts for the whole 7000 ms; both
        // the application and the splash activity are checked, since a start may be recorded on
        // either.
        mDriver.waitFor(() -> {
            while (shadowOf(mApp).getNextStartedActivity() != null || shadowOf(splash).getNextStartedActivity() != null) {
                started[0]++;
            }
            return false;
        }, 7000);
        // Exactly one start: the pause and resume must not add a second.
        assertEquals(1, started[0]);
    }

    @Test
    public void signOutClearsSessionAndOpensLogin() throws Exception {
        UserManager.getInstance().logout();
        // Sign-out's follow-up is posted, so the looper runs before the checks.
        mDriver.idle();
        assertLoggedOut();
    }

    @Test
    public void tokenThatCannotBeRenewedSignsOut() throws Exception {
        // With the token expired and the stored password changed, the renewal the client attempts
        // cannot succeed.
        CloudServer.expireAccessToken(ACCOUNT);
        UserManager.getInstance().setPassword("changed-elsewhere");
        // The caller still gets 403, while the sign-out is posted and run by the looper on the
        // next line.
        assertEquals(403, XLinkApiManager.getInstance().getApiService().requestUserInfo(mUid).execute().code());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertLoggedOut();
    }

    @Test
    public void expiredTokenIsRenewedAndRequestRepeated() throws Exception {
        String old = UserManager.getInstance().getAccessToken();
        CloudServer.expireAccessToken(ACCOUNT);
        // The expired token is renewed inside this call and the request repeated, so the caller
        // sees user info.
        Response<XLinkApiService.UserInfo> info = XLinkApiManager.getInstance().getApiService().requestUserInfo(mUid).execute();
        assertEquals("Ann", info.body().nickname);
        assertNotEquals(old, UserManager.getInstance().getAccessToken());
    }

    @Test
    public void refreshServiceRenewsBothTokens() throws Exception {
        // Sign-in started RefreshTokenService; its intent is used to create and start the service
        // here.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(RefreshTokenService.class.getName(), started.getComponent().getClassName());
        RefreshTokenService service = Robolectric.buildService(RefreshTokenService.class, started).create().startCommand(0, 1).get();
        final String access = UserManager.getInstance().getAccessToken();
        final String refresh = UserManager.getInstance().getRefreshToken();
        // what the hourly timer task does
        Field handler = RefreshTokenService.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        ((Handler) handler.get(service)).sendEmptyMessage(0);
        // Both tokens must change; renewing only one fails the wait.
        assertTrue(mDriver.waitFor(() -> !access.equals(UserManager.getInstance().getAccessToken())
                && !refresh.equals(UserManager.getInstance().getRefreshToken()), 10000));
        // A request made with the renewed tokens must still succeed.
        Response<XLinkApiService.UserInfo> info = XLinkApiManager.getInstance().getApiService().requestUserInfo(mUid).execute();
        assertTrue(info.isSuccessful());
    }

    @Test
    public void forbiddenWithoutErrorBodyIsPassedOn() throws Exception {
        Request request = new Request.Builder().url(CloudServer.getBaseUrl() + "/v2/user/1").build();
        // A 403 with an HTML body instead of the cloud's error JSON; the interceptor must pass it
        // on, not treat it as a token error.
        okhttp3.Response response = new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(403).message("Forbidden")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html>Forbidden</html>")).build();
        assertFalse(new XLinkAccessTokenInterceptor(UserManager.getInstance()).invoke(request, response).isIntercepted());
    }

    private void assertLoggedOut() throws Exception {
        // The sign-out's start of LoginActivity is recorded on the application.
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLogin());
        // The stored user record must be gone, so a restart would not restore it.
        assertNull(KVDB.get(Constant.DB_KEY_USER_INSTANCE));
        // The agent must be off the local network and out of its cloud session.
        assertFalse(XlinkAgent.getInstance().isConnectedLocal());
        assertNull(agentSession());
    }

    /** "appId:authKey" of the XLink stand-in's cloud session, or null when not logged in. */
    private static String agentSession() throws Exception {
        XlinkAgent agent = XlinkAgent.getInstance();
        // The field is compared with Boolean.TRUE by equals, so null reads as not logged in.
        return AppDriver.field(agent, "mLoggedIn").equals(Boolean.TRUE)
                ? AppDriver.field(agent, "mLoginId") + ":" + AppDriver.field(agent, "mAuthKey") : null;
    }
}
