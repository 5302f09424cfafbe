/*
 * Runs the screen that finds nearby Bluetooth LE devices and binds the chosen one to the signed-in
 * user's cloud account. scanDevice restarts the scan, and scan events arrive through EventBus
 * while the activity is alive. Accepted results go through searchHandler into addBluetoothInfo,
 * which drops repeated addresses and builds the list adapter on the first new device. When the
 * user picks a device, subscribeDevice derives an activation code from its MAC and sends a
 * subscribe request. An unregistered-device error leads to registerDevice, and either success then
 * fetches the subscription list into DeviceManager. Outcomes reach the view as SUCCESS, FAIL or
 * EMPTY, while retryCount and isComplete carry state across these calls.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.eventbus.BLEDeviceScanEvent;
import cn.aldevia.kaichi.eventbus.BLEScanTimeoutEvent;
import cn.aldevia.kaichi.http.CommonCallback;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.BluetoothInfo;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.ui.adapter.ScannerBluetoothDeviceRecyclerViewAdapter;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseActivityPresenter;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BleDeviceSearchPresenter extends MvpBaseActivityPresenter<BleDeviceSearchView>{


    /**
     * Result codes used both as Message.what for mHandler and as the argument passed on to
     * showResultView.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 1;
    public static final int EMPTY = 2;

    /**
     * Text that a scanned device's advertised name must contain before the device is listed.
     */
    private static final String FILTER_NAME = "BLE Device";
    private Context context;
    private BluetoothDevice connectDevice;
    private ScannerBluetoothDeviceRecyclerViewAdapter adapter;
    /**
     * Set once a subscribe or register request succeeds; after that subscribeBLEDevice sends
     * nothing, and no code here resets it.
     */
    private boolean isComplete;

    /**
     * Entries of the current scan, handed to the adapter when it is created, searched for repeated
     * addresses and checked for emptiness on scan timeout; scanDevice clears it before each new
     * scan.
     */
    private List<BluetoothInfo> results = new ArrayList<>();

    public static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    /**
     * MAC of the chosen device with colons removed, for example "12:34:56:78:9A:BC" becomes
     * "123456789ABC"; it feeds the activation code and every request body.
     */
    private String mDeviceMac;
    /**
     * Attempt counter shared by subscribeBLEDevice and getSubscribeList; each adds one per
     * attempt, resets it to 0 on success, and stops retrying once it reaches 3.
     */
    private int retryCount;
    public BleDeviceSearchPresenter(BleDeviceSearchView view, Context context) {
        super(view);
        this.context = context;
    }

    /**
     * Turns a result code into a view update on the handler's thread; loading is hidden for any
     * code, and an unknown code changes nothing else.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getView().hideLoading();

            switch (msg.what) {
                case SUCCESS:
                    getView().showResultView(SUCCESS);
                    break;
                case FAIL:
                    getView().showResultView(FAIL);
                    break;
                case EMPTY:
                    getView().showResultView(EMPTY);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Accepted scan results are posted here so the list and adapter are changed on this handler's
     * thread, one message at a time.
     */
    private Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BluetoothInfo info = (BluetoothInfo) msg.obj;
            addBluetoothInfo(info);
        }
    };


    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // Needed for scanTimeOut and onDeviceScan to receive events; it must stay paired with the
        // unregister in onActivityDestory.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityDestory() {
        super.onActivityDestory();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops any running scan first, then waits 500 ms before clearing the old results and starting
     * again. Setting adapter to null makes the next accepted device build a fresh adapter.
     */
    public void scanDevice() {
        getView().showSearchingView();
        BLEAgent.getInstance().stopScan();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                results.clear();
                adapter = null;
                BLEAgent.getInstance().startScan();
            }
        }, 500);
    }

    /**
     * 扫描超时后，根据扫描的设备数进行处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void scanTimeOut(BLEScanTimeoutEvent scanResult) {
        //用户扫描蓝牙超时，如果没有扫描到设备，显示无设备扫描
        if(results.size() == 0){
            // Only the empty case is reported; if any device was found, the list view stays as it
            // is.
            mHandler.sendEmptyMessage(EMPTY);
        }
    }

    /**
     * Accepts a scanned device only if it is non-null, its product id equals Config.PRODUCT_ID
     * ignoring case, and its name is non-null and contains FILTER_NAME. Address, bond state,
     * product id and MAC are then copied into a BluetoothInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScan(BLEDeviceScanEvent event) {

        BluetoothDevice bluetoothDevice = event.getDevice();

        //过滤蓝牙设备，只接收pid等于预设PID的设备
        if (bluetoothDevice != null && event.getProductId().equalsIgnoreCase(Config.PRODUCT_ID)
                && bluetoothDevice.getName() != null && bluetoothDevice.getName().contains(FILTER_NAME)) {
            //蓝牙设备信息存储容器
            BluetoothInfo info = new BluetoothInfo();
            // Every accepted device gets the same display name, so entries differ only by address.
            info.setDeviceName("KÄRCHER DEVICE");
            info.setDeviceAddress(bluetoothDevice.getAddress());
            info.setBoundState(bluetoothDevice.getBondState());
            info.setDevice(bluetoothDevice);
            info.setPid(event.getProductId());
            // The MAC comes from the scan event and is stored apart from the device address set
            // above.
            info.setMac(event.getDeviceMac());

            //将搜索到的设备添加至显示列表中
            Message msg = searchHandler.obtainMessage();
            msg.obj = info;
            // The device is not added here; it is handed to searchHandler, which calls
            // addBluetoothInfo.
            searchHandler.sendMessage(msg);
        }
    }

    /**
     * Null until the first accepted device of a scan, and null again right after scanDevice's
     * delayed reset.
     */
    public ScannerBluetoothDeviceRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Compares the new address with each one in results, ignoring case, and skips the device on
     * any match. The first new device creates the adapter over results, casting the view to
     * SelectedBleListener, so the view must implement that interface.
     */
    private void addBluetoothInfo(BluetoothInfo info) {
        boolean isContain = false;
        for (BluetoothInfo bluetoothInfo : results) {
            if (bluetoothInfo.getDeviceAddress().equalsIgnoreCase(info.getDeviceAddress())) {
                isContain = true;
            }
        }
        if (!isContain) {
            if (adapter == null) {
                adapter = new ScannerBluetoothDeviceRecyclerViewAdapter(context, results, (ScannerBluetoothDeviceRecyclerViewAdapter.SelectedBleListener) getView());
                adapter.addItem(info);
                getView().showDeviceListView();
            } else {
                adapter.addItem(info);
                getView().showDeviceListView();
            }
        }
    }


    // 订阅设备
    public void subscribeDevice(BluetoothInfo devive) {
        // With Bluetooth off, FAIL is shown at once and no request is sent.
        if (!BLEAgent.getInstance().isBluetoothEnable()) {
            // 蓝牙未开启
            getView().showResultView(FAIL);
        } else {
            connectDevice = devive.getDevice();
            mDeviceMac = connectDevice.getAddress().replace(":","");
            // mDeviceMac must be set before getCode runs, because the code is built from it.
            subscribeBLEDevice(getCode());
        }
    }

    private void subscribeBLEDevice(final String code) {
        // Each call counts one attempt. With API errors every time, attempts run with counts 1, 2
        // and 3, and at 3 the check 3 < 3 fails, so FAIL is shown after three requests.
        if(!isComplete) {
            retryCount+=1;
            XLinkApiService.SubscribeBLEDeviceRequest request = new XLinkApiService.SubscribeBLEDeviceRequest();
            request.active_code = code;
            request.mac = mDeviceMac.replace(":","");
            request.product_id = Config.PRODUCT_ID;
            XLinkApiManager.getInstance().getApiService()
                    .requestSubscribeBLEDeviceObservable(UserManager.getInstance().getUid(), request)
                    .compose(RxUtil.applySchedulers())
                    .subscribe(new XLinkApiSubscriber<Void>() {
                        @Override
                        public void onNext(Void aVoid) {
                            // Resetting the count here lets getSubscribeList start its own three
                            // attempts from zero.
                            retryCount = 0;
                            isComplete = true;
                            getSubscribeList();
                        }

                        @Override
                        protected void onIOError(IOException e) {
                            // I/O errors fail at once and are not retried.
                            LogUtil.e("ljy", "onIOError");
                            BleDeviceSearchPresenter.this.getView().showResultView(FAIL);
                        }

                        @Override
                        public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                            LogUtil.e("ljy", "onApiError：" + error.code + "==" + error.msg);
                            // This error code sends the flow to registration instead of retrying;
                            // registerDevice does not touch retryCount.
                            if(error.code == 4041008){
                                //说明这里是一个未注册设备，需要将设备注册到服务器中
                                registerDevice();
                            }else {
                                if(retryCount < 3){
                                    subscribeBLEDevice(code);
                                }else {
                                    BleDeviceSearchPresenter.this.getView().showResultView(FAIL);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Registers the chosen MAC under the configured product; any error shows FAIL at once, and
     * success continues just as a successful subscribe does.
     */
    private void registerDevice() {
        XLinkApiService.RegisterDeviceRequest request = new XLinkApiService.RegisterDeviceRequest();
        request.mac = mDeviceMac.replace(":","");
        request.productId = Config.PRODUCT_ID;

        XLinkApiManager.getInstance().getApiService()
                .registerDeviceObservable(UserManager.getInstance().getUid(),request)
                .compose(RxUtil.applySchedulers())
                .subscribe(new XLinkApiSubscriber<XLinkApiService.RegisterDeviceResponse>() {

                    @Override
                    protected void onIOError(IOException e) {
                        LogUtil.e("ljy", "onIOError");
                        BleDeviceSearchPresenter.this.getView().showResultView(FAIL);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        LogUtil.e("ljy", "onApiError：" + error.code + "==" + error.msg);
                        BleDeviceSearchPresenter.this.getView().showResultView(FAIL);
                    }

                    @Override
                    public void onNext(XLinkApiService.RegisterDeviceResponse registerDeviceResponse) {
                        retryCount = 0;
                        isComplete = true;
                        getSubscribeList();
                    }
                });
    }

    /**
     * Fetches the user's subscribed devices and turns each into a CapDevice stored in
     * DeviceManager. API errors retry until retryCount reaches 3, then FAIL goes through mHandler.
     */
    private void getSubscribeList() {
        LogUtil.e("ljy", "获取订阅列表");
        retryCount+=1;
        XLinkApiManager.getInstance().getApiService()
                .requestSubscribeDeviceList(UserManager.getInstance().getUid(), 0)
                .enqueue(new CommonCallback<List<XLinkApiService.SubscribeDevice>>(null) {
            @Override
            public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                LogUtil.e("ljy", "==onApiError：" + error.code + "==" + error.msg);
                if(retryCount < 3) {
                    getSubscribeList();
                }else {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(FAIL);
                    }
                }
            }

            @Override
            public void onSuccess(List<XLinkApiService.SubscribeDevice> response) {
                LogUtil.e("ljy", "onSuccess==");
                retryCount = 0;
                for (XLinkApiService.SubscribeDevice subscribeDevice : response) {
                    int id = subscribeDevice.id;
                    String mac = subscribeDevice.mac;
                    boolean is_active = subscribeDevice.is_active;
                    String active_date = subscribeDevice.active_date;
                    boolean is_online = subscribeDevice.is_online;
                    String last_login = subscribeDevice.last_login;
                    String active_code = subscribeDevice.active_code;
                    String authorize_code = subscribeDevice.authorize_code;
                    String mcu_mod = subscribeDevice.mcu_mod;
                    int mcu_version = subscribeDevice.mcu_version;
                    String firmware_mod = subscribeDevice.firmware_mod;
                    int firmware_version = subscribeDevice.firmware_version;
                    String product_id = subscribeDevice.product_id;
                    int access_key = subscribeDevice.access_key;
                    int role = subscribeDevice.role;
                    String authority = subscribeDevice.authority;
                    String sn = subscribeDevice.sn;
                    int source = subscribeDevice.source;
                    // Builds a JSON object of the form {"protocol":1,"device":{...}} and hands it
                    // to XlinkAgent.JsonToDevice.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("protocol", 1);
                        JSONObject deviceJson = new JSONObject();
                        deviceJson.put("macAddress", mac);
                        deviceJson.put("deviceID", id);
                        deviceJson.put("version", firmware_version);
                        deviceJson.put("mcuHardVersion", mcu_version);
                        deviceJson.put("mucSoftVersion", mcu_version);
                        deviceJson.put("productID", product_id);
                        deviceJson.put("accesskey", access_key);
                        json.put("device", deviceJson);
                        XDevice xDevice = XlinkAgent.JsonToDevice(json);
                        // Only devices of the configured product are stored, each with the role
                        // taken from the list entry.
                        if(xDevice.getProductId().equals(Config.PRODUCT_ID)) {
                            Device device = new Device(xDevice);
                            device.setRole(role);
                            CapDevice model = new CapDevice(device);
                            DeviceManager.getInstance().updateItem(model);
                        }
                    } catch (Exception e) {

                    }
                }
                // SUCCESS is sent after the loop however many entries matched, including none.
                mHandler.sendEmptyMessage(SUCCESS);
            }
        });
    }

    /**
     * Picks a prefix by the configured product id, appends the colon-less MAC and returns the MD5
     * of that string. If no branch matches, the code stays empty.
     */
    private String getCode() {
        LogUtil.e("pro_id", Config.PRODUCT_ID);
        String code = "";
        if(Config.PRODUCT_ID.equals(Config.CAP_PRODUCT_ID)){
            LogUtil.d("ljy", "=="+mDeviceMac.replace(":",""));
            code = AppUtils.MD5("YOUR_SECRET_KEY" + mDeviceMac.replace(":",""));
        }else if(Config.PRODUCT_ID.equals(Config.CAP_PRO_PRODUCT_ID)){
            code = AppUtils.MD5(Config.SECRET_KEY_PRO + mDeviceMac.replace(":",""));
        }else if(Config.PRODUCT_ID.equals(Config.CAP_HOME_PRODUCT_ID)){
            code = AppUtils.MD5(Config.SECRET_KEY_HOME + mDeviceMac.replace(":",""));
        }
        return code;
    }

}
