/*
 * Shows the splash screen with the last stored splash image, or a bundled background when none is
 * stored, and starts token refresh for a logged-in user. Countdown and skip logic live in
 * SplashViewPresenter, which calls back through SplashView. Countdown updates rewrite the text
 * view, the finish callback closes the activity, and auto-login failures open a prompt dialog.
 * Tapping the countdown text asks the presenter to skip.
 */
package cn.aldevia.kaichi.ui.module.splash;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.db.KVDB;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.common.service.RefreshTokenService;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.SplashViewPresenter;
import cn.aldevia.kaichi.mvp.view.SplashView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.LogUtil;

public class SplashActivity extends MvpBaseAppCompatActivity<SplashViewPresenter> implements SplashView {
    private static final String TAG = "SplashActivity";

    @BindView(R.id.splash_content_imageview)
    protected SimpleDraweeView mContentImageView;
    @BindView(R.id.splash_countdown_textview)
    protected TextView mCountdownTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Views are bound against the activity itself, so no root view is passed.
        setupViews(null);

        if (UserManager.getInstance().isLogin()) {
            RefreshTokenService.startService(getApplicationContext(), UserManager.getInstance());
        }
    }

    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);

        // UpdateSplashImageAsyncTask writes this key, so the image shown here is the one fetched
        // on an earlier run. Only its picture_url is used.
        XLinkApiService.SplashImage lastImage = (XLinkApiService.SplashImage) KVDB.get("DB_KEY_LAST_SPLASH_IMAGE");
        if (lastImage != null) {
            LogUtil.d(TAG, "load splash image: " + lastImage.picture_url);
            mContentImageView.setImageURI(Uri.parse(lastImage.picture_url));
        } else {
            mContentImageView.setImageResource(R.mipmap.ic_spash_bg);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected SplashViewPresenter createPresenterInstance() {
        return new SplashViewPresenter(this);
    }

    @OnClick(R.id.splash_countdown_textview)
    public void onSkipButtonPressed(View v) {
        mPresenter.skip();
    }

    @Override
    public void showCountDownIndicator(int splashCountDownSec) {
        mCountdownTextView.setText(getString(R.string.splash_count_down_indocator, splashCountDownSec));
    }

    @Override
    public void onCountdownStart(int splashCountDownSec) {
        mCountdownTextView.setText(getString(R.string.splash_count_down_indocator, splashCountDownSec));
    }

    @Override
    public void onCountdownFinish() {
        // Closes the splash, running an exit transition first if one is set.
        supportFinishAfterTransition();
    }

    @Override
    public void showAutoLoginError(String error, int errorCode) {
        // The code is appended in parentheses: error "timeout" with code 5 shows "timeout (5)".
        showPromptDialog(getString(R.string.login_fail), String.format("%s (%d)", error, errorCode));
    }
}
