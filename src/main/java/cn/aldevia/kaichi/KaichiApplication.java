/*
 * Boots the app process. onCreate runs setup, which starts logging, image loading, key-value
 * storage and base-activity defaults, then installs the crash handler and copies manifest metadata
 * into Config. It then configures the share SDK, the XLink agent, the managers and location, and
 * registers each known device with the agent. The order matters: Config must be filled before
 * setupManager reads the company ID, and DeviceManager is initialised in setupManager before its
 * devices are listed. Lifecycle callbacks force portrait, apply the saved language and remember
 * the last resumed activity, which the static getters expose together with the application
 * context.
 */
package cn.aldevia.kaichi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.db.PaperDBImpl;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.model.User;
import cn.aldevia.common.protocol.CmdManager;
import cn.aldevia.common.protocol.ResponseDispatcher;
import cn.aldevia.common.protocol.Task;
import cn.aldevia.common.util.CrashHandler;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.manager.ShareEventNotifyManager;
import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.TimerFactory;
import cn.aldevia.kaichi.protocol.KaercherCmdManager;
import cn.aldevia.kaichi.protocol.KaichiResponseResolver;
import cn.aldevia.kaichi.service.LocationService;
import cn.aldevia.kaichi.ui.custom.CustomDialogProvider;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.LogUtils;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.hiflying.commons.log.HFLog;
import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.ui.ContextHolder;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.PrefUtil;
import com.legendmohe.rappid.util.StringUtil;
import com.umeng.socialize.PlatformConfig;

import io.xlink.wifi.sdk.XlinkAgent;

import java.util.Locale;

public class KaichiApplication extends MultiDexApplication {

    private static final String TAG = "KaichiApplication";

    private static ContextHolder<AppCompatActivity> mCurrentActivity;
    private static Context mGlobalContext;

    /**
     * Built in the constructor so it exists before onCreate; setupXlink passes it to the agent
     * listener that routes responses through KaichiResponseResolver.
     */
    private ResponseDispatcher mResponseDispatcher;

    public LocationService locationService;
    public Vibrator mVibrator;

    public KaichiApplication() {
        mResponseDispatcher = new ResponseDispatcher(KaercherCmdManager.getInstance(),
                new KaichiResponseResolver());
    }

    /**
     * Receives pipe-data send results once setupManager registers it with KaercherCmdManager.
     */
    private CmdManager.PipeDataListener mPipeDataListener = new CmdManager.PipeDataListener() {

        @Override
        public void handleSendPipeDataRet(Task task, int retCode) {
        }

        @Override
        public void onSendLocalPipeDataSuccess(Task task) {

        }

        @Override
        public void onSendLocalPipeDataError(Task task, int resultCode) {
            DeviceManager.getInstance().getDevice(task.getXDevice());
            switch (resultCode) {
                default:
                    break;
            }
        }
    };

    /**
     * CrashHandler keeps its listener only through a weak reference, so this field is what keeps
     * the listener reachable for the life of the app.
     */
    private CrashHandler.CrashHandlerListener mCrashHandlerListener = new CrashHandler.CrashHandlerListener() {

        @Override
        public void onProcessedCrashInfo(Thread t, Throwable e) {
            // can add callback here
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.d(TAG,"application start");

        // setup runs after super.onCreate, so the base Application is ready before any SDK is
        // initialised.
        setup();
    }

    private void setup() {
        LogUtils.init();

        LogUtil.d(TAG, "setup: \n" + CommonUtil.dumpDeviceRomInfo());

        HFLog.level = 2;
        LogUtil.init(getApplicationContext(), false, false, 1000);

        Fresco.initialize(this);
        KVDB.init(getApplicationContext(), new PaperDBImpl());
        BaseActivity.setLightStatusBarText(true);
        BaseActivity.setDialogProvider(new CustomDialogProvider());
        BaseActivity.setHideKeyboardTouchOutsideEnabled(true);

        // The handler is built inside this call, so it captures the previous default handler and
        // chains to it. The string passed is used only as the prefix of crash file names.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, "com.kaercher.smartair", mCrashHandlerListener));

        // getAppContext throws until this assignment has run.
        mGlobalContext = this;

        // Only NameNotFoundException is caught. A key missing from the metadata gives null from
        // Bundle.getString, and that null is stored in Config.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Config.SECRET_KEY = appInfo.metaData.getString("XLINK_SECRETKEY");
            Config.ACCESS_ID = appInfo.metaData.getString("XLINK_ACCESSID");
            // PRODUCT_ID and KA5_PRODUCT_ID are read from the same key, so the default product ID
            // equals the KA5 one.
            Config.PRODUCT_ID = appInfo.metaData.getString("KA5_PRODUCTID");
            Config.KA5_PRODUCT_ID = appInfo.metaData.getString("KA5_PRODUCTID");
            Config.AF100_PRODUCT_ID = appInfo.metaData.getString("AF100_PRODUCTID");
            Config.COMPANY_ID = appInfo.metaData.getString("XLINK_COMPANYID");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "setup: " + e);
        }

        // These three must run in this order: the agent is initialised before setupManager's
        // managers use it, and setupManager reads COMPANY_ID, which was set above.
        setupUMeng();
        setupXlink();
        setupManager();

        initLocation();

        // Runs after setupManager because DeviceManager is initialised there. Each device it
        // returns is registered with the agent.
        for (Device d : DeviceManager.getInstance().getDevices()) {
            XlinkAgent.getInstance().initDevice(d.getXDevice());
        }

        // An empty value or either auto marker means follow the system locale. Otherwise the app
        // switches locale only when the mapped locale differs from Locale.getDefault(), which
        // avoids a needless reconfiguration.
        String language = PrefUtil.getStringValue(this, "PREF_KEY_DEFAULT_LANGUAGE", "");
        if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("auto") && !language.equalsIgnoreCase("自动选择")) {
            Locale localeChoose = AppUtils.getLocaleFromLanguageName(this, language);
            Locale sysDefaultLocale = Locale.getDefault();
            if (!localeChoose.equals(sysDefaultLocale)) {
                AppUtils.setLanguageFromLanguageName(this, language);
            }
        }

        // Registered last, so activities created from now on get portrait orientation, the saved
        // language and current-activity tracking.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // The same check is repeated for each new activity, so a language saved later
                // applies to screens opened afterwards.
                String language = PrefUtil.getStringValue(activity, "PREF_KEY_DEFAULT_LANGUAGE", "");
                if (!TextUtils.isEmpty(language) && !language.equalsIgnoreCase("auto") && !language.equalsIgnoreCase("自动选择")) {
                    Locale localeChoose = AppUtils.getLocaleFromLanguageName(activity, language);
                    Locale sysDefaultLocale = Locale.getDefault();
                    if (!localeChoose.equals(sysDefaultLocale)) {
                        AppUtils.setLanguageFromLanguageName(activity, language);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only AppCompatActivity instances are tracked. The holder is replaced on each
                // resume and is never cleared on pause or destroy, so getCurrentActivity relies on
                // isAlive.
                if (activity instanceof AppCompatActivity) {
                    mCurrentActivity = new ContextHolder<AppCompatActivity>((AppCompatActivity) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void initLocation() {
        // LocationService, the vibrator and the map SDK all get the application context, not an
        // activity.
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * Registers app keys and secrets for each social platform with the share SDK's PlatformConfig.
     */
    private void setupUMeng() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET",
                "http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    }

    public static AppCompatActivity getCurrentActivity() {
        // Returns null when nothing has resumed yet or when the holder no longer reports alive.
        return mCurrentActivity != null && mCurrentActivity.isAlive() ? mCurrentActivity.get() : null;
    }

    /**
     * Decides by the language prefix. An empty preference or an auto marker uses
     * Locale.getDefault(), so a device default of zh_CN gives true. Any other value is mapped
     * through AppUtils, and the result is true only if the mapped locale's language starts with
     * "zh".
     */
    public static boolean useChineseLanguage() {
        Context context = getAppContext();
        String language = PrefUtil.getStringValue(context, "PREF_KEY_DEFAULT_LANGUAGE", "");
        if (TextUtils.isEmpty(language)) {
            Locale locale = Locale.getDefault();
            return locale.getLanguage().startsWith("zh");
        } else {
            Locale locale;
            if (language.equalsIgnoreCase("auto") || language.equalsIgnoreCase("自动选择")) {
                locale = Locale.getDefault();
            } else {
                locale = AppUtils.getLocaleFromLanguageName(context, language);
            }
            return locale.getLanguage().startsWith("zh");
        }
    }

    private void setupManager() {
        // COMPANY_ID comes from manifest metadata read earlier in setup. It is null if that key
        // was absent.
        UserManager.getInstance().init(this, Config.COMPANY_ID);
        UserManager.getInstance().setListener(new UserManager.UserManagerListener() {
            @Override
            public void onUserLogout(User user) {
                Log.d(TAG, "onUserLogout, third-party:" + user.isThirdPartyUser());
                // Stops the agent and clears devices first, so nothing from the old session stays
                // connected once the login screen opens.
                XlinkAgent.getInstance().stop();
                DeviceManager.getInstance().clear();
                KVDB.remove("DB_KEY_LAST_SPLASH_IMAGE");
                // A third-party user outside MainActivity first sees a prompt that the token has
                // expired, and login opens when the prompt is dismissed. In every other case login
                // opens at once.
                if (getCurrentActivity() != null &&
                        !(getCurrentActivity() instanceof MainActivity) &&
                        user.isThirdPartyUser()) {
                    CustomPromptDialog.newInstance(
                                    getCurrentActivity().getString(R.string.prompt_user_third_party_access_token_expired)
                            )
                            .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    Intent intent = new Intent(KaichiApplication.this, LoginActivity.class);
                                    // NEW_TASK is required because the intent is started from the
                                    // application context. CLEAR_TASK removes the old back stack,
                                    // so Back cannot return to logged-in screens.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            })
                            .show(getCurrentActivity().getSupportFragmentManager());
                } else {
                    Intent intent = new Intent(KaichiApplication.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        // Runs after UserManager.init because that manager is passed in.
        XLinkApiManager.getInstance().init(this, UserManager.getInstance());

        TimerFactory.init(this);
        TimerManager.getInstance().init(this);

        KaercherCmdManager.getInstance().init(this);
        // Runs after KaercherCmdManager.init, which is the order the calls follow here.
        KaercherCmdManager.getInstance().setPipeDataListener(mPipeDataListener);

        DeviceManager.getInstance().init(this);

        ShareEventNotifyManager.getInstance().init();

        // Logs in again automatically only when a saved app ID above 0 and a non-empty auth key
        // both exist. start is called before login, even if setupXlink already started the agent.
        if (UserManager.getInstance().getAppId() > 0 && StringUtil.isNotEmpty(UserManager.getInstance().getAuthKey())) {
            XlinkAgent.getInstance().start();
            XlinkAgent.getInstance().login(UserManager.getInstance().getAppId(), UserManager.getInstance().getAuthKey());
        }
    }

    private void setupXlink() {
        // init must come first, because the later calls configure and start the agent.
        XlinkAgent.init(this);
        // Sets the host and port of the cloud server the agent connects to.
        XlinkAgent.setCMServer("cm2.aldevia.cn", 23778);

        XlinkAgent.debug(true);

        XlinkAgent.getInstance().addXlinkListener(new MyXlinkerListener(this, mResponseDispatcher));
        // Starts the agent only when it is not already connected locally.
        if (!XlinkAgent.getInstance().isConnectedLocal()) {
            XlinkAgent.getInstance().start();
        }
    }

    /**
     * Fails fast with IllegalStateException instead of returning null when setup has not yet
     * assigned the context.
     */
    public static Context getAppContext() {
        if (mGlobalContext == null) {
            throw new IllegalStateException("app context is null");
        }
        return mGlobalContext;
    }
}
