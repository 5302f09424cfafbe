/*
 * Shows a version screen whose single button first asks the presenter to check for a newer version
 * and, once one is reported, switches to starting its download. The presenter calls back through
 * the view methods to show a loading dialog while checking, a prompt for errors or "already
 * latest", and a toast when a download starts. The button's behavior depends on which of the two
 * listener fields is currently attached.
 */
package cn.aldevia.kaichi.ui.module.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.VersionInfoViewPresenter;
import cn.aldevia.kaichi.mvp.view.VersionInfoView;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

public class VersionInfoActivity extends MvpBaseAppCompatActivity<VersionInfoViewPresenter>
        implements VersionInfoView {
    private static final String TAG = "VersionInfoActivity";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.version_info_current_textview)
    TextView mVersionInfoCurrentTextview;
    @BindView(R.id.version_info_refresh_button)
    Button mVersionInfoRefreshButton;
    @BindView(R.id.version_info_logo_imageview)
    ImageView mVersionInfoLogoImageview;
    @BindView(R.id.version_info_version_hint_textview)
    FontableTextView mVersionInfoVersionHintTextview;

    /**
     * Attached at setup, and kept until showDownloadNewVersion reaches its else branch.
     */
    private View.OnClickListener mCheckNewVersionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.checkLatestVersion();
        }
    };

    private View.OnClickListener mDownloadNewVersionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPresenter.startDownloadNewVersion();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info);
        ButterKnife.bind(this);
        setupViews(null);
    }
    private void loadCurrentVersion() {
        // The text is a fixed string, not read from the installed package.
        mVersionInfoCurrentTextview.setText("Full.1.0.0.28454");
    }

    @Override
    protected VersionInfoViewPresenter createPresenterInstance() {
        return new VersionInfoViewPresenter(this);
    }

    @Override
    public void showCheckLatestVersionError(String msg, int code) {
        // Only the message is shown; code is not used here.
        showPromptDialog(msg);
    }

    @Override
    public void showDownloadNewVersion(String version) {
        // Closes the loading dialog opened by showStartCheckingNewVersion before going further.
        dismissLoadingDialog();
        // On API 23 and above without write permission, only the request (code 2) is made. The
        // text and button stay unchanged, so the button still checks rather than downloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
        } else {
            mVersionInfoCurrentTextview.setText(version);
            mVersionInfoVersionHintTextview.setText(getString(R.string.version_info_found_new_version));
            mVersionInfoRefreshButton.setText(getString(R.string.version_info_download_new_version));
            // From here on, a click starts the download instead of a new check.
            mVersionInfoRefreshButton.setOnClickListener(mDownloadNewVersionListener);
        }
    }

    @Override
    public void showNoNewVersion() {
        showPromptDialog(getString(R.string.version_info_current_version_is_latest));
    }

    @Override
    public void showStartDownloadingNewVersion() {
        showShortToast(getString(R.string.version_info_start_downloading_new_version));
    }

    @Override
    public void showStartCheckingNewVersion() {
        showLoadingDialog(getString(R.string.version_info_checking_new_version));
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadCurrentVersion();
        // Initial state: the button starts a version check.
        mVersionInfoRefreshButton.setOnClickListener(mCheckNewVersionListener);
    }
}
