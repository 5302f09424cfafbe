/*
 * Refreshes the stored splash image in the background. It requests the splash image list for the
 * configured company and picks the entry with the newest create_time. When that entry's picture_id
 * differs from the one stored under DB_KEY_LAST_SPLASH_IMAGE, it starts a Fresco fetch of the
 * picture and stores the entry for SplashActivity to show. A null or empty list removes the stored
 * entry. The context comes from a static weak reference that must be set before a download.
 */
package cn.aldevia.kaichi.ui.module.splash;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.kaichi.constant.Config;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;
import com.legendmohe.rappid.util.UIUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UpdateSplashImageAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "UpdateSplashImageAsyncTask";

    /**
     * Static, so each new task or setContext call replaces the context for every instance; the
     * weak reference lets the context be collected.
     */
    private static WeakReference<Context> mContext;
    private static final SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");

    public UpdateSplashImageAsyncTask(Context context) {
        setContext(context);
    }

    public static void setContext(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Throws when no context was ever set or the referenced one has been collected.
     */
    private static Context getContext() {
        if (mContext == null || mContext.get() == null) {
            throw new NullPointerException("context is null");
        }
        return mContext.get();
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogUtil.d(TAG, "updating splash image...");

        XLinkApiService.SplashImageListRequest request = new XLinkApiService.SplashImageListRequest();
        request.app_id = "YOUR_APP_ID";
        request.corp_id = Config.COMPANY_ID;
        // The list is handled in onNext once the request emits, not through this method's return
        // value.
        XLinkApiManager.getInstance().getApiService()
                .getSplashImageListObservable(request)
                .compose(RxUtil.applySchedulers())
                .subscribe(new XLinkApiSubscriber<XLinkApiService.SplashImageListResponse>() {
                    @Override
                    protected void onIOError(IOException e) {
                        LogUtil.e(TAG, "onIOError: ", e);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        LogUtil.e(TAG, "onApiError: ", new Exception(error.toString()));
                    }

                    @Override
                    public void onNext(XLinkApiService.SplashImageListResponse splashImageListResponse) {
                        LogUtil.d(TAG, "splash list:" + splashImageListResponse);

                        processSplashImageList(splashImageListResponse.list);
                    }
                });
        return null;
    }

    private void processSplashImageList(List<XLinkApiService.SplashImage> list) {
        // Read before the branch so the newest entry can be compared against what is already
        // stored.
        XLinkApiService.SplashImage lastImage = (XLinkApiService.SplashImage) KVDB.get("DB_KEY_LAST_SPLASH_IMAGE");
        if (list == null || list.size() == 0) {
            LogUtil.d(TAG, "clean splash image list");
            KVDB.remove("DB_KEY_LAST_SPLASH_IMAGE");
        } else {
            // Picks the entry with the latest create_time. Collections.max throws on an empty
            // list, which the check above rules out.
            XLinkApiService.SplashImage lastestImage = Collections.max(list, new Comparator<XLinkApiService.SplashImage>() {
                @Override
                public int compare(XLinkApiService.SplashImage lhs, XLinkApiService.SplashImage rhs) {
                    // If either timestamp fails to parse, result stays 0 and the pair counts as
                    // equal; otherwise an earlier lhs gives -1 and a later one gives 1.
                    int result = 0;
                    try {
                        Date lhd = sDateFormatter.parse(lhs.create_time);
                        Date rhd = sDateFormatter.parse(rhs.create_time);
                        if (lhd.before(rhd)) {
                            result = -1;
                        } else if (lhd.after(rhd)) {
                            result = 1;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
            // Only a different picture_id, compared ignoring case, triggers a download, so an
            // unchanged newest image is not fetched again.
            if (lastestImage != null &&
                    (lastImage == null ||
                            !lastImage.picture_id.equalsIgnoreCase(lastestImage.picture_id))) {
                String imageUrl = lastestImage.picture_url;
                downloadImage(imageUrl);
                LogUtil.d(TAG, "update lastimage: " + imageUrl);
                // Stored after the fetch is started, so the entry the activity reads on the next
                // launch points at the image just requested.
                KVDB.set("DB_KEY_LAST_SPLASH_IMAGE", lastestImage);
            }
        }
    }

    private void downloadImage(String imageUrl) {
        DisplayMetrics displayMetrics = UIUtil.getScreenDiaplayMetrics(mContext.get());
        Uri imageUri = Uri.parse(imageUrl);
        // Full fetch allows going to the network, and the resize caps decoding at the screen's
        // width and height in pixels.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setAutoRotateEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setResizeOptions(new ResizeOptions(displayMetrics.widthPixels, displayMetrics.heightPixels))
                .build();
        LogUtil.d(TAG, "fresco fetchDecodedImage...");
        // The returned data source is not kept; the call only starts the fetch and decode in
        // Fresco's pipeline.
        Fresco.getImagePipeline().fetchDecodedImage(request, null);
        LogUtil.d(TAG, "fresco fetchDecodedImage end");
    }
}
