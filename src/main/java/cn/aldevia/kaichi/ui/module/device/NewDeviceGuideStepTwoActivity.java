/*
 * Runs the Wi-Fi step of the new-device guide as the view side of a presenter pair.
 * ConnectWifiViewPresenter is built in createPresenterInstance and reached as mPresenter. The
 * presenter pushes the current network name through showCurrentSSID, or reports that there is no
 * connection through showShouldConnectWifi. The user types the password and may toggle its
 * visibility, and the connect button hands the SSID and password to doConnect. The SSID must be
 * non-empty before anything is sent, while the password may be empty.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.ConnectWifiViewPresenter;
import cn.aldevia.kaichi.mvp.view.ConnectWifiView;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

public class NewDeviceGuideStepTwoActivity extends MvpBaseAppCompatActivity<ConnectWifiViewPresenter> implements ConnectWifiView {

    private static final String TAG = "NewDeviceConnectWifi";

    @BindView(R.id.wifi_name_textview)
    TextView mConnectWifiTextview;
    @BindView(R.id.connect_wifi_password_textview)
    EditText mConnectWifiPasswordTextview;
    @BindView(R.id.connect_show_password_image)
    ImageView mConnectShowPasswordImage;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_guide_step_two);
        ButterKnife.bind(this);

        // Passes null because this activity binds its own views, and setupViews never reads
        // rootView.
        setupViews(null);
    }

    @Override
    protected ConnectWifiViewPresenter createPresenterInstance() {
        return new ConnectWifiViewPresenter(this);
    }

    @OnClick(R.id.connect_wifi_button)
    public void onConnectButtonClick() {
        // The SSID is read back from the text view the presenter filled, so an empty value means
        // no network name was shown.
        String wifiSSID = mConnectWifiTextview.getText().toString();
        String wifiKey = mConnectWifiPasswordTextview.getText().toString();
        if (TextUtils.isEmpty(wifiSSID)) {
            showPromptDialog(getString(R.string.prompt_empty_account));
        } else {
            mPresenter.doConnect(wifiSSID, wifiKey);
        }
    }

    @OnClick(R.id.connect_show_password_image)
    public void onShowPasswordImageClicked() {
        // Only an exact PasswordTransformationMethod counts as masked. A null or any other
        // transformation, including a subclass, falls to the else branch and becomes masked.
        if (mConnectWifiPasswordTextview.getTransformationMethod() != null &&
                mConnectWifiPasswordTextview.getTransformationMethod().getClass().equals(PasswordTransformationMethod.class)) {
            // Removing the transformation shows plain text. The selected state and the icon track
            // whether the password is visible.
            mConnectWifiPasswordTextview.setTransformationMethod(null);
            mConnectShowPasswordImage.setSelected(true);
            mConnectShowPasswordImage.setImageResource(R.mipmap.ic_show_pwd);
        } else {
            mConnectWifiPasswordTextview.setTransformationMethod(new PasswordTransformationMethod());
            mConnectShowPasswordImage.setSelected(false);
            mConnectShowPasswordImage.setImageResource(R.mipmap.ic_hide_pwd);
        }
    }

    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public Context getContext() {
        // Returns the activity itself so the presenter can use it as its Context.
        return this;
    }

    @Override
    public void showCurrentSSID(String ssid) {
        mConnectWifiTextview.setText(ssid);
        // Focus moves to the password only when a network name exists, since an empty name blocks
        // connecting anyway.
        if (!TextUtils.isEmpty(ssid)) {
            mConnectWifiPasswordTextview.requestFocus();
        }
    }

    @Override
    public void showShouldConnectWifi() {
        showPromptDialog(getString(R.string.connect_wifi_should_connect_wifi));
    }
}
