/*
 * Presenter for the device list screen. It loads the user's devices and then the pending share
 * requests through use cases, whose results arrive as MvpBaseEvent on the Otto UI bus. It switches
 * between edit and normal views with a two-state machine and watches DeviceManager for device
 * updates. It also runs a BLE scan-and-connect loop whose events arrive on the greenrobot
 * EventBus. Both buses are registered from view creation to view destruction, but the data
 * observer and the mEnableEvent gate span only start to stop, so scan, timeout and Bluetooth
 * events are ignored while the fragment is stopped.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.accounts.NetworkErrorException;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;

import cn.aldevia.api.XLinkApiManager;
import cn.aldevia.api.XLinkApiSubscriber;
import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.eventbus.BLEDeviceOnlineStateEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceScanEvent;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.eventbus.BLEScanTimeoutEvent;
import cn.aldevia.kaichi.eventbus.BluetoothStateEvent;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.DeviceStatus;
import cn.aldevia.kaichi.mvp.usecase.AcceptShareRequestUsecase;
import cn.aldevia.kaichi.mvp.usecase.DenyShareRequestUsecase;
import cn.aldevia.kaichi.mvp.usecase.LoadDeviceListUsecase;
import cn.aldevia.kaichi.mvp.usecase.LoadReceiveShareDeviceUsecase;
import cn.aldevia.kaichi.mvp.usecase.RemoveDeviceUsecase;
import cn.aldevia.kaichi.mvp.usecase.RenameDeviceUsecase;
import cn.aldevia.kaichi.mvp.view.DeviceListView;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;
import cn.aldevia.kaichi.util.ConversionUtil;

import com.legendmohe.rappid.event.State;
import com.legendmohe.rappid.event.StateMachine;
import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.mvp.MvpBaseEvent;
import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;
import com.legendmohe.rappid.rx.RetryWithDelay;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.RxUtil;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListViewPresenter extends MvpBaseFragmentPresenter<DeviceListView> implements DataObserver<Device> {
    private static final String TAG = "DeviceListViewPresenter";

    /**
     * Rebuilt on every onFragmentStart; switchState depends on it, so it needs the fragment to
     * have started at least once.
     */
    StateMachine mStateMachine;

    private boolean isConnect;

    private volatile boolean isServiceReady; // 服务是否已经配置成功

    private List<String> connectList = Collections.synchronizedList(new ArrayList<String>());
    private List<String> bleDeviceMacList = new ArrayList<>();
    private List<String> scanBleDeviceMacList = new ArrayList<>();

    /**
     * True between onFragmentStart and onFragmentStop. It gates the scan, scan-timeout and
     * Bluetooth handlers and the all-online check after a connect. Status updates and offline
     * marking still run while it is false.
     */
    private boolean mEnableEvent = true;

    /**
     * Message id for the periodic rescan posted to mHandler.
     */
    private final int MSG_SCAN_DEVICE = 0x5050; // 扫描设备
    /**
     * SCAN_INTERVAL is the millisecond delay between scan rounds (10000). SCAN_TIMEOUT (3000) and
     * CONN_TIMEOUT (5000) are passed as they are to BLEAgent's startScan and connect.
     */
    private final int SCAN_INTERVAL = 10 * 1000;
    private final int SCAN_TIMEOUT = 3 * 1000;
    private final int CONN_TIMEOUT = 5 * 1000;

    /**
     * Set when a check finds every cap-product device connected and the scan loop has been
     * stopped. A later CONNECT_FAILED clears it and restarts the loop, so scanning resumes only
     * after it had settled.
     */
    private boolean mIsAllDeviceOnline = false;

    /**
     * A Handler built with no Looper argument is bound to the looper of the thread that creates
     * the presenter, so each scan round runs on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCAN_DEVICE) {
                // Removes any other queued rescan before starting a round, so rounds never pile
                // up.
                mHandler.removeMessages(MSG_SCAN_DEVICE);

                startScanAndConnectDevice();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public void doRefreshDeviceList() {
        // Only the start indicator needs a live view; the list itself comes back later as a
        // LOAD_RESULT or error event.
        if(getView() != null) {
            getView().showStartLoadingDeviceList();
        }
        new LoadDeviceListUsecase().execute(UserManager.getInstance().getUid());
    }

    public DeviceListViewPresenter(DeviceListView view) {
        super(view);
    }

    @Override
    public void onFragmentCreateView() {
        super.onFragmentCreateView();
        EventBus.getDefault().register(this);
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onFragmentDestoryView() {
        super.onFragmentDestoryView();
        BusProvider.getUIBusInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentStart() {
        setupStateMachine();
        // Registering here and unregistering in onFragmentStop limits onDataUpdated calls to the
        // started fragment.
        DeviceManager.getInstance().registerDataObserver(this);

        // Because the machine is recreated on every start, returning from stop always begins in
        // NormalState, even if the screen was in edit mode before.
        mEnableEvent = true;
    }

    @Override
    public void onFragmentStop() {
        DeviceManager.getInstance().unregisterDataObserver(this);

        mEnableEvent = false;
    }

    @Subscribe
    public void onUsecaseEvent(MvpBaseEvent event) {
        LogUtil.d(TAG, "onUsecaseEvent: " + event);
        if(event.getFlag() == LoadDeviceListUsecase.Event.LOAD_RESULT) {
            ((DeviceListView)getView()).showDeviceListResult((List<Device>) event.getData());
            // The share-request load is chained after a successful list load, so pending shares
            // are fetched only once the list has shown.
            getView().showStartLoadingShareDevice();
            new LoadReceiveShareDeviceUsecase().execute();
        }
        else if(event.getFlag() == LoadDeviceListUsecase.Event.LOAD_ERROR) {
            XLinkErrorUtil.ErrorWrapper.Error error = (XLinkErrorUtil.ErrorWrapper.Error) event.getData();
            getView().showDeviceListResultError(error);
        }
        else if(event.getFlag() == LoadDeviceListUsecase.Event.NETWORK_ERROR) {
            // NetworkErrorException is not an IOException, so it is reported with a null
            // exception. Other IOExceptions are passed on, and any other payload is ignored.
            if(event.getData() instanceof NetworkErrorException) {
                AppUtils.resolveGlobalIOException(getView().getContext(), null);
            }
            else if(event.getData() instanceof IOException) {
                AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
            }
        }
        else if(event.getFlag() == LoadReceiveShareDeviceUsecase.Event.PENDING_SHARE_DEVICE_LIST) {
            List<XLinkApiService.ShareRequest> shareRequests = (List<XLinkApiService.ShareRequest>) event.getData();
            ((DeviceListView)getView()).showPendingShareDeviceList(shareRequests);
        }
        else if(event.getFlag() == RenameDeviceUsecase.Event.RENAME_SUCCESS) {
            Device device = (Device) event.getData();
            getView().showEndRenaming(device, true);
        }
        else if(event.getFlag() == RenameDeviceUsecase.Event.RENAME_FAIL) {
            Device device = (Device) event.getData();
            getView().showEndRenaming(device, false);
        }
        else if(event.getFlag() == RenameDeviceUsecase.Event.NETWORK_ERROR) {
            AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
        }
        else if(event.getFlag() == RemoveDeviceUsecase.Event.DELETE_SUCCESS) {
            Device device = (Device) event.getData();
            // A null error tells showEndRemoving the removal succeeded; doCheckDeviceRealDeleted
            // uses the same convention.
            getView().showEndRemoving(device, null);
        }
        else if(event.getFlag() == RemoveDeviceUsecase.Event.DELETE_FAIL) {
            Device device = (Device) event.getData();
            XLinkErrorUtil.ErrorWrapper.Error error = (XLinkErrorUtil.ErrorWrapper.Error) event.getArg1();
            getView().showEndRemoving(device, error);
        }
        else if(event.getFlag() == RemoveDeviceUsecase.Event.NETWORK_ERROR) {
            AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
        }
        else if(event.getFlag() == DenyShareRequestUsecase.Event.DENY_FAIL) {
            getView().showDenyShareResult(false);
        }
        else if(event.getFlag() == DenyShareRequestUsecase.Event.DENY_SUCCESS) {
            getView().showDenyShareResult(true);
        }
        else if(event.getFlag() == DenyShareRequestUsecase.Event.NETWORK_ERROR) {
            AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
        }
        else if(event.getFlag() == AcceptShareRequestUsecase.Event.ACCEPT_FAIL) {
            getView().showAcceptShareResult(false);
        }
        else if(event.getFlag() == AcceptShareRequestUsecase.Event.ACCEPT_SUCCESS) {
            getView().showAcceptShareResult(true);
        }
        else if(event.getFlag() == AcceptShareRequestUsecase.Event.NETWORK_ERROR) {
            AppUtils.resolveGlobalIOException(getView().getContext(), (IOException) event.getData());
        }
    }

    public void deleteData(Device data) {
    }

    /**
     * Each state links to the other under its own event, so EDIT_STATE_EVENT is valid only from
     * normal and NORMAL_STATE_EVENT only from edit.
     */
    private void setupStateMachine() {
        mStateMachine = new StateMachine();

        EditState editState = new EditState("EditState");
        NormalState normalState = new NormalState("NormalState");

        editState.linkTo(normalState, ChangeStateEvent.NORMAL_STATE_EVENT);
        normalState.linkTo(editState, ChangeStateEvent.EDIT_STATE_EVENT);

        mStateMachine.addState(editState);
        mStateMachine.addState(normalState);

        mStateMachine.start(normalState);
    }

    public void switchState() {
        // Posts the event that leaves the current state, so each call flips between edit and
        // normal. Any other current state is left unchanged.
        if(mStateMachine.getCurrentState().isEqualState(EditState.class)) {
            mStateMachine.postEvent(ChangeStateEvent.NORMAL_STATE_EVENT);
        }
        else if(mStateMachine.getCurrentState().isEqualState(NormalState.class)) {
            mStateMachine.postEvent(ChangeStateEvent.EDIT_STATE_EVENT);
        }
    }

    private class EditState extends State {

        public EditState(String name) {
            super(name);
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object data) {
            // The view changes only on this exact transition, so entering by any other path leaves
            // the views as they are.
            if(fromState.isEqualState(NormalState.class) && event == ChangeStateEvent.EDIT_STATE_EVENT)
            {
                getView().setViewsInEditState();
            }
        }
    }

    private class NormalState extends State {

        public NormalState(String name) {
            super(name);
        }

        @Override
        public void onEnter(State fromState, Enum<?> event, Object data) {
            // Mirrors EditState: normal-mode views are restored only when leaving edit mode
            // through NORMAL_STATE_EVENT.
            if(fromState.isEqualState(EditState.class) && event == ChangeStateEvent.NORMAL_STATE_EVENT)
            {
                getView().setViewsInNormalState();
            }
        }
    }

    public enum ChangeStateEvent {
        EDIT_STATE_EVENT,
        NORMAL_STATE_EVENT,
    }

    public void doRenameDevice(final Device item, String newName) {
        // The view marks the item as renaming, and the outcome comes back as a RENAME_SUCCESS,
        // RENAME_FAIL or NETWORK_ERROR event carrying the device.
        getView().showStartRenaming(item);
        new RenameDeviceUsecase(item).execute(newName);
    }

    public void doRemoveDevice(final Device item) {
        // The result arrives as DELETE_SUCCESS, DELETE_FAIL or NETWORK_ERROR on the UI bus and
        // ends in showEndRemoving.
        getView().showStartRemoving(item);
        new RemoveDeviceUsecase().execute(item);
    }

    public void doConnectDevice(final Device item) {
        getView().showConnectingDevice(item);
        // No usecase event follows; the outcome is not handled by onUsecaseEvent.
        DeviceManager.getInstance().connectDevice(item);
    }

    @Override
    public void onDataUpdated(Device data) {
        // Connected updates are always shown. A disconnected update is shown only when
        // keep-connecting is off; with it on, the update is dropped and the row keeps its last
        // shown state.
        if (data.isConnected() || !mKeepConnecting) {
            getView().showDeviceStateChanged(data); // 刷新列表
        }
    }

    @Override
    public void onDataAdded(Device data) {
        LogUtil.d(TAG, "onDataAdded() called with: item = [" + data + "]");
    }

    @Override
    public void onDataRemoved(Device data) {
        LogUtil.d(TAG, "onDataRemoved() called with: item = [" + data + "]");
    }

    /**
     * Read only by onDataUpdated to decide whether disconnected updates reach the view.
     */
    private boolean mKeepConnecting;

    public boolean isKeepConnecting() {
        return mKeepConnecting;
    }

    public void setKeepConnecting(boolean isKeep) {
        mKeepConnecting = isKeep;
    }

    public void doDenyShareRequest(XLinkApiService.ShareRequest shareRequest) {
        // Only the invite code is sent; the outcome comes back as DENY_SUCCESS, DENY_FAIL or
        // NETWORK_ERROR.
        new DenyShareRequestUsecase().execute(shareRequest.invite_code);
    }

    public void doAcceptShareRequest(XLinkApiService.ShareRequest shareRequest) {
        // As with deny, only the invite code is sent, and the result arrives as an ACCEPT_* or
        // NETWORK_ERROR event.
        new AcceptShareRequestUsecase().execute(shareRequest.invite_code);
    }

    /**
     * Confirms a removal by reloading the subscribe list, retrying up to 5 times with a 1000 ms
     * delay. A MAC still listed (matched case-insensitively) reports an empty error. No match reports
     * success with no error.
     */
    public void doCheckDeviceRealDeleted(final Device data) {
        int userId = UserManager.getInstance().getUid();
        // The 0 is passed as it is to the subscribe-list request. retryWhen re-subscribes after an
        // error, so the handlers below see an error only after the retries run out.
        XLinkApiManager.getInstance().getApiService().requestSubscribeDeviceListObservable(userId, 0)
                .compose(RxUtil.<List<XLinkApiService.SubscribeDevice>>applySchedulers())
                .retryWhen(new RetryWithDelay(5, 1000))
                .subscribe(new XLinkApiSubscriber<List<XLinkApiService.SubscribeDevice>>() {
                    @Override
                    protected void onIOError(IOException exception) {
                        // IO failures go to the app-wide IO handler, and the view's removal state
                        // is left as it was.
                        AppUtils.resolveGlobalIOException(getView().getContext(), exception);
                    }

                    @Override
                    public void onApiError(XLinkErrorUtil.ErrorWrapper.Error error) {
                        getView().showEndRemoving(data, error);
                    }

                    @Override
                    public void onNext(List<XLinkApiService.SubscribeDevice> subscribeDeviceList) {
                        for(XLinkApiService.SubscribeDevice subscribeDevice: subscribeDeviceList) {
                            // Comparison ignores case, so the same MAC in upper and lower case
                            // counts as still subscribed. The first match ends the scan.
                            if(subscribeDevice.mac.equalsIgnoreCase(data.getXDevice().getMacAddress())) {
                                getView().showEndRemoving(data, new XLinkErrorUtil.ErrorWrapper.Error());
                                return;
                            }
                        }
                        // Reached when nothing matched, including an empty list, and reported as a
                        // successful removal.
                        getView().showEndRemoving(data, null);
                    }
                });
    }

    public void disconnectBLE(Device data) {
        // The stored XDevice MAC is converted by ConversionUtil before being handed to BLEAgent.
        BLEAgent.getInstance().disconnect(ConversionUtil.convertToBleMac(data.getXDevice().getMacAddress()));
    }

    public void startScanAndConnectDevice() {
        // Cancelling any queued round and any running scan first keeps at most one MSG_SCAN_DEVICE
        // pending.
        stopScanDevice();

        BLEAgent.getInstance().startScan(SCAN_TIMEOUT);

        // With handleMessage calling back here, this makes a loop: one scan every 10 seconds until
        // stopScanDevice removes the message.
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_DEVICE, SCAN_INTERVAL);
    }

    public void stopScanDevice() {
        // Removing the message first ends the loop, so no new round starts after the scan stops.
        mHandler.removeMessages(MSG_SCAN_DEVICE);

        BLEAgent.getInstance().stopScan();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceStatusEvent(BLEDeviceStatusEvent event) {
        // The status runtime is copied only onto a device DeviceManager finds under this MAC;
        // unknown MACs are ignored, and this handler is not gated by mEnableEvent.
        String mac = event.getMacAddress();

        DeviceStatus deviceStatus = event.getStatus();

        Device device = DeviceManager.getInstance().getDevice(mac);
        if (device != null) {
            device.setRuntime(deviceStatus.getRuntimeTotal());
            getView().showDeviceStateChanged(device);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void scanDeviceEvent(BLEDeviceScanEvent event) {
        if(mEnableEvent) {
            // Only advertised names containing "BLE Device" are considered. The colon-stripped
            // address is matched, ignoring case, against each known device's MAC, and only the
            // first match is connected.
            if(event.getDevice().getName() != null && event.getDevice().getName().contains("BLE Device")) {
                String mac = event.getDevice().getAddress().replace(":" , "");

                List<Device> devicesList = DeviceManager.getInstance().getDevices();
                // Any exception from the lookup or the connect call is caught and printed, so one
                // bad entry stops the search for this scan result only.
                try {
                    for(int j= 0; j < devicesList.size(); j++) {
                        if(devicesList.get(j).getXDevice().getMacAddress().equalsIgnoreCase(mac)) {
                            BLEAgent.getInstance().connect(KaichiApplication.getAppContext(), mac, CONN_TIMEOUT);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void scanDeviceTimeoutEvent(BLEScanTimeoutEvent event) {
        if(mEnableEvent) {
            // Only devices whose product id matches one of the three cap ids are checked. Others
            // are skipped, so a list with no cap devices, or an empty list, counts as all online
            // and stops the scan loop.
            boolean isAllDeviceOnline = true;
            List<Device> deviceList = DeviceManager.getInstance().getDevices();
            for(int i = 0; i < deviceList.size(); i++) {
                Device device = deviceList.get(i);
                if(device.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_PRODUCT_ID) ||
                        device.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_PRO_PRODUCT_ID) ||
                        device.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {


                    if(!BLEAgent.getInstance().isConnect(device.getXDevice().getMacAddress())) {
                        isAllDeviceOnline = false;
                        break;
                    }
                }
            }

            if(isAllDeviceOnline) {
                stopScanDevice();
                mIsAllDeviceOnline = true;
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void capOnlineStateChanged(BLEDeviceOnlineStateEvent event) {
        Device device = DeviceManager.getInstance().getDevice(event.getMac());
        if (device != null) {
            BLEDeviceOnlineStateEvent.OnlineState onlineState = event.getOnlineState();
            // CONNECT_SUCCESS changes nothing; a device is marked online only after
            // SERVICE_DISCOVERED or ALREADY_CONNECTED.
            if(onlineState == BLEDeviceOnlineStateEvent.OnlineState.CONNECT_SUCCESS) {

            } else if(onlineState == BLEDeviceOnlineStateEvent.OnlineState.SERVICE_DISCOVERED ||
                    onlineState == BLEDeviceOnlineStateEvent.OnlineState.ALREADY_CONNECTED) {
                device.setState(Device.State.ONLINE);
                device.setConnected(true);
                getView().setCapDeviceState(device);

                if(mEnableEvent) {
                    // Same all-online check as the scan-timeout handler, run after each successful
                    // connection so the loop can stop before the next timeout.
                    boolean isAllDeviceOnline = true;
                    List<Device> deviceList = DeviceManager.getInstance().getDevices();
                    for(int i = 0; i < deviceList.size(); i++) {
                        Device d = deviceList.get(i);
                        if(d.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_PRODUCT_ID) ||
                                d.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_PRO_PRODUCT_ID) ||
                                d.getXDevice().getProductId().equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {


                            if(!BLEAgent.getInstance().isConnect(d.getXDevice().getMacAddress())) {
                                isAllDeviceOnline = false;
                                break;
                            }
                        }
                    }

                    if(isAllDeviceOnline) {
                        stopScanDevice();
                        mIsAllDeviceOnline = true;
                    }
                }
            } else if(onlineState == BLEDeviceOnlineStateEvent.OnlineState.CONNECT_FAILED) {
                device.setState(Device.State.OFFLINE);
                device.setConnected(false);
                getView().setCapDeviceState(device);

                // Restarts the loop only if an all-online check had stopped it; otherwise the loop
                // is still running and will retry on its own.
                if(mIsAllDeviceOnline) {
                    mIsAllDeviceOnline = false;
                    startScanAndConnectDevice();
                }
            } else if(onlineState == BLEDeviceOnlineStateEvent.OnlineState.DISCONNECT ||
                    onlineState == BLEDeviceOnlineStateEvent.OnlineState.CLOSE) {
                // Unlike CONNECT_FAILED, a disconnect or close marks the device offline but does
                // not restart scanning or clear mIsAllDeviceOnline.
                device.setState(Device.State.OFFLINE);
                device.setConnected(false);
                getView().setCapDeviceState(device);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void bluetoothStateChanged(BluetoothStateEvent event) {
        if(mEnableEvent) {
            // STATE_ON starts a scan round and STATE_TURNING_OFF stops the loop; other Bluetooth
            // states are ignored.
            switch (event.getBluetoothState()) {
                case BluetoothAdapter.STATE_ON:
                    startScanAndConnectDevice();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    stopScanDevice();
                    break;
            }
        }
    }
}
