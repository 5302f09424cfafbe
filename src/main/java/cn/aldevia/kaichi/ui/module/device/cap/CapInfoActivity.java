package cn.aldevia.kaichi.ui.module.device.cap;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.presenter.cap.OtaManager;
import cn.aldevia.kaichi.ui.module.device.DeviceInfoActivity;

import com.legendmohe.rappid.ui.BaseDialogFragment;

/**
 * The CAP (Bluetooth) twin of DeviceInfoActivity: control and history pages for one CAP device.
 * Extras: "EXTRA_DATA" the list's Device, "EXTRA_DEVICE" its XDevice. The pages read the device
 * through getDevice(), which is ready before they are created. CAP devices have no timers; their
 * menu offers the firmware update (OtaManager), started on the first use and stopped with the screen.
 */
public class CapInfoActivity extends DeviceInfoActivity implements OtaManager.OnDeviceFirmwareResponse,
        OtaManager.OnOtaResultListener {
    private static final String TAG = "CapInfoActivity";

    private OtaManager mOtaManager;

    @Override
    protected Device readDevice(Intent intent) {
        Device device = (Device) intent.getSerializableExtra("EXTRA_DATA");
        return device instanceof CapDevice ? device : new CapDevice(device);
    }

    public CapDevice getDevice() {
        return (CapDevice) mDevice;
    }

    @Override
    protected Fragment createPage(int position) {
        if (position == 0) {
            return CapControlFragment.newInstance(getDevice());
        }
        return CapHistoryFragment.newInstance(getDevice());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.device_info_action_timer).setVisible(false);
        menu.findItem(R.id.device_info_action_firmware).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.device_info_action_firmware) {
            return super.onOptionsItemSelected(item);
        }
        if (Device.State.OFFLINE.equals(getDevice().getState())) {
            showPromptDialog(getString(R.string.cap_ble_device_offline_tips));
            return true;
        }
        if (mOtaManager == null) {
            mOtaManager = new OtaManager();
            mOtaManager.setDeviceFirmwareResponseListener(this);
            mOtaManager.setListener(this);
            mOtaManager.start(getDevice());
        }
        showLoadingDialog(getString(R.string.cap_firmware_checking));
        mOtaManager.queryDeviceFirmware();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mOtaManager != null) {
            mOtaManager.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onDeviceResponse(int version) {
        mOtaManager.getLatestFirmVersion(version);
    }

    @Override
    public void onGetLatestFirmware(int version) {
        dismissLoadingDialog();
        showConfirmDialog(getString(R.string.cap_firmware_new_version_confirm, version))
                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogConfirm(DialogInterface dialog) {
                        showLoadingDialog(getString(R.string.cap_firmware_downloading));
                        mOtaManager.startUpdate(CapInfoActivity.this);
                    }
                });
    }

    @Override
    public void onStartUpdate() {
        onProgressUpdate(0);
    }

    @Override
    public void onProgressUpdate(int progress) {
        showLoadingDialog(getString(R.string.cap_firmware_updating, progress));
    }

    @Override
    public void onOtaSuccess() {
        showOtaResult(R.string.cap_firmware_update_success);
    }

    @Override
    public void onOtaFailed() {
        showOtaResult(R.string.cap_firmware_update_failed);
    }

    @Override
    public void onDeviceInterrupt() {
        showOtaResult(R.string.cap_firmware_update_failed);
    }

    @Override
    public void onFileError() {
        showOtaResult(R.string.cap_firmware_file_error);
    }

    @Override
    public void onDeviceReject() {
        showOtaResult(R.string.cap_firmware_device_reject);
    }

    @Override
    public void onRequestFirmwareFailed(String msg) {
        showOtaResult(R.string.cap_firmware_request_failed);
    }

    @Override
    public void onDownloadFirmwareFailed() {
        showOtaResult(R.string.cap_firmware_download_failed);
    }

    @Override
    public void onDeviceNoResponse() {
        showOtaResult(R.string.cap_firmware_no_response);
    }

    @Override
    public void noUpdateTask() {
        showOtaResult(R.string.cap_firmware_no_update);
    }

    private void showOtaResult(int messageId) {
        dismissLoadingDialog();
        showPromptDialog(getString(messageId));
    }
}
