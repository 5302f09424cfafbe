/*
 * Shows an image read from a file path passed in the intent extra "EXTRA_DATA". The user can share
 * that image to WeChat, WeChat moments, Weibo, Facebook or Twitter through the UMeng share SDK, or
 * copy the file into the app's external pictures directory. onCreate binds the views, injects the
 * path, decodes a full-size bitmap shared by every share method, and after layout sets a
 * separately scaled copy into the preview. Clicks go through onClick, which checks that the target
 * app is installed and, for Facebook, Twitter and the download, the storage permission; a
 * permission request resumes in onRequestPermissionsResult under request codes 1, 2 and 200. Each
 * share shows a loading dialog that onResume dismisses, and share errors reach umShareListener,
 * which shows a failure prompt.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.util.FileUtil;
import com.legendmohe.rappid.util.ImageUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.ThirdPartyUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DeviceHistoryShareActivity extends BaseActivity {

    private static final String TAG = "DeviceHistoryShare";

    /**
     * Filled by IntentInjector.inject in onCreate, so it is null until that call.
     */
    @InjectIntent("EXTRA_DATA")
    private String mContentPath;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.device_history_share_moments_container)
    LinearLayout mDeviceHistoryShareMomentsContainer;
    @BindView(R.id.device_history_share_weibo_container)
    LinearLayout mDeviceHistoryShareWeiboContainer;
    @BindView(R.id.device_history_share_wechat_container)
    LinearLayout mDeviceHistoryShareWechatContainer;
    @BindView(R.id.device_history_share_content_imageview)
    ImageView mDeviceHistoryShareContentImageview;

    /**
     * Full-size bitmap decoded once in onCreate and passed to every share method, then recycled in
     * onDestroy. BitmapFactory.decodeFile returns null when the file cannot be decoded.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_history_share);
        // setContentView must come first so the views exist. IntentInjector must run before
        // decodeFile, which reads mContentPath.
        ButterKnife.bind(this);
        IntentInjector.inject(this);
        UMShareAPI.get(this);

        bitmap = BitmapFactory.decodeFile(mContentPath);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Posting defers the scaling until the image view has been laid out, so getWidth and
        // getHeight report real sizes instead of 0.
        mDeviceHistoryShareContentImageview.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The preview is a second bitmap scaled from the same file to the view's size
                    // and scale type. The full-size field is left untouched for sharing.
                    Bitmap scaleBitmap = ImageUtil.scaleImageFile(getContext(), Uri.fromFile(new File(mContentPath)),
                            mDeviceHistoryShareContentImageview.getWidth(),
                            mDeviceHistoryShareContentImageview.getHeight(),
                            mDeviceHistoryShareContentImageview.getScaleType());
                    mDeviceHistoryShareContentImageview.setImageBitmap(scaleBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick({
            R.id.device_history_share_facebook_container,
            R.id.device_history_share_twitter_container,
            R.id.device_history_share_moments_container,
            R.id.device_history_share_weibo_container,
            R.id.device_history_share_wechat_container
    })
    public void onClick(View v) {
        // Each share button is matched by its view id. Every branch ends in a share call, a
        // prompt, or a pending permission request.
        switch (v.getId()) {
            case R.id.device_history_share_wechat_container:
                // WeChat and moments both require the WeChat app, so both show the same prompt
                // when it is missing.
                if (ThirdPartyUtil.isWeixinAvilible(getContext())) {
                    doShareWechat();
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_weixin));
                }
                break;
            case R.id.device_history_share_weibo_container:
                // Weibo is the only target shared without an installed-app check.
                doShareWeibo();
                break;
            case R.id.device_history_share_moments_container:
                if (ThirdPartyUtil.isWeixinAvilible(getContext())) {
                    doShareMoments();
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_weixin));
                }
                break;
            case R.id.device_history_share_facebook_container:
                if (ThirdPartyUtil.isFaceBookAvailable(getContext())) {
                    // Runtime permission checks apply only from API 23. Below that, the share
                    // proceeds directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 maps back to doShareFacebook in
                            // onRequestPermissionsResult. The break leaves the switch so the share
                            // waits for the user's answer.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            break;
                        }
                    }
                    doShareFacebook();
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_facebook));
                }
                break;
            case R.id.device_history_share_twitter_container:
                if (ThirdPartyUtil.isTwitterAvailable(getContext())) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 2 maps back to doShareTwitter after the grant.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }
                    }
                    doShareTwitter();
                } else {
                    showPromptDialog(getString(R.string.third_party_uninstall_twitter));
                }
                break;
        }
    }

    /**
     * Resumes the action that was waiting for the storage permission. Only grantResults[0] is
     * checked because each request asks for a single permission. An empty result (a cancelled
     * dialog) or a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doShareFacebook();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doShareTwitter();
                }
                break;
            // Code 200 comes from onDownloadImageClick, which is re-entered and this time finds
            // the permission granted.
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadImageClick();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);

        MenuItem downloadView = menu.findItem(R.id.share_download);
        AppUtils.applyMenuCustomView(this, downloadView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = false;
        int itemId = item.getItemId();
        // The download item is consumed here. Every other item, including the home-up arrow, is
        // passed to the base class.
        if (itemId == R.id.share_download) {
            onDownloadImageClick();
            isConsume = true;
        } else {
            isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the loading dialog shown at the start of each share, once the activity returns
        // to the foreground.
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is skipped when decodeFile returned null or it was already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void doShareMoments() {
        showLoadingDialog();
        // Unlike the other share methods, this one catches any exception thrown while building or
        // starting the share and turns it into the failure prompt.
        try {
            UMImage image = new UMImage(this, bitmap);
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .withMedia(image)
                    .share();
        } catch (Exception e) {
            showPromptDialog(getString(R.string.device_history_share_fail));
        }
    }

    public void doShareWeibo() {
        showLoadingDialog();
        UMImage image = new UMImage(this, bitmap);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.SINA)
                .setCallback(umShareListener)
                .withMedia(image)
                .withText(getString(R.string.app_name))
                .share();
    }

    public void doShareWechat() {
        showLoadingDialog();
        UMImage image = new UMImage(this, bitmap);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(umShareListener)
                .withMedia(image)
                .share();
    }

    public void doShareFacebook() {
        showLoadingDialog();
        UMImage image = new UMImage(this, bitmap);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.FACEBOOK)
                .setCallback(umShareListener)
                .withMedia(image)
                .share();
    }

    public void doShareTwitter() {
        showLoadingDialog();
        // The stored Twitter authorization is deleted first, and the share starts only in
        // onComplete. A deletion error shows the failure prompt, and a cancel does nothing
        // further.
        UMShareAPI.get(getContext()).deleteOauth(this, SHARE_MEDIA.TWITTER, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Log.v(TAG, "delete Authorize succeed");
                // The outer activity is named explicitly because this code runs inside the
                // anonymous listener.
                UMImage image = new UMImage(DeviceHistoryShareActivity.this, bitmap);
                new ShareAction(DeviceHistoryShareActivity.this)
                        .setPlatform(SHARE_MEDIA.TWITTER)
                        .setCallback(umShareListener)
                        .withMedia(image)
                        .share();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Log.v(TAG, "delete Authorize fail");
                showPromptDialog(getString(R.string.device_history_share_fail));
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    /**
     * Shared by all five share paths. Only onError affects the screen, by showing the failure
     * prompt; onResult and onCancel only log.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtil.d(TAG, "onResult() called with: share_media = [" + share_media + "]");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtil.d(TAG, "onError() called with: share_media = [" + share_media + "], " +
                    "throwable = [" + throwable + "]");

            showPromptDialog(getString(R.string.device_history_share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtil.d(TAG, "onCancel() called with: share_media = [" + share_media + "]");
        }
    };

    public void onDownloadImageClick() {
        boolean isGranted = false;
        // On API 23 and above without the permission, a request is made with code 200 and
        // isGranted stays false, so nothing is copied until onRequestPermissionsResult calls back.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            } else {
                isGranted = true;
            }
        } else {
            isGranted = true;
        }

        if (isGranted) {
            try {
                // The original file is copied, not the decoded bitmap, so the saved image keeps
                // the source's full quality.
                File cacheFile = new File(mContentPath);
                String dirName = FileUtil.getExternalFilesDirectoryWithType(Environment.DIRECTORY_PICTURES, getApplicationContext());
                // Two saves in the same second get the same name.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // The name is the formatted time followed by a fixed suffix. For example, a save
                // at 14:05:09 produces a name ending in _14_05_09 before that suffix.
                String dateString = sdf.format(new Date());
                File file = new File(dirName + File.separator + dateString + "_Kaercher_air_qiality.png");
                FileUtil.copyFile(cacheFile, file);
                // The prompt reports the absolute path of the copied file.
                showPromptDialog(getString(R.string.device_history_save_local_file, file.getAbsolutePath()));
            } catch (IOException e) {
                // A failed copy is only logged to the stack trace; no prompt is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to UMShareAPI so the share SDK receives the results of
        // the screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
