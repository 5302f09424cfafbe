/*
 * Gives the app one entry point for Bluetooth: it starts and times out scans, opens and closes
 * device links, and turns low-level callbacks into EventBus events and listener calls. Work
 * reaches BDEBLEHelper, which sends its results back through bleCallback, while mReceiver and
 * mBlueToothStateReceiver pick up the platform broadcasts. The scan, connect and send calls expect
 * init to have succeeded; startTimeoutScan and connect call init first when isInit is false.
 * mOnlineMacSet and mConnectDeviceMacSet are filled from status_changed, and incoming frames are
 * decoded in on_recv_data by the command in byte 1.
 */
package cn.aldevia.kaichi.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.bluetooth.ACSUtility;
import cn.aldevia.kaichi.bluetooth.BDEBLEHelper;
import cn.aldevia.kaichi.bluetooth.ConnectTask;
import cn.aldevia.kaichi.buffer.WriteBuffer;
import cn.aldevia.kaichi.eventbus.BLEDeviceAirEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceFilterEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceFirmwareVersion;
import cn.aldevia.kaichi.eventbus.BLEDeviceHistoryAqiEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceOnlineStateEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceRuntimeEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceScanEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.eventbus.BLEScanTimeoutEvent;
import cn.aldevia.kaichi.eventbus.BluetoothStateEvent;
import cn.aldevia.kaichi.eventbus.DeviceStatusChangeEvent;
import cn.aldevia.kaichi.eventbus.EndUpdateFirmwareResponse;
import cn.aldevia.kaichi.eventbus.FanLevelChangeEvent;
import cn.aldevia.kaichi.eventbus.ModeChangeEvent;
import cn.aldevia.kaichi.eventbus.PowerChangeEvent;
import cn.aldevia.kaichi.eventbus.ResetFilterMarginEvent;
import cn.aldevia.kaichi.eventbus.StartUpdateFirmwareResponse;
import cn.aldevia.kaichi.eventbus.UpdateFirmwareResponse;
import cn.aldevia.kaichi.listener.BLEDeviceConnectListener;
import cn.aldevia.kaichi.listener.BLEDevicePropertiesChangedListener;
import cn.aldevia.kaichi.listener.BLEDeviceStatusChangeListener;
import cn.aldevia.kaichi.listener.BLEScanCompleteListener;
import cn.aldevia.kaichi.listener.BLEScanListener;
import cn.aldevia.kaichi.listener.BLEServiceReadyListener;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.DeviceStatus;
import cn.aldevia.kaichi.util.ConversionUtil;
import cn.aldevia.kaichi.util.XlinkUtils;

import com.legendmohe.rappid.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙对外操作接口
 * 初始化蓝牙，开始扫描，停止扫描，连接蓝牙设备
 * 事件回调，移除注册监听
 */

public class BLEAgent {


    private boolean isInit;
    private static BLEAgent mBLEAgent;
    private Context mContext;
    private boolean isServiceReady;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * In seconds: the no-argument startScan multiplies it by 1000, so a scan lasts 10000 ms.
     */
    private static int scanTimeOut = 10;
    private static int connectTimeOut = 10000;
    /**
     * Shared single-thread scheduler, so every scan timeout runs one at a time and off the main
     * thread.
     */
    public final static ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    /**
     * Pending timeout of the latest scan; startTimeoutScan cancels it before scheduling a new one,
     * so only the newest scan's timeout fires.
     */
    private ScheduledFuture<?> future;
    private Runnable scanTask;

    /**
     * Both lists skip duplicate adds; receivers copy the scan list into an array before notifying,
     * so a listener may remove itself inside its callback.
     */
    private List<BLEDeviceStatusChangeListener> deviceStatuChangeListeners = new ArrayList<>();
    private List<BLEScanListener> deviceScanedListeners = new ArrayList<>();
    private BLEScanCompleteListener scanCompleteListener;
    private BLEServiceReadyListener onServiceReadyListener;
    /**
     * Static, so it is shared by the whole process and outlives any one BLEAgent.
     */
    public static List<BLEDevicePropertiesChangedListener> onDataUpdateCallback = new ArrayList<>();//BLE数据回调集合
    /**
     * Each colonless mac that has reported a status change, whether it connected or not, compared
     * case-insensitively; disconnectAllXDevice closes and empties it.
     */
    private Set<String> mConnectDeviceMacSet = new HashSet<>();
    /**
     * Macs without colons, upper case, of the devices whose port is open now.
     */
    private Set<String> mOnlineMacSet = new HashSet<>();


    /**
     * Built on the first call; mainHandler, made with the no-argument Handler constructor, binds
     * to the looper of the thread that makes this first instance.
     */
    public static BLEAgent getInstance() {
        if (mBLEAgent == null) {
            mBLEAgent = new BLEAgent();
        }
        return mBLEAgent;
    }

    /**
     * 配置ble服务
     *
     * @param mContext
     */
    public boolean init(Context mContext) {
        // The context is kept for registering receivers here and for unregistering them in
        // closeService.
        this.mContext = mContext;
        // 如果此设备支持BLE
        isInit = BDEBLEHelper.getInstance().init(this.mContext);
        // When the helper fails (for example, no BLE feature), no receivers are registered and
        // isInit stays false, so the next scan or connect tries init again.
        if (isInit) {
            BDEBLEHelper.getInstance().setBleCallBack(bleCallback);
        } else return false;

        /*判断mBluetoothAdapter是否为空*/
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // 注册广播Action.FOUND : 发现设备
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The highest priority puts this receiver ahead of others registered for the same action.
        filter.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(mReceiver, filter);

        //注册广播Action.DISCOVERY_FINISHED ：搜索结束
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter1.setPriority(Integer.MAX_VALUE);
        mContext.registerReceiver(mReceiver, filter1);

        //注册广播Action.STATE_CHANGED ：蓝牙状态监听
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered apart from mReceiver so that adapter state changes reach the app as
        // BluetoothStateEvent.
        mContext.registerReceiver(mBlueToothStateReceiver, filter2);
        return true;
    }

    /**
     * 是否已经初始化
     */
    public boolean isInit() {
        return isInit;
    }

    /**
     * 开始扫描
     *
     * @param timeOut 扫描时间
     */
    public void startScan(int timeOut) {
        // timeOut is in milliseconds here; BLEScanTimeoutEvent is posted when the scan ends.
        startTimeoutScan(timeOut);
    }

    /**
     * 开启扫描
     */
    public void startScan(){
        startTimeoutScan(scanTimeOut * 1000);
    }

    /**
     * 超时扫描
     */
    private void startTimeoutScan(int timeOut) {
        // Lazy init with the application context; if it fails, the scan is not started and no
        // timeout is scheduled.
        if (!isInit) {
            if (!init(KaichiApplication.getAppContext())) {
                return;
            }
        }
        // Cancelling here keeps an older timeout from ending a scan that has just been restarted.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        scanTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the timer thread, so the scan-complete listener is reached through
                // mainHandler with what 0 rather than directly.
                stopScan();
                mainHandler.sendEmptyMessage(0);
                EventBus.getDefault().post(new BLEScanTimeoutEvent());
            }
        };
        // The timer is set before the scan starts, so the scan is stopped timeOut ms later even if
        // no device turns up.
        future = timer.schedule(scanTask, timeOut, TimeUnit.MILLISECONDS);
        BDEBLEHelper.getInstance().startScan();
    }

    /**
     * 手动停止扫描
     */
    public void stopScan() {
        // BDEBLEHelper's manager is only created when the device has the BLE feature, so stopping
        // without it would throw NullPointerException; the exception is logged and dropped.
        try {
            BDEBLEHelper.getInstance().stopScan();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 连接ble
     *
     * @param mac
     * @param listener
     */
    public void connectBLEDevice(String mac, BLEDeviceConnectListener listener) {
        // With a null listener nothing happens at all; an empty mac gets an immediate false
        // callback and no task.
        if (listener != null) {
            if (TextUtils.isEmpty(mac)) {
                listener.onCallBack(mac, false);
            } else {
                ConnectTask connectTask = new ConnectTask(mac, listener);
                connectTask.startTime();
            }
        }
    }


    /**
     * 连接ble
     *
     * @param mac
     * @param listener
     * @param timeOut  ms
     */
    public void connectBLEDevice(String mac, BLEDeviceConnectListener listener, int timeOut) {
        if (listener != null) {
            if (TextUtils.isEmpty(mac)) {
                listener.onCallBack(mac, false);
            }
            connectTimeOut = timeOut;
            ConnectTask connectTask = new ConnectTask(mac, listener);
            connectTask.startTime();
        }
    }

    /**
     * Connects the device with this mac (no colons) and reports the result as
     * BLEDeviceOnlineStateEvent; timeOut is in milliseconds.
     */
    public void connect(Context context, final String mac, int timeOut) {
        if (!isInit) {
            init(context);
        }
        // A device that is already online gets ALREADY_CONNECTED at once and no new attempt; when
        // the mac is already a key of ConnectTask.connectTasks, nothing is posted.
        if (isConnect(mac)) {
            EventBus.getDefault().post(new BLEDeviceOnlineStateEvent(mac, BLEDeviceOnlineStateEvent.OnlineState.ALREADY_CONNECTED));
        } else if (!ConnectTask.connectTasks.containsKey(mac.toUpperCase())) {
            // The third ConnectTask argument is timeOut divided by 1000 and at least 1: 500 gives
            // 1 and 15000 gives 15. When the attempt fails, the device is closed and
            // CONNECT_FAILED is posted; success is posted from status_changed.
            new ConnectTask(ConversionUtil.convertToBleMac(mac), new BLEDeviceConnectListener() {
                @Override
                public void onCallBack(String bleMac, Boolean connected) {
                    if (!connected) {
                        // a timed-out attempt is given up
                        BDEBLEHelper.getInstance().closeXDevice(ConversionUtil.convertToBleMac(mac));
                        EventBus.getDefault().post(new BLEDeviceOnlineStateEvent(mac, BLEDeviceOnlineStateEvent.OnlineState.CONNECT_FAILED));
                    }
                }
            }, Math.max(1, timeOut / 1000)).startTime();
        }
    }

    /**
     * @param mac without colons
     */
    public boolean isConnect(String mac) {
        // Colons are stripped and case is folded before the lookup, so "aa:bb:cc:dd:ee:ff" and
        // "AABBCCDDEEFF" match the same entry; null gives false.
        return mac != null && mOnlineMacSet.contains(mac.replace(":", "").toUpperCase());
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False when the device has no Bluetooth adapter.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer comes to the activity under requestCode.
     */
    public void enableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * 使用蓝牙发送数据
     *
     * @param mac
     * @param writeBuffer
     */
    public void sendData(String mac, WriteBuffer writeBuffer) {
        // An empty mac or a null buffer is dropped without notice; the buffer's array() bytes go
        // to the helper unchanged.
        if (TextUtils.isEmpty(mac) || writeBuffer == null) {
            return;
        }
        BDEBLEHelper.getInstance().sendData2(mac, writeBuffer.array());
    }

    public void sendData(String mac, byte[] data) {
        if (TextUtils.isEmpty(mac) || data == null) {
            return;
        }
        BDEBLEHelper.getInstance().sendData2(mac, data);
    }

    /**
     * Gets message 0 from the scan timeout task on the timer thread, so the scan-complete listener
     * runs on this handler's looper.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After a BLE scan times out, a classic discovery is started when the adapter is on;
            // its finish broadcast later calls the scan-complete listener again through mReceiver.
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.startDiscovery();
            }
            if (msg.what == 0) {
                if (scanCompleteListener != null) {
                    scanCompleteListener.onCallBack(null, null);
                }
            }
        }
    };

    public class TimeOutEvent {

    }

    /**
     * 获取扫描结束回调
     *
     * @param listener
     */

    public void setScanCompleteListener(BLEScanCompleteListener listener) {
        this.scanCompleteListener = listener;
    }

    /**
     * 添加蓝牙连接状态改变的监听
     *
     * @param l
     */
    public void addDeviceStatusChangeListener(BLEDeviceStatusChangeListener l) {
        // contains uses equals, so the same listener object is kept only once.
        if (!deviceStatuChangeListeners.contains(l)) {
            deviceStatuChangeListeners.add(l);
        }
    }

    public void removeDeviceSatatusChangeListener(BLEDeviceStatusChangeListener l) {
        deviceStatuChangeListeners.remove(l);
    }

    /**
     * 添加搜索到设备回调 可添加多个监听
     *
     * @param l
     */
    public void addDeviceScanedListeners(BLEScanListener l) {
        if (!deviceScanedListeners.contains(l)) {
            deviceScanedListeners.add(l);
        }
    }

    public void removeDeviceScanedListeners(BLEScanListener l) {
        deviceScanedListeners.remove(l);
    }

    public void setOnServiceReadyListener(BLEServiceReadyListener onServiceReadyListener) {
        this.onServiceReadyListener = onServiceReadyListener;
    }

    /**
     * 添加BLE 属性改变回调监听
     * @param l
     */
    public static void addDataUpdateCallback(BLEDevicePropertiesChangedListener l) {
        // Duplicate adds are ignored, so one remove call is enough to stop a listener's callbacks.
        if (!onDataUpdateCallback.contains(l)) {
            onDataUpdateCallback.add(l);
        }
    }

    public static void removeDataUpdateCallback(BLEDevicePropertiesChangedListener l) {
        if (onDataUpdateCallback.contains(l)) {
            onDataUpdateCallback.remove(l);
        }
    }

    /**
     * 关闭蓝牙服务
     */
    public void closeService() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and mContext is null if init never ran; either case is caught and logged
        // here.
        try {
            BDEBLEHelper.getInstance().close();
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(mBlueToothStateReceiver);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    public void clearAllBatt(){
        BDEBLEHelper.getInstance().clearAllBatt();
    }
    public void closeService(String mac){
        BDEBLEHelper.getInstance().closeService(mac);
    }

    /**
     * 断开所有连接设备
     */
    public void disconnectAllXDevice() {
        // Iterator.remove lets entries be dropped while looping; each stored colonless mac is
        // converted back to BLE form before it is closed.
        Iterator<String> iterator = mConnectDeviceMacSet.iterator();
        while (iterator.hasNext()) {
            String mac = iterator.next();
            closeXDevice(ConversionUtil.convertToBleMac(mac));
            iterator.remove();
        }
    }

    /**
     * 停止蓝牙服务工作
     */
    public void stopWorking(){
        // With isInit cleared, the next startScan or connect runs init again.
        disconnectAllXDevice();
        isInit = false;
    }

    public void disconnect(String mac) {
        BDEBLEHelper.getInstance().disconnectXDevice(mac);
    }

    public void closeXDevice(String mac) {
        BDEBLEHelper.getInstance().closeXDevice(mac);
    }

    /**
     * 蓝牙动态广播监听
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Copying to an array first lets a listener add or remove listeners during its
                // callback without a ConcurrentModificationException.
                BLEScanListener[] lisnterArray = deviceScanedListeners.toArray(new BLEScanListener[deviceScanedListeners.size()]);
                for (BLEScanListener l : lisnterArray) {
                    l.onCallBack(device, null);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //搜索结束之后回调
                if (scanCompleteListener != null) {
                    // Called for both classic discovery ends and, through mainHandler, BLE scan
                    // timeouts, so listeners can see two completions for one scan.
                    scanCompleteListener.onCallBack(null, null);
                }
            }
        }
    };

    /**
     * 蓝牙状态改变监听
     */
    private BroadcastReceiver mBlueToothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // With the extra missing, 0 is read, which matches no case; states outside these
                // four post nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        EventBus.getDefault().post(new BluetoothStateEvent(BluetoothAdapter.STATE_TURNING_ON));
                        break;
                    case BluetoothAdapter.STATE_ON:
                        EventBus.getDefault().post(new BluetoothStateEvent(BluetoothAdapter.STATE_ON));
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        EventBus.getDefault().post(new BluetoothStateEvent(BluetoothAdapter.STATE_TURNING_OFF));
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        EventBus.getDefault().post(new BluetoothStateEvent(BluetoothAdapter.STATE_OFF));
                        break;
                }
            }
        }
    };

    /**
     * ble服务接口回调
     */
    BDEBLEHelper.BleCallBack bleCallback = new BDEBLEHelper.BleCallBack() {
        @Override
        public void on_readyForUse() {
            // Fires when the helper's utilReadyForUse arrives; the listener gets nulls for both
            // arguments.
            isServiceReady = true;
            if (onServiceReadyListener != null) {
                onServiceReadyListener.onCallBack(null, null);
            }
        }

        @Override
        public void status_changed(String mAcAddress, boolean isConnect, boolean mScanning, boolean isPortOpen) {
            // A report that arrives while the adapter is off counts as a disconnect, whatever the
            // helper said.
            if (!mBluetoothAdapter.isEnabled()) {
                isConnect = false;
            }
            // The colonless form is the key for events, the online set and
            // ConnectTask.connectTasks.
            String mMAC = mAcAddress.replace(":", "");//保存mac地址，取出“：”
            DeviceManager.getInstance().getDevice(mMAC);

            EventBus.getDefault().post(new DeviceStatusChangeEvent(mMAC,isConnect));
            // CONNECT_SUCCESS and SERVICE_DISCOVERED are always posted together, so any listener
            // on either one sees both.
            if (isConnect) {
                mOnlineMacSet.add(mMAC.toUpperCase());
                // the port opens once connected, services found and notifications on
                EventBus.getDefault().post(new BLEDeviceOnlineStateEvent(mMAC, BLEDeviceOnlineStateEvent.OnlineState.CONNECT_SUCCESS));
                EventBus.getDefault().post(new BLEDeviceOnlineStateEvent(mMAC, BLEDeviceOnlineStateEvent.OnlineState.SERVICE_DISCOVERED));
            } else {
                mOnlineMacSet.remove(mMAC.toUpperCase());
                EventBus.getDefault().post(new BLEDeviceOnlineStateEvent(mMAC, BLEDeviceOnlineStateEvent.OnlineState.DISCONNECT));
            }

            // The loop compares case-insensitively, so "aabb…" and "AABB…" are stored once in this
            // case-sensitive HashSet.
            boolean hasMac = false;
            for (String mac : mConnectDeviceMacSet) {
                if (mac.equalsIgnoreCase(mMAC)) {
                    hasMac = true;
                    break;
                }
            }
            if (!hasMac) {
                mConnectDeviceMacSet.add(mMAC);
            }

            // The pending connect task is told the outcome and its timer stopped; the lookup uses
            // the exact colonless case of the reported address.
            if (ConnectTask.connectTasks.get(mMAC) != null) {
                ConnectTask connectTask = ConnectTask.connectTasks.get(mMAC);
                if (connectTask.getListener() != null) {
                    connectTask.getListener().onCallBack(mMAC, isConnect);
                }
                connectTask.stopTime();
            }
        }

        @Override
        public void on_recv_data(ACSUtility.blePort blePort, byte[] bytes) {

            byte[] od = new byte[100];

            Log.e("ljy","接收数据："+XlinkUtils.getHexBinString(bytes));
            if (!bytes.equals(od)){
                // Two hex digits per byte: chars 2-3 are byte 1, the command, and chars 8-9 are
                // byte 4.
                String data = XlinkUtils.getHexBinString(bytes);
                String macA = blePort._device.getAddress().replace(":", "");
                DeviceStatus status = new DeviceStatus();

                // Ten characters cover bytes 0-4, which every branch below reads; anything shorter
                // is dropped.
                if(data.length() >= 10){

                    LogUtil.d("ljy","8,10 --> "+data.substring(8, 10));
                    // A full status frame needs 18 bytes (36 characters); a shorter 00 frame
                    // matches no branch and is dropped.
                    if(data.substring(2, 4).equals("00") && data.length() >= 36){
//                        7b 00 1e 01 02 00 19 00 10 40 60 2e 62 00 00 00

                        if(data.substring(8, 10).equals("00")){

                            // Byte 4 of 00 means off; any other value counts as on.
                            status.setOpenState(false);
                        }else{
                            status.setOpenState(true);

                        }

                        // Byte 5 sets the speed level; values other than 00-02 leave it unset.
                        if(data.substring(10, 12).equals("00")){
                            status.setSpeedLevel(0);
                        }else if(data.substring(10, 12).equals("01")){
                            status.setSpeedLevel(1);
                        }else if(data.substring(10, 12).equals("02")){
                            status.setSpeedLevel(2);
                        }

                        // Byte 6 is mapped 01 to 0, 02 to 1 and 03 to SLEEP_MODE; other values
                        // call no setter.
                        if(data.substring(12, 14).equals("01")){
                            status.setMode(0);
                        }else if(data.substring(12, 14).equals("02")){
                            status.setMode(1);
                        }else if(data.substring(12, 14).equals("03")){
                            status.setMode(DeviceStatus.SLEEP_MODE);
                        }

                        // Bytes 7-8 as one big-endian number: "0064" gives a filter life of 100.
                        int filterLife = Integer.parseInt(data.substring(14, 18), 16);
                        status.setFilterLife(filterLife);

                        if(data.substring(18, 20).equals("00")){
                            status.setPm25(0);
                        }else if(data.substring(18, 20).equals("01")){
                            status.setPm25(1);
                        }else if(data.substring(18, 20).equals("02")){
                            status.setPm25(2);
                        }

                        // Bytes 10-11 are stored with setCo2; "01f4" gives 500.
                        int oxy = Integer.parseInt(data.substring(20, 24), 16);
                        status.setCo2(oxy);

                        // Bytes 12-15 form the total running time, big-endian: "00000e10" gives
                        // 3600.
                        int RuntimeTotal = Integer.parseInt(data.substring(24, 32), 16);
                        status.setRuntimeTotal(RuntimeTotal);

                        data.substring(32, 36);

                        // One event per full frame, keyed by the colonless device address.
                        EventBus.getDefault().post(new BLEDeviceStatusEvent(status, macA));

                    }else if(data.substring(2, 4).equals("01")){
                        // Commands 01, 02 and 03 post their event, always with true, only when
                        // byte 4 is 00; other values post nothing.
                        if(data.substring(8, 10).equals("00")){
                            EventBus.getDefault().post(new PowerChangeEvent(true, macA));
                        }
                    }else if(data.substring(2, 4).equals("02")){
//                        7b 02 08 00 02 00 a4 00 00 00 00 ef
                        if(data.substring(8, 10).equals("00")){
                            EventBus.getDefault().post(new FanLevelChangeEvent(true, macA));
                        }
                    }else if(data.substring(2, 4).equals("03")){

                        if(data.substring(8, 10).equals("00")){
                            EventBus.getDefault().post(new ModeChangeEvent(true, macA));
                        }
                    }else if(data.substring(2, 4).equals("04")){
                        // Byte 4 is the filter life.
                        int filterLife = Integer.parseInt(data.substring(8, 10), 16);
                        // A frame of "7b0400005a" gives a filter life of 0x5a, which is 90.
                        EventBus.getDefault().post(new BLEDeviceFilterEvent(filterLife, macA));
                    }else if(data.substring(2, 4).equals("06") && data.length() >= 16){
                        // Bytes 4-7 big-endian; a frame needs at least 8 bytes.
                        int airTotal = Integer.parseInt(data.substring(8, 16), 16);
                        EventBus.getDefault().post(new BLEDeviceAirEvent(airTotal, macA));
                    }else if(data.substring(2, 4).equals("08") && data.length() >= 16){
                        // Bytes 4-7: the running time, big-endian.
                        int runtime = Integer.parseInt(data.substring(8, 16), 16);
                        // A frame needs 8 bytes; "0000012c" in bytes 4-7 gives 300.
                        EventBus.getDefault().post(new BLEDeviceRuntimeEvent(runtime, macA));
                    }else if(data.substring(2, 4).equals("09")){
                        // Byte 4: the filter margin after the reset.
                        int filterMargin = Integer.parseInt(data.substring(8, 10), 16);
                        // A single byte, so the margin is 0-255.
                        EventBus.getDefault().post(new ResetFilterMarginEvent(filterMargin, macA));
                    }else if(data.substring(2, 4).equals("10") && data.length() >= 28){
                        // Five two-byte values from bytes 4-13 in frame order; the frame must be
                        // at least 14 bytes long.
                        List<Integer> aqis = new ArrayList<Integer>();
                        aqis.add(Integer.parseInt(data.substring(8, 12), 16));
                        aqis.add(Integer.parseInt(data.substring(12, 16), 16));
                        aqis.add(Integer.parseInt(data.substring(16, 20), 16));
                        aqis.add(Integer.parseInt(data.substring(20, 24), 16));
                        aqis.add(Integer.parseInt(data.substring(24, 28), 16));
                        EventBus.getDefault().post(new BLEDeviceHistoryAqiEvent(aqis, macA));
                    }else if(data.substring(2, 4).equalsIgnoreCase("0c") && data.length() >= 12){
                        // Bytes 4-5: "0102" gives version 258.
                        int version = Integer.parseInt(data.substring(8, 12), 16);
                        EventBus.getDefault().post(new BLEDeviceFirmwareVersion(version, macA));
                    }else if(data.substring(2, 4).equalsIgnoreCase("0d")){
                        // For the three firmware update replies (0d, 0e, 0f), byte 4 of 00 counts
                        // as success.
                        boolean ok = data.substring(8, 10).equals("00");
                        EventBus.getDefault().post(new StartUpdateFirmwareResponse(ok, macA));
                    }else if(data.substring(2, 4).equalsIgnoreCase("0e")){
                        // Byte 3 carries the packet sequence that this reply answers.
                        int seq = Integer.parseInt(data.substring(6, 8),16);
                        boolean ok = data.substring(8, 10).equals("00");
                        EventBus.getDefault().post(new UpdateFirmwareResponse(seq, ok, macA));
                    }else if(data.substring(2, 4).equalsIgnoreCase("0f")){
                        boolean ok = data.substring(8, 10).equals("00");
                        EventBus.getDefault().post(new EndUpdateFirmwareResponse(ok, macA));
                    }
                }

            }
        }

        @Override
        public void on_scan(ACSUtility.blePort blePort, byte[] bytes) {
            // Listeners get the device and the raw advertisement before the event with the parsed
            // product id is posted.
            BLEScanListener[] lisnterArray = deviceScanedListeners.toArray(new BLEScanListener[deviceScanedListeners.size()]);
            for (BLEScanListener l : lisnterArray) {
                l.onCallBack(blePort._device, bytes);
            }
            EventBus.getDefault().post(new BLEDeviceScanEvent(blePort._device, blePort._device.getAddress().replace(":", ""), parseProductId(bytes)));
        }
    };

    /**
     * The product id carried in an advertisement: the payload of its manufacturer specific data
     * (AD type 0xFF) as hex, such as the 16 bytes of a 32-digit product id; "" if there is none.
     */
    private static String parseProductId(byte[] scanRecord) {
        // An advertisement is a run of fields, each a length byte followed by a type byte and
        // length-1 bytes of data.
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            // A zero length ends the record, and a field that runs past the array stops parsing,
            // so both give "".
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            // Only the first 0xFF field is used: for 02 01 06 03 FF 12 34, the first field (type
            // 01) is skipped, i moves to 3, and the payload 12 34 is returned as hex.
            if ((scanRecord[i + 1] & 0xff) == 0xff) {
                byte[] payload = new byte[len - 1];
                System.arraycopy(scanRecord, i + 2, payload, 0, len - 1);
                return XlinkUtils.getHexBinString(payload);
            }
            // Skips the length byte plus len bytes of type and data, reaching the next field's
            // length byte.
            i += len + 1;
        }
        return "";
    }
}
