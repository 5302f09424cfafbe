/*
 * Singleton that holds the signed-in User in memory, persists it to KVDB after every change and
 * supplies credentials to XLinkAuthService as its AuthProvider. init must run before anything
 * else: it binds a main-thread Handler to the context and loads the stored User, or a blank one,
 * so that mUser is non-null for the setters and getters. Each setter changes one field and then
 * rewrites the whole User under a single key. An auth failure reported through onNeedAuth becomes
 * a delayed message whose handler calls logout, which wipes the stored User, stops
 * RefreshTokenService and notifies the listener.
 */
package cn.aldevia.common.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.model.User;
import cn.aldevia.common.service.RefreshTokenService;

import com.legendmohe.rappid.util.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserManager implements XLinkAuthService.Builder.AuthProvider {
    private static final String  TAG      = "UserManager";

    /**
     * Held weakly, so getContext throws once the Context has been collected.
     */
    private WeakReference<Context>  mContext;
    private User            mUser;
    private Handler         mHandler;
    /**
     * Single listener slot; setting a new one replaces the old, and it may be null.
     */
    private UserManagerListener mListener;

    public void setContext(Context mContext) {
        this.mContext = new WeakReference<>(mContext);
        // Built on the main looper, so a logout scheduled from any thread runs on the main thread.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_USER_LOGOUT:
                        // Drops any other logout still queued so one burst of requests ends in a
                        // single logout.
                        mHandler.removeMessages(MSG_USER_LOGOUT);
                        logout();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public Context getContext() {
        if (mContext == null || mContext.get() == null) {
            throw new NullPointerException("context is null");
        }
        return mContext.get();
    }

    public void setListener(UserManagerListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private UserManager() {
    }

    /**
     * Order matters: initUser checks the context that setContext stores, and setCorpId needs the
     * User it loads. The corp id is set in memory only and is not written back until the next
     * setter persists the User.
     */
    public void init(Context context, String corpId) {
        setContext(context);
        initUser();
        mUser.setCorpId(corpId);
    }

    public User getUser() {
        return mUser;
    }

    /**
     * Replaces the whole user object and persists it immediately.
     */
    public void setUser(User mUser) {
        this.mUser = mUser;
        updateUserInstance();
    }

    public void setAppId(int appId) {
        // Like every setter here, this dereferences mUser, so it throws before init has loaded a
        // User.
        mUser.setAppId(appId);
        updateUserInstance();
    }

    public void setAuthKey(String mAuthKey) {
        mUser.setAuthKey(mAuthKey);
        updateUserInstance();
    }

    @Override
    public void setAccessToken(String token) {
        mUser.setAccessToken(token);
        // Stamps the moment the token was stored, in wall-clock milliseconds.
        mUser.setTokenTimestamp(System.currentTimeMillis());
        updateUserInstance();
    }

    @Override
    public void setRefreshToken(String token) {
        mUser.setRefreshToken(token);
        updateUserInstance();
    }

    @Override
    public void setThirdPartyAccessToken(String token) {
        mUser.setThirdPartyAccessToken(token);
        updateUserInstance();
    }

    @Override
    public void setThirdPartyRefreshToken(String token) {
        mUser.setThirdPartyRefreshToken(token);
        updateUserInstance();
    }

    @Override
    public void setTokenExpiredTime(int expired) {
        mUser.setTokenExpiredTime(expired);
        updateUserInstance();
    }

    @Override
    public boolean isAccessTokenExpired(String message) {
        return false;
    }

    // schedules a logout; repeated calls within the delay collapse into one
    @Override
    public void onNeedAuth() {
        mHandler.removeMessages(MSG_USER_LOGOUT);
        mHandler.sendEmptyMessageDelayed(MSG_USER_LOGOUT, 1000);
    }

    @Override
    public String getFeedbackServiceId() {
        return "YOUR_FEEDBACK_SERVICE_ID";
    }

    @Override
    public String getEnvDataServiceId() {
        return "";
    }

    @Override
    public String getContentServiceId() {
        return "";
    }

    @Override
    public String getEzvizServiceId() {
        return "";
    }

    @Override
    public String getWeixinAppId() {
        return "YOUR_WEIXIN_APP_ID";
    }

    // =================================== user info ===================================
    public String getNickname() {
        // Falls back to the account when no nickname is set, so a null or empty nickname returns
        // getAccount() instead.
        return TextUtils.isEmpty(mUser.getNickname()) ? getAccount() : mUser.getNickname();
    }

    public void setNickname(String nickname) {
        mUser.setNickname(nickname);
        updateUserInstance();
    }

    @Override
    public String getAccount() {
        return mUser.getAccount();
    }

    public void setPassword(String pwd) {
        mUser.setPassword(pwd);
        updateUserInstance();
    }

    @Override
    public String getPassword() {
        return mUser.getPassword();
    }

    @Override
    public String getCorpId() {
        return mUser.getCorpId();
    }
    @Override
    public String getOpenId() {
        return mUser.getOpenId();
    }
    @Override
    public String getThirdPartyAccessToken() {
        return mUser.getThirdPartyAccessToken();
    }
    @Override
    public String getThirdPartyRefreshToken() {
        return mUser.getThirdPartyRefreshToken();
    }
    @Override
    public boolean isLoginByThirdParty() {
        return mUser.isThirdPartyUser();
    }
    @Override
    public String getLoginType() {
        return String.valueOf(mUser.getLoginType());
    }

    public void setCorpId(String corpId) {
        mUser.setCorpId(corpId);
        updateUserInstance();
    }

    public void setAccount(String account) {
        mUser.setAccount(account);
        updateUserInstance();
    }

    public List<String> getTags() {
        return mUser.getTags();
    }

    public void setTags(List<String> tags) {
        mUser.setTags(tags);
        updateUserInstance();
    }


    public String getAvatarUrl() {
        return mUser.getAvatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        mUser.setAvatarUrl(avatarUrl);
        updateUserInstance();
    }

    @Override
    public String getEmail() {
        return mUser.getEmail();
    }

    public void setEmail(String email) {
        mUser.setEmail(email);
        updateUserInstance();
    }

    @Override
    public String getPhone() {
        return mUser.getPhone();
    }

    public void setPhone(String phone) {
        mUser.setPhone(phone);
        updateUserInstance();
    }

    public boolean isSetPwd() {
        return mUser.isSetPwd();
    }

    public void setIsSetPwd(boolean isSetPwd) {
        mUser.setSetPwd(isSetPwd);
        updateUserInstance();
    }

    public boolean isBindQQ() {
        return mUser.isBindQQ();
    }

    public void setBindQQ(boolean bindQQ) {
        mUser.setBindQQ(bindQQ);
        updateUserInstance();
    }

    public boolean isBindWeibo() {
        return mUser.isBindWeibo();
    }

    public void setBindWeibo(boolean bindWeibo) {
        mUser.setBindWeibo(bindWeibo);
        updateUserInstance();
    }

    public boolean isBindWeixin() {
        return mUser.isBindWeixin();
    }

    public void setBindWeixin(boolean bindWeixin) {
        mUser.setBindWeixin(bindWeixin);
        updateUserInstance();
    }

    public boolean isBindFaceBook() {
        return mUser.isBindFaceBook();
    }

    public void setBindFaceBook(boolean bindFaceBook) {
        mUser.setBindFaceBook(bindFaceBook);
        updateUserInstance();
    }

    public boolean isBindTwitter() {
        return mUser.isBindTwitter();
    }

    public void setBindTwitter(boolean bindTwitter) {
        mUser.setBindTwitter(bindTwitter);
        updateUserInstance();
    }


    @Override
    public int getAppId() {
        return mUser.getAppId();
    }

    @Override
    public String getAccessToken() {
        return mUser.getAccessToken();
    }

    @Override
    public String getApplyToken() {
        return mUser.getApplyToken();
    }

    @Override
    public void setApplyToken(String applyToken) {
        mUser.setApplyToken(applyToken);
        updateUserInstance();
    }

    @Override
    public String getRefreshToken() {
        return mUser.getRefreshToken();
    }

    public void setUid(int uid) {
        mUser.setUid(uid);
        updateUserInstance();
    }

    public int getUid() {
        return mUser.getUid();
    }

    public String getAuthKey() {
        return mUser.getAuthKey();
    }

    /**
     * Writes the entire current User under DB_KEY_USER_INSTANCE, overwriting the previous copy;
     * every setter here ends with this call, so storage mirrors memory after each change.
     */
    public void updateUserInstance() {
        KVDB.set(Constant.DB_KEY_USER_INSTANCE, mUser);
    }

    /**
     * Logged in only with a loaded User, an app id above zero and a non-empty auth key; an access
     * token alone is not enough, e.g. appId 0 gives false whatever the key.
     */
    public boolean isLogin() {
        return mUser != null
                && mUser.getAppId() > 0
                && !TextUtils.isEmpty(mUser.getAuthKey());
    }

    /**
     * Throws if no context has been set, then restores the User saved by updateUserInstance; on
     * first run or after logout nothing is stored, so a blank User with an empty, non-null tag
     * list is used.
     */
    public void initUser() {
        if (CommonUtil.isEmpty(mContext)) {
            throw new IllegalStateException("context is null");
        }
        mUser = KVDB.get(Constant.DB_KEY_USER_INSTANCE);
        if (mUser == null) {
            mUser = new User();
            mUser.setTags(new ArrayList<String>());
        }
    }


    /**
     * Message code the handler maps to logout.
     */
    private static final int MSG_USER_LOGOUT     = 100;
    public void logout() {
        Log.d(TAG, "UserManager logout");
        if (CommonUtil.isEmpty(mContext)) {
            throw new IllegalStateException("context is null");
        }
        // The stored copy is removed and a blank User takes the in-memory slot before the service
        // stops or the listener runs; the previous User is kept only to pass to the listener.
        KVDB.remove(Constant.DB_KEY_USER_INSTANCE);
        User lastUser = mUser;
        mUser = new User();
        mUser.setTags(new ArrayList<String>());
        RefreshTokenService.stopService(getContext().getApplicationContext());
        if (mListener != null) {
            mListener.onUserLogout(lastUser);
        }
    }

    /**
     * Returns the one lazily created instance; init must have been called before its other methods
     * are used.
     */
    public static UserManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Told after logout has cleared the session, receiving the User that was signed in.
     */
    public interface UserManagerListener {
        void onUserLogout(User lastUser);
    }

    /**
     * Class initialisation creates the instance on the first getInstance call, thread-safely.
     */
    private static class LazyHolder {
        private static final UserManager INSTANCE = new UserManager();
    }
}
