/*
 * First step of adding a device: shows a product-specific picture and instructions, then on the
 * next button moves on to either a Wi-Fi guide or the Bluetooth device search. Config.PRODUCT_ID
 * picks the route: KA5 and AF100 require a Wi-Fi connection and go to
 * NewDeviceGuideStepTwoActivity, while other products use Bluetooth, so setupViews already asks to
 * turn it on or checks the BLE permission. nextFlag records that next was pressed, so the later
 * enable-Bluetooth and permission results know whether to continue to BleDeviceSearchActivity.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.fontabletextview.FontableButton;
import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.util.NetworkUtil;

public class NewDeviceGuideStepOneActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell the
     * enable-Bluetooth reply from the BLE permission reply.
     */
    private static final int OPEN_BLUETOOTH = 1;
    private static final int CODE_ASK_PERMISSION_REQUEST = 2;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.action_button)
    FontableButton mNextBtn;

    @BindView(R.id.add_device_guide_indicator_imageview)
    ImageView mAddDeviceGuideIndicatorImageview;

    @BindView(R.id.textView10)
    FontableTextView connectTitle;

    @BindView(R.id.textView22)
    FontableTextView connectTips;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Starts false and is set true only by onNextButtonClick; initBluetooth resets it when it asks
     * to enable Bluetooth, so the results of requests made from setupViews alone do not open the
     * search screen.
     */
    private boolean nextFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_guide_step_one);
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // KA5 and AF100 get the same image and tips and skip the Bluetooth setup entirely.
        if (Config.PRODUCT_ID.equals(Config.KA5_PRODUCT_ID)) {
            mAddDeviceGuideIndicatorImageview.setImageResource(R.mipmap.ic_guide_device_on);
            connectTips.setText(getString(R.string.new_device_guide_turn_on_device_and_keep_connection));
        } else if (Config.PRODUCT_ID.equals(Config.AF100_PRODUCT_ID)) {
            mAddDeviceGuideIndicatorImageview.setImageResource(R.mipmap.ic_guide_device_on);
            connectTips.setText(getString(R.string.new_device_guide_turn_on_device_and_keep_connection));
        } else {
            connectTitle.setText(R.string.cap_new_device_guide_connect_device_title);
            connectTips.setText(R.string.power_on_and_open_ble);
            mNextBtn.setText(R.string.cap_dialog_next);

            // Unlike the checks above, these comparisons ignore case; a product id matching none
            // of the three keeps the layout's default image.
            if (Config.PRODUCT_ID.equalsIgnoreCase(Config.CAP_PRODUCT_ID)) {
                mAddDeviceGuideIndicatorImageview.setImageResource(R.mipmap.d1_h);
            } else if (Config.PRODUCT_ID.equalsIgnoreCase(Config.CAP_PRO_PRODUCT_ID)) {
                mAddDeviceGuideIndicatorImageview.setImageResource(R.mipmap.d1_g);
            } else if (Config.PRODUCT_ID.equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
                mAddDeviceGuideIndicatorImageview.setImageResource(R.mipmap.d1_i);
            }
            initBluetooth();
        }
    }

    /**
     * Shared by setupViews and the permission result: with Bluetooth off it asks to turn it on,
     * and with it on it runs the BLE permission check under CODE_ASK_PERMISSION_REQUEST, whose
     * answer comes back through onRequestPermissionsResult.
     */
    private void initBluetooth() {
        if (mBluetoothAdapter == null) {
            // getDefaultAdapter returns null on hardware without Bluetooth, so the result is
            // checked before use.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // On a device with no Bluetooth adapter nothing else happens and the screen stays as it
        // is.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            AppUtils.openBlueTooth(this, OPEN_BLUETOOTH);
            nextFlag = false;
        } else {
            AppUtils.checkBlePermission(this, CODE_ASK_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CODE_ASK_PERMISSION_REQUEST:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After a grant, the screen moves on only if next was pressed and Bluetooth is
                    // on; otherwise the user stays here.
                    initBluetooth();
                    if (nextFlag && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        startActivity(BleDeviceSearchActivity.class);
                        supportFinishAfterTransition();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick(R.id.action_button)
    public void onNextButtonClick() {
        // Wi-Fi products move on only while Wi-Fi is connected; otherwise a prompt explains what
        // is needed.
        if (Config.PRODUCT_ID.equals(Config.KA5_PRODUCT_ID) || Config.PRODUCT_ID.equals(Config.AF100_PRODUCT_ID)) {
            if (NetworkUtil.isConnectedWifi(getContext())) {
                startActivity(NewDeviceGuideStepTwoActivity.class);
            } else {
                showPromptDialog(getString(R.string.connect_wifi_should_connect_wifi));
            }
        } else {
            // Same guard as initBluetooth: with no adapter, pressing next does nothing.
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            if (mBluetoothAdapter == null) {
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                // With Bluetooth off the system enable dialog opens and nextFlag is set, so
                // onActivityResult continues once the user accepts.
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, OPEN_BLUETOOTH);
                nextFlag = true;
            } else if (!mBluetoothAdapter.isEnabled()) {
                AppUtils.openBlueTooth(this, OPEN_BLUETOOTH);
                nextFlag = true;
            } else {
                // check permission
                nextFlag = true;
                // A true result opens the search screen immediately; otherwise the permission
                // grant continues through onRequestPermissionsResult.
                if (AppUtils.checkBlePermission(this, CODE_ASK_PERMISSION_REQUEST)) {
                    startActivity(BleDeviceSearchActivity.class);
                    // The guide closes only once the search screen opens; otherwise the
                    // permission result moves on from here.
                    supportFinishAfterTransition();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission check runs before nextFlag is tested, so it happens after every accepted
        // enable request; only with nextFlag set does the search open, and on this route the guide
        // is not closed.
        if (requestCode == OPEN_BLUETOOTH && resultCode == RESULT_OK) {
            if (AppUtils.checkBlePermission(this, CODE_ASK_PERMISSION_REQUEST) && nextFlag) {
                Intent intent = new Intent(this, BleDeviceSearchActivity.class);
                startActivity(intent);
            }
        }
    }

}
