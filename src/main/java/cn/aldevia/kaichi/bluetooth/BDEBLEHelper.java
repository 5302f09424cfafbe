/*
 * Wraps one ACSUtility instance as a process-wide singleton and turns its callbacks into the four
 * BleCallBack calls set by setBleCallBack. init creates the manager with userCallback, so
 * scanning, connecting, sending and closing need init to have run on a device with the BLE
 * feature. The flags mScanning, isConnect, isPortOpen and mDeviceAddress are shared by the
 * caller-facing methods and the callbacks, and decide which scan results in didLeScan are passed
 * on.
 */
package cn.aldevia.kaichi.bluetooth;

import android.content.Context;
import android.content.pm.PackageManager;

import com.legendmohe.rappid.util.LogUtil;

public class BDEBLEHelper {
    private Context mContext;
    private boolean utilAvaliable;            // BLE工具是否可用
    private boolean mScanning;                // 是否正在搜索外设
    private boolean isConnect;                // 是否连接连接外设
    private ACSUtility mBLeManager;            // BLE设备管理器
    private boolean isPortOpen;                // 是否打开连接
    private String mDeviceAddress;            // 设备地址
    private static BDEBLEHelper bluetoothHelper;
    private BleCallBack bleCallBack;

    private BDEBLEHelper() {

    }

    /**
     * Built lazily on first use; every caller shares this one instance and its flags.
     */
    public static BDEBLEHelper getInstance() {
        if (bluetoothHelper == null) {
            bluetoothHelper = new BDEBLEHelper();
        }
        return bluetoothHelper;
    }

    /**
     * 初始化BLE
     *
     * @param context
     */
    public boolean init(Context context) {
        mContext = context;
        // 检查当前设备是否支持BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            mBLeManager = new ACSUtility(mContext, userCallback);
            // The manager is kept even when this returns false, so init can report failure while
            // scans and sends still have a manager.
            if (mBLeManager.isEnabled()) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean getBuleStatus() {
        return mBLeManager.isEnabled();
    }

    /**
     * 开始扫描
     */
    public int startScan() {
        // Setting mScanning lets didLeScan forward each advertisement to on_scan.
        mScanning = true;
        mBLeManager.enumAllPorts();
        return 0;
    }

    /**
     * 停止扫描
     */
    public int stopScan() {
        mScanning = false;
        mBLeManager.stopEnum();
        return 0;
    }

    /**
     * 连接设备
     *
     * @param mac
     * @param isConnect
     */
    public int connectXDevice(String mac, boolean isConnect) {
        //如果连接设备，停止
        mScanning = false;

        //连接标记位，设置为可连接状态
        this.isConnect = isConnect;

        //如果未连接设备，连接自己
        if (!this.isConnect) {
            // With isConnect false, the mac is remembered and enumeration begins, so didLeScan
            // forwards only this device's advertisements while isPortOpen holds.
            mDeviceAddress = mac;
            isPortOpen = true;
            mBLeManager.enumAllPorts();
        } else {
            //如果连接状态
            if (!mBLeManager.isConnect()) {
                ACSUtility.blePort port = new ACSUtility.blePort(mac);

                // Both branches do the same steps: close any open port for the mac, stop
                // enumerating, then open a port to it.
                if (isPortOpen) {
                    //先关闭打开端口
                    this.mBLeManager.closePort(mac);
                }
                this.mBLeManager.stopEnum();

                this.mBLeManager.openPort(port);

            } else {
                ACSUtility.blePort port = new ACSUtility.blePort(mac);

                if (isPortOpen) {
                    //先关闭打开端口
                    this.mBLeManager.closePort(mac);
                }
                this.mBLeManager.stopEnum();

                //打开新端口
                this.mBLeManager.openPort(port);
            }
        }
        return 0;
    }

    /**
     * 断开连接
     *
     * @param mac
     */
    public int disconnectXDevice(String mac) {
        // The outcome arrives through didClosePort, which reports status_changed with isConnect
        // false.
        this.mBLeManager.closePort(mac);
        return 0;
    }

    /**
     * 关闭设备
     *
     * @param mac
     */
    public int closeXDevice(String mac) {
        this.mBLeManager.closePortAndRemove(mac);
        return 0;
    }

    /**
     * 发送数据
     * @param mac
     * @param bytes
     */
    public void sendData2(String mac, byte[] bytes) {
        // Dropped without notice when init never created the manager.
        if (mBLeManager != null) {
            mBLeManager.writePort2(mac, bytes);
        }
    }

    public void closeService(String mac){
        if (mBLeManager != null){
            mBLeManager.closeACSUtility(mac);
        }
    }

    /**
     * 关闭服务
     */
    public void close() {
        if (mBLeManager != null) {
            mBLeManager.close();
        }
    }



    public void clearAllBatt(){
        if (mBLeManager != null){
            mBLeManager.clearAllBatt();
        }
    }

    public void setBleCallBack(BleCallBack bleCallBack) {
        this.bleCallBack = bleCallBack;
    }

    /**
     * 蓝牙状态
     */
    private ACSUtility.IACSUtilityCallback userCallback = new ACSUtility.IACSUtilityCallback() {

        @Override
        public void heartbeatDebug() {
        }

        @Override
        public void didPackageReceived(ACSUtility.blePort port, byte[] receivedMsg) {
            // Null packets are dropped and do not reach on_recv_data.
            if (receivedMsg != null && bleCallBack != null) {
                bleCallBack.on_recv_data(port, receivedMsg);
            }
        }

        @Override
        public void didPackageSended(boolean isOK) {
            LogUtil.e("ljy", "发送成功！");
        }

        @Override
        public void utilReadyForUse() {
            //如果它被允许开始搜索
            utilAvaliable = true;
            // Enumeration starts as soon as the manager is ready, before on_readyForUse tells the
            // caller.
            mBLeManager.enumAllPorts(1000.0F);
            if (bleCallBack != null) {
                bleCallBack.on_readyForUse();
            }
        }

        @Override
        public void didFoundPort(ACSUtility.blePort newPort) {

        }

        @Override
        public void didFinishedEnumPorts() {
            // Ends the forwarding of scan results in didLeScan once enumeration finishes.
            mScanning = false;
        }

        @Override
        public void didOpenPort(ACSUtility.blePort port, Boolean bIsOpened) {
            // The open result is passed as both isConnect and isPortOpen to status_changed.
            isPortOpen = bIsOpened;
            if (bleCallBack != null) {
                bleCallBack.status_changed(port._device.getAddress(), bIsOpened, mScanning, isPortOpen);
            }
        }

        @Override
        public void didClosePort(ACSUtility.blePort port) {
            // A closed port resets all three flags, so a later scan forwards results only when
            // startScan sets mScanning again.
            isPortOpen = false;
            mScanning = false;
            isConnect = false;
            if (bleCallBack != null) {
                bleCallBack.status_changed(port._device.getAddress(), isConnect, mScanning, isPortOpen);
            }
        }

        @Override
        public void didLeScan(ACSUtility.blePort port, byte[] advertisedData) {
            // Results are forwarded while a scan started by startScan runs, and also, below, for
            // the device that connectXDevice is looking for.
            if (mScanning) {
                if (bleCallBack != null) {
                    bleCallBack.on_scan(port, advertisedData);
                }
            }
            //自动连接找到的ble设备
            if (isPortOpen && !isConnect) {
                // String equals is exact, so mDeviceAddress must be in the same colon and case
                // form that getAddress returns.
                if (port._device.getAddress().equals(mDeviceAddress)) {
                    if (bleCallBack != null) {
                        bleCallBack.on_scan(port, advertisedData);
                    }
                }
            }
        }

        @Override
        public void didBLEStateChanged(int newState) {
            LogUtil.e("ljy", "Bluetooth state onChange:" + newState);
        }
    };


    /**
     * 回调接口
     */
    public interface BleCallBack {
        /**
         * 状态发生变化
         *
         * @param mAcAddress
         * @param isConnect
         * @param mScanning
         * @param isPortOpen
         */
        void status_changed(String mAcAddress, boolean isConnect, boolean mScanning, boolean isPortOpen);

        void on_recv_data(ACSUtility.blePort blePort, byte[] bytes);

        void on_scan(ACSUtility.blePort blePort, byte[] bytes);

        void on_readyForUse();
    }


}
