/*
 * Holds one process-wide set of Retrofit service proxies and a weak reference to an Android
 * Context. getInstance returns the lazily created singleton. init must run before any getter
 * except getAuthService, and before getContext, because the other fields stay null until then.
 * Most services are built with the AuthProvider passed to init, while the auth and Weixin services
 * are built without one.
 */
package cn.aldevia.api;

import android.content.Context;

import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.api.service.XLinkAuthService;
import cn.aldevia.api.service.XLinkContentService;
import cn.aldevia.api.service.XLinkCorpAccessService;
import cn.aldevia.api.service.XLinkEnvDataService;
import cn.aldevia.api.service.XLinkEzvizService;
import cn.aldevia.api.service.XLinkFeedbackService;
import cn.aldevia.api.service.XLinkFirmwareService;
import cn.aldevia.api.service.XLinkWarrantyService;
import cn.aldevia.api.service.XLinkWeixinService;
import cn.aldevia.api.service.XLinkXFileService;

import java.lang.ref.WeakReference;

import retrofit2.Retrofit;

public class XLinkApiManager {
    private Retrofit mApiRetrofit;
    private XLinkApiService mApiService;
    /**
     * Built when the singleton is constructed, so it is the one service usable before init, and it
     * needs no AuthProvider. The token interceptor uses it to log in again.
     */
    private XLinkAuthService mAuthService = XLinkAuthService.Builder.createRetrofit(true).create(XLinkAuthService.class);
    private XLinkWarrantyService mWarrantyService;
    private XLinkCorpAccessService mCorpAccessService;
    private XLinkFeedbackService mFeedbackService;
    private XLinkXFileService mXFileService;
    private XLinkEnvDataService mEnvDataService;
    private XLinkContentService mContentService;
    private XLinkEzvizService mEzvizService;
    private XLinkWeixinService mWeixinService;
    private XLinkFirmwareService mFirmwareService;

    /**
     * A weak reference, so the manager does not keep the context alive; once the context is
     * collected, getContext throws.
     */
    private WeakReference<Context> mContext;

    /**
     * Calling init again replaces every provider-based service with new instances bound to the new
     * provider and context. References that callers obtained earlier still point to the old
     * instances.
     */
    public void init(Context context, XLinkAuthService.Builder.AuthProvider provider) {
        mContext = new WeakReference<>(context);
        // The Retrofit instance is kept because XLinkApiSubscriber parses HTTP error bodies
        // through getApiRetrofit().
        mApiRetrofit = XLinkApiService.Builder.createRetrofit(provider, true);
        mApiService = mApiRetrofit.create(XLinkApiService.class);
        mWarrantyService = XLinkWarrantyService.Builder.createRetrofit(provider, true).create(XLinkWarrantyService.class);
        mCorpAccessService = XLinkCorpAccessService.Builder.createRetrofit(provider, true).create(XLinkCorpAccessService.class);
        mFeedbackService = XLinkFeedbackService.Builder.createRetrofit(provider, true).create(XLinkFeedbackService.class);
        mXFileService = XLinkXFileService.Builder.createRetrofit(provider, true).create(XLinkXFileService.class);
        mEnvDataService = XLinkEnvDataService.Builder.createRetrofit(provider, true).create(XLinkEnvDataService.class);
        mContentService = XLinkContentService.Builder.createRetrofit(provider, true).create(XLinkContentService.class);
        mEzvizService = XLinkEzvizService.Builder.createRetrofit(provider, true).create(XLinkEzvizService.class);
        mWeixinService = XLinkWeixinService.Builder.createRetrofit(true).create(XLinkWeixinService.class);
        mFirmwareService = XLinkFirmwareService.Builder.createRetrofit(provider, true).create(XLinkFirmwareService.class);
    }

    public Retrofit getApiRetrofit() {
        return mApiRetrofit;
    }

    public XLinkApiService getApiService() {
        return mApiService;
    }

    public XLinkAuthService getAuthService() {
        return mAuthService;
    }

    public XLinkWarrantyService getWarrantyService() { return mWarrantyService; }

    public XLinkCorpAccessService getCorpAccessService() { return mCorpAccessService; }

    public XLinkFeedbackService getFeedbackService() { return mFeedbackService; }

    public XLinkXFileService getXFileService() {
        return mXFileService;
    }

    public XLinkEnvDataService getEnvDataService() {
        return mEnvDataService;
    }

    public XLinkContentService getContentService() {
        return mContentService;
    }

    public XLinkEzvizService getEzvizService() {
        return mEzvizService;
    }

    public XLinkWeixinService getWeixinService() {
        return mWeixinService;
    }

    public XLinkFirmwareService getFirmwareService() {
        return mFirmwareService;
    }

    /**
     * Throws rather than returning null, both before init and after the referenced context has
     * been collected.
     */
    public Context getContext() {
        if (mContext == null || mContext.get() == null) {
            throw new NullPointerException("context is null");
        }
        return mContext.get();
    }

    public static XLinkApiManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Class initialization creates INSTANCE exactly once, on the first getInstance call, without
     * explicit locking.
     */
    private static class LazyHolder {
        private static final XLinkApiManager INSTANCE = new XLinkApiManager();
    }
}
