package cn.aldevia.kaichi.ui.module.device.cap;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.module.device.DeviceInfoActivity;

/**
 * The CAP (Bluetooth) twin of DeviceInfoActivity: control and history pages for one CAP device.
 * Extras: "EXTRA_DATA" the list's Device, "EXTRA_DEVICE" its XDevice. The pages read the device
 * through getDevice(), which is ready before they are created. CAP devices have no timers.
 */
public class CapInfoActivity extends DeviceInfoActivity {
    private static final String TAG = "CapInfoActivity";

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
        return true;
    }
}
