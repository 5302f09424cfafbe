/*
 * Shows the user's devices as a sorted RecyclerView list and acts as the view for
 * DeviceListViewPresenter. The presenter calls the show* methods to report list loads, removals,
 * renames, connection and share results, and the fragment answers row clicks from its adapter.
 * Between onStart and onStop it listens to DeviceManager, ShareEventNotifyManager, the UI event
 * bus and Bluetooth state broadcasts. Refresh requests go through a main-thread Handler so that
 * bursts collapse into one presenter call. States reported for cap devices over BLE are cached by
 * MAC address and applied again each time a fresh list is sorted.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.api.XLinkErrorUtil;
import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.common.notify.EventNotifyHelper;
import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.manager.ShareEventNotifyManager;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.presenter.DeviceListViewPresenter;
import cn.aldevia.kaichi.mvp.view.DeviceListView;
import cn.aldevia.kaichi.ui.adapter.DeviceListRecyclerViewAdapter;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;
import cn.aldevia.kaichi.ui.custom.CustomInputDialog;
import cn.aldevia.kaichi.ui.custom.DeviceTypeChoseDialog;
import cn.aldevia.kaichi.ui.module.device.cap.CapInfoActivity;
import cn.aldevia.kaichi.util.AppUtils;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.model.DataObserver;
import com.legendmohe.rappid.mvp.MvpBaseFragment;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.UIUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListFragment extends MvpBaseFragment<DeviceListViewPresenter> implements DeviceListView, DeviceListRecyclerViewAdapter.OnItemClickedListener {

    private static final String TAG = "DeviceListFragment";

    @BindView(R.id.device_recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.device_empty_list_containner)
    RelativeLayout mEmptyListContainner;

    @BindView(R.id.device_loading_progressBar)
    ProgressBar mLoadingProgressBar;

    private Unbinder unbinder;
    /**
     * Device the user opened whose type is not yet known; cleared on timeout, when its loading
     * dialog is dismissed, when it disappears from the list, or when it turns out to be an
     * AirFilterDevice.
     */
    private Device mIsInitingDevice;
    private MenuItem mMenu;
    private DeviceListRecyclerViewAdapter mAdapter;
    /**
     * True from showConnectingDevice until the next showDeviceStateChanged or until the connecting
     * dialog closes.
     */
    private boolean mAttemptConnecting;

    private static final int MSG_TRIGGER_REFRESH = 101;
    private static final int MSG_INIT_TIMEOUT = 102;

    private boolean isRegister = false;
    public static final int OPEN_BLUETOOTH = 1;
    public static final int CODE_ASK_PERMISSION_REQUEST = 2;
    /**
     * Cached device state per cap MAC address. sortDeviceList copies these states onto every list
     * it sorts, so a list freshly read from DeviceManager still shows what BLE last reported.
     */
    private List<Device> mStateChangeCapDeviceList = new ArrayList<>();
    /**
     * The list most recently sorted and passed to the adapter; setCapDeviceState relies on its
     * order matching the adapter rows.
     */
    private List<Device> mDeviceList;


    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    /**
     * Runs on the main looper, so handlers may touch views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TRIGGER_REFRESH) {
                // Dropping any queued refresh collapses several delayed requests into a single
                // presenter call.
                mHandler.removeMessages(MSG_TRIGGER_REFRESH);
                if (!isDetached()) {
                    // A null progress bar means the views have been unbound; a refresh is also
                    // skipped while rows are in edit state, so edits are not overwritten.
                    if (!mAdapter.isInAllEditableState() && mLoadingProgressBar != null)
                        mPresenter.doRefreshDeviceList();
                }

            }else if(msg.what == MSG_INIT_TIMEOUT){
                mIsInitingDevice = null;
                getBaseActivity().dismissLoadingDialog();
            }

        }
    };

    public static DeviceListFragment newInstance() {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DeviceListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Bluetooth setup runs only if DeviceManager holds a BLE device at this moment, and the result
     * is stored so that showDeviceListResult can retry once devices arrive. If the BLE permission
     * check passes, Bluetooth is turned on with request code OPEN_BLUETOOTH when it is off;
     * otherwise scanning and connecting start right away.
     */
    public void initBluetooth() {

        mLastCheckHasBlueTooth = DeviceManager.getInstance().hasBLEDevice();
        if (mLastCheckHasBlueTooth) {
            registerBleReceiver();

            if (AppUtils.checkBlePermission(getActivity(), CODE_ASK_PERMISSION_REQUEST)) {
                if (!BLEAgent.getInstance().isBluetoothEnable()) {
                    BLEAgent.getInstance().enableBluetooth(getActivity(), OPEN_BLUETOOTH);
                } else {
                    if (AppUtils.checkBlePermission(getActivity(), CODE_ASK_PERMISSION_REQUEST)) {
                        mPresenter.startScanAndConnectDevice();
                    }
                }
            }
        }
    }

    public void startScanAndConnectDevice(){
        mPresenter.startScanAndConnectDevice();
    }

    private void registerBleReceiver() {
        // isRegister stops the receiver from being registered twice and tells onStop whether there
        // is anything to unregister.
        if (!isRegister) {

            IntentFilter connectedFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateChangeReceiver, connectedFilter);
            isRegister = true;
        }
    }

    private void checkBlueEnable() {
        if (!BLEAgent.getInstance().isBluetoothEnable()) {
            getBaseActivity().showPromptDialog(getString(R.string.disable_ble_tips));
        }
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only STATE_OFF has an effect: the user is warned that Bluetooth is off. The other
            // states are ignored.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            checkBlueEnable();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                    }
                    break;
            }
        }
    };



    /**
     * Stops scanning and forgets all cached cap states, so later sorts use the states from
     * DeviceManager again.
     */
    public void disableBluetooth() {
        try {
            mPresenter.stopScanDevice();
            mStateChangeCapDeviceList.clear();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected DeviceListViewPresenter createPresenterInstance() {
        return new DeviceListViewPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        setupViews(view);
        // A delayed refresh is queued as soon as the view exists, besides the direct refresh made
        // in onStart.
        mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_REFRESH, 500);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is filled at once from DeviceManager's cached devices while the presenter's
        // refresh is in progress; showDeviceListResult later replaces these rows.
        mAdapter.clearItems();
        mPresenter.doRefreshDeviceList();
        List<Device> data = DeviceManager.getInstance().getDevices();
        if (data != null) {
            List<Device> sortData = sortDeviceList(data);
            mAdapter.addItems(sortData);
        }
        initBluetooth();
        // Each registration here is undone in onStop, so callbacks only reach this fragment while
        // it is started.
        BusProvider.getUIBusInstance().register(this);
        DeviceManager.getInstance().registerDataObserver(mDeviceDataObserver);
        ShareEventNotifyManager.getInstance().register(mShareDataObserver);
    }

    @Override
    public void onStop() {
        BusProvider.getUIBusInstance().unregister(this);
        DeviceManager.getInstance().unregisterDataObserver(mDeviceDataObserver);
        ShareEventNotifyManager.getInstance().unregister(mShareDataObserver);
        // Scanning and queued refreshes are also stopped, so nothing runs for this fragment while
        // it is stopped.
        mPresenter.stopScanDevice();
        mHandler.removeMessages(MSG_TRIGGER_REFRESH);
        if (isRegister) {
            isRegister = false;
            getActivity().unregisterReceiver(stateChangeReceiver);
        }
        super.onStop();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.device_list, menu);
        // The edit item is visible only when the adapter already holds at least one device; if the
        // adapter does not exist yet, it stays hidden.
        mMenu = AppUtils.applyMenuCustomView(this, menu.findItem(R.id.action_edit));
        if(mAdapter != null) {
            if (mAdapter.getBaseItemCount() > 0) {
                if (mMenu != null) {
                    mMenu.setVisible(true);
                }
            } else {
                if (mMenu != null) {
                    mMenu.setVisible(false);
                }
            }
        }else {
            if (mMenu != null) {
                mMenu.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                // The presenter decides the next state and calls back setViewsInEditState or
                // setViewsInNormalState.
                mPresenter.switchState();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setupViews(View v) {
        // Must run before any view field is used; the returned unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        Context context = getContext();

        mAdapter = new DeviceListRecyclerViewAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 16 dp gap below every row.
                outRect.bottom = UIUtil.dpToPx(getContext(), 16);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // A change duration of 0 makes notifyItemChanged and state updates show at once, without
        // animation.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind() nulls the bound views; handlers check mLoadingProgressBar for null to detect
        // this.
        unbinder.unbind();
    }

    @Override
    public void setViewsInEditState() {
        mAdapter.setAllItemsStateToEdit();
        if (mMenu != null) {
            // The "done" title also marks edit mode for showDeviceStateChanged, which compares the
            // menu title against this string.
            mMenu.setTitle(getString(R.string.menu_done));
        }
    }

    @Override
    public void setViewsInNormalState() {
        mAdapter.setAllItemsStateToNormal();
        if (mMenu != null) {
            mMenu.setTitle(getString(R.string.menu_edit));
        }
    }

    /**
     * Sorts the given list in place and returns the same list. Online devices come first, then
     * devices of the same state are ordered by productRank. For example, two online devices, one
     * KA5 (rank 0) and one cap (rank 2), compare as 0 - 2 = -2, so the KA5 comes first. An online
     * device against an offline one gives 0 - 1 = -1. After sorting, every device whose MAC
     * matches a cached cap entry, ignoring case, takes that cached state.
     */
    private List<Device> sortDeviceList(List<Device> devices) {
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device o1, Device o2) {
                Device dev1 = o1;
                Device dev2 = o2;
                // Null devices sort after the others; pairs matching no rule compare equal.
                if (dev1 == null || dev2 == null) {
                    return (dev1 == null ? 1 : 0) - (dev2 == null ? 1 : 0);
                }

                int state1 = dev1.getState() == Device.State.ONLINE ? 0 : 1;
                int state2 = dev2.getState() == Device.State.ONLINE ? 0 : 1;
                if (state1 != state2) {
                    return state1 - state2;
                }
                // Two devices that are both not ONLINE but have different states fall through to 0
                // and keep no fixed order between them.
                if (dev1.getState() == dev2.getState()) {
                    return productRank(dev1) - productRank(dev2);
                }
                return 0;
            }
        });

        //update cap state
        for (int i = 0; i < devices.size() && mStateChangeCapDeviceList != null; i++) {
            for (int j = 0; j < mStateChangeCapDeviceList.size(); j++) {
                Device stateChangeCapDevice = mStateChangeCapDeviceList.get(j);
                if (stateChangeCapDevice != null && devices.get(i).getXDevice().getMacAddress()
                        .equalsIgnoreCase(stateChangeCapDevice.getXDevice().getMacAddress())) {
                    devices.get(i).setState(stateChangeCapDevice.getState());
                    break;
                }
            }
        }
        mDeviceList = devices;
        return devices;
    }

    /**
     * KA5 products rank 0, cap and cap-pro products rank 2, and all other products rank 1, so caps
     * come last within a state group.
     */
    private static int productRank(Device device) {
        String productId = device.getXDevice().getProductId();
        if (Config.KA5_PRODUCT_ID.equals(productId)) {
            return 0;
        }
        if (Config.CAP_PRODUCT_ID.equals(productId) || Config.CAP_PRO_PRODUCT_ID.equals(productId)) {
            return 2;
        }
        return 1;
    }

    /**
     * Does nothing while the adapter has rows. When it is empty, it shows the empty container,
     * hides the list and edit menu, and makes the same switchState() call as the edit menu item.
     */
    public void showEmptyView(){
        if (mAdapter.getBaseItemCount() == 0) {
            mEmptyListContainner.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mPresenter.switchState();
            if (mMenu != null) {
                mMenu.setEnabled(false);
                mMenu.setVisible(false);
            }
        }
    }

    @Override
    public void showDeviceListResult(List<Device> data) {
        mAdapter.clearItems();
        if (data != null) {
            mAdapter.addItems(sortDeviceList(data));
        }
        if (mAdapter.getBaseItemCount() == 0) {
            mEmptyListContainner.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            if (mMenu != null) {
                mMenu.setEnabled(false);
                mMenu.setVisible(false);
            }
        } else {
            mEmptyListContainner.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mMenu != null) {
                mMenu.setEnabled(true);
                mMenu.setVisible(true);
            }
        }
        mAdapter.showFooter();
        mLoadingProgressBar.setVisibility(View.INVISIBLE);
        mAdapter.notifyDataSetChanged();

        // If the device waiting for its type is no longer in the list, the wait ends here.
        if(mIsInitingDevice != null && !mAdapter.containsItem(mIsInitingDevice)){
            mIsInitingDevice = null;
            getBaseActivity().dismissLoadingDialog();
        }

        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i).getState() == Device.State.OFFLINE) {
                break;
            }
        }

        // If no BLE device existed at the last check, Bluetooth setup is retried, because the new
        // list may contain one.
        if (!mLastCheckHasBlueTooth) {
            initBluetooth();
            Log.e("initBluetooth", "--> showDeviceListResult");
        }
    }

    @Override
    public void showDeviceListResultError(XLinkErrorUtil.ErrorWrapper.Error error) {
        getBaseActivity().showPromptDialog(error.msg);
        // A null list puts the fragment into its empty state after the error prompt.
        showDeviceListResult(null);
    }

    private boolean mShouldShowLoading = true;
    private boolean mLastCheckHasBlueTooth;

    @Override
    public void showStartLoadingDeviceList() {
        // mShouldShowLoading makes the spinner a one-time display: only the first load that starts
        // with an empty list shows it.
        if (mAdapter.getBaseItemCount() == 0 && mShouldShowLoading && mLoadingProgressBar != null) {
            mShouldShowLoading = false;
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            mEmptyListContainner.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mAdapter.hideFooter();
        }
    }

    @Override
    public void showStartRemoving(Device item) {
        getBaseActivity().showLoadingDialog(getString(R.string.device_removing));
    }

    @Override
    public void showStartRenaming(Device item) {
        getBaseActivity().showLoadingDialog(getString(R.string.device_renaming));
    }

    @Override
    public void showEndRemoving(Device data, XLinkErrorUtil.ErrorWrapper.Error error) {
        if (error != null) {
            // For error code 4001034 no failure is reported; the presenter instead checks whether
            // the device was deleted anyway, and the loading dialog stays open.
            if (error.code == 4001034) {
                mPresenter.doCheckDeviceRealDeleted(data);
            } else {
                getBaseActivity().dismissLoadingDialog();
                getBaseActivity().showPromptDialog(getString(R.string.device_remove_fail));
            }
        } else {
            // Removing any of the three cap product types also disconnects BLE and drops the
            // device's cached state. The loop stops at the first MAC match, ignoring case.
            if(data.getProductID().equals(Config.CAP_PRO_PRODUCT_ID)
                    || data.getProductID().equals(Config.CAP_PRODUCT_ID)
                    || data.getProductID().equals(Config.CAP_HOME_PRODUCT_ID)){
                mPresenter.disconnectBLE(data);

                for(int i = 0;i < mStateChangeCapDeviceList.size();i++){
                    if(data.getXDevice().getMacAddress().equalsIgnoreCase(mStateChangeCapDeviceList.get(i).getXDevice().getMacAddress())){
                        mStateChangeCapDeviceList.remove(i);
                        break;
                    }
                }
            }

            getBaseActivity().dismissLoadingDialog();
            mAdapter.removeItem(data);
            // If that was the last row, the empty state is shown.
            showEmptyView();
        }
    }

    @Override
    public void showEndRenaming(Device data, boolean success) {
        getBaseActivity().dismissLoadingDialog();
        if (!success) {
            getBaseActivity().showPromptDialog(getString(R.string.device_rename_fail));
        }
    }

    @Override
    public void showDeviceStateChanged(Device device) {
        // The changed device is replaced in place first. Outside edit mode, the whole list is then
        // rebuilt and sorted again from DeviceManager, so the device's position follows its new
        // state. If the menu or its title is null, no rebuild happens.
        mAdapter.replaceItem(device);

        if(mMenu != null && mMenu.getTitle() != null
                && ! mMenu.getTitle().toString().equals(getString(R.string.menu_done))){
            mAdapter.clearItems();
            List<Device> data = DeviceManager.getInstance().getDevices();
            if (data != null) {
                List<Device> sortData = sortDeviceList(data);
                mAdapter.addItems(sortData);
            }
        }

        // Finishes a connection attempt started by showConnectingDevice: a connected device is
        // opened as if its row was tapped, and any other result shows an error.
        if(mAttemptConnecting) {
            getBaseActivity().dismissLoadingDialog();
            if(device.isConnected()){
                onItemClicked(device);
            }else{
                getBaseActivity().showPromptDialog(getString(R.string.connect_device_error));
            }
            mAttemptConnecting = false;
        }
    }

    @Override
    public void showConnectingDevice(Device item) {
        // Keep-connecting and mAttemptConnecting stay set only while the connecting dialog is
        // open; dismissing it clears both.
        mPresenter.setKeepConnecting(true);
        mAttemptConnecting = true;
        getBaseActivity().showLoadingDialog(getString(R.string.connecting_device)).setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialog) {
                mPresenter.setKeepConnecting(false);
                mAttemptConnecting = false;
            }
        });
    }

    @Override
    public void showStartLoadingShareDevice() {
    }

    @Override
    public void showPendingShareDeviceList(List<XLinkApiService.ShareRequest> shareRequests) {
        if (!CommonUtil.isEmpty(shareRequests)) {
            // Each pending request is queued as a DeviceShareNotify with type 0.
            for (XLinkApiService.ShareRequest share : shareRequests) {
                EventNotifyHelper.DeviceShareNotify notify = new EventNotifyHelper.DeviceShareNotify();
                notify.device_id = share.device_id;
                notify.invite_code = share.invite_code;
                notify.type = 0;
                ShareEventNotifyManager.getInstance().addShareRequest(notify);
            }
        }
    }

    @Override
    public void showDenyShareResult(boolean success) {

    }

    @Override
    public void showAcceptShareResult(boolean success) {

    }

    @Override
    public void onItemClicked(Device item) {
        LogUtil.d(TAG, "onItemClicked() called with: item = [" + item.getXDevice() + "]");
        // Picks a screen by device type. An AirFilterDevice opens DeviceInfoActivity, the three
        // cap product IDs open CapInfoActivity with the device and its XDevice, and any other
        // device shows a loading dialog. That dialog waits up to 60 s for mDeviceDataObserver to
        // report the device as an AirFilterDevice.
        if (item instanceof AirFilterDevice) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_DATA", item);
            startActivity(DeviceInfoActivity.class, bundle);
        } else if (item.getXDevice().getProductId().equals(Config.CAP_PRODUCT_ID)
                || item.getXDevice().getProductId().equals(Config.CAP_PRO_PRODUCT_ID)
                || item.getXDevice().getProductId().equals(Config.CAP_HOME_PRODUCT_ID)) {
            Intent intent = new Intent(getActivity(), CapInfoActivity.class);
            intent.putExtra("EXTRA_DATA", item);
            intent.putExtra("EXTRA_DEVICE", item.getXDevice());
            startActivity(intent);
        } else {
            mIsInitingDevice = item;
            getBaseActivity().showLoadingDialog(getString(R.string.prompt_unknown_device)).setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog) {
                    mIsInitingDevice = null;
                    // Dismissing the dialog cancels the timeout so it cannot later close an
                    // unrelated dialog.
                    mHandler.removeMessages(MSG_INIT_TIMEOUT);
                }
            });
            mHandler.sendEmptyMessageDelayed(MSG_INIT_TIMEOUT, 60000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRenameClicked(final Device item) {
        final BaseDialogFragment baseDialogFragment = CustomInputDialog.newInstance(
                getString(R.string.device_rename),
                null,
                getString(R.string.dialog_confirm),
                item.getCustomName());
        baseDialogFragment.setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
            @Override
            public void onDialogConfirm(DialogInterface dialog) {
                LogUtil.d(TAG, "onRenameClicked: " + item);
                // The trimmed name must be 2 to 20 characters, both included. For example, "  ab "
                // becomes "ab" (length 2) and is sent to the presenter, while a 21-character name
                // shows the length error.
                String newName = ((CustomInputDialog) baseDialogFragment).getInputString().trim();
                if (newName.length() >= 2 && newName.length() <= 20) {
                    if (TextUtils.isEmpty(newName)) {
                        newName = AppUtils.genDeviceDefaultName(getContext());
                    }
                    mPresenter.doRenameDevice(item, newName);
                } else {
                    getBaseActivity().showPromptDialog(getString(R.string.error_device_name_invaild_length));
                }
            }
        });
        baseDialogFragment.show(getFragmentManager());
    }

    @Override
    public void onRemoveClicked(final Device item) {
        // The label falls back from the custom name to the device name, then to a type label for
        // cap products, and otherwise to "".
        String deviceName = item.getCustomName();
        if (TextUtils.isEmpty(deviceName))
            deviceName = item.getName();
        if (TextUtils.isEmpty(deviceName)) {
            if (item.getXDevice().getProductId().equals(Config.CAP_PRODUCT_ID)
                    || item.getXDevice().getProductId().equals(Config.CAP_PRO_PRODUCT_ID)) {
                deviceName = getString(R.string.cap_device_type);
            } else if(item.getXDevice().getProductId().equals(Config.CAP_HOME_PRODUCT_ID)){
                deviceName = getString(R.string.cap_home_device_type);
            }else {
                deviceName = "";
            }
        }


        CustomConfirmDialog
                .newInstance(getString(R.string.device_remove) + " " + deviceName)
                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only button value 1 starts the removal; every other value closes without
                        // action.
                        switch (which) {
                            case 1:
                                LogUtil.d(TAG, "onRemoveClicked: " + item);
                                mPresenter.doRemoveDevice(item);
                                break;
                            default:
                                break;
                        }
                    }
                }).show(getFragmentManager());
    }

    @Override
    public void onAddDeviceClicked() {
        // The dialog is shown on the application's current activity rather than this fragment's
        // own fragment manager.
        DeviceTypeChoseDialog.newInstance().show(
                KaichiApplication.getCurrentActivity().getSupportFragmentManager()
        );
    }

    @OnClick(R.id.add_device_button)
    public void onAddDeviceButtonClick() {
        onAddDeviceClicked();
    }


    private DataObserver<Device> mDeviceDataObserver = new DataObserver<Device>() {
        @Override
        public void onDataUpdated(Device item) {
            // Only rows present in the adapter are redrawn, and none while in edit mode; in edit
            // mode the waiting-device check below is skipped as well.
            int idx = mAdapter.internalIndexOf(item);
            if (idx != -1 && !mAdapter.isInAllEditableState()) {
                mAdapter.notifyItemChanged(idx);

                // An update that shows the waiting device to be an AirFilterDevice ends the wait
                // and opens its details screen, just like onItemClicked does.
                if(mIsInitingDevice != null
                        && item instanceof AirFilterDevice
                        && mIsInitingDevice.equals(item)){
                    mIsInitingDevice = null;
                    getBaseActivity().dismissLoadingDialog();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_DATA", item);
                    startActivity(DeviceInfoActivity.class, bundle);
                }
            }
        }

        @Override
        public void onDataAdded(Device item) {
            // Additions are not inserted one by one. A refresh is scheduled after 200 ms, and the
            // handler merges several additions into one refresh.
            mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_REFRESH, 200);
        }

        @Override
        public void onDataRemoved(Device item) {
            mAdapter.removeItem(item);
            showEmptyView();
        }
    };

    private DataObserver<XLinkApiService.ShareRequest> mShareDataObserver = new DataObserver<XLinkApiService.ShareRequest>() {
        @Override
        public void onDataUpdated(XLinkApiService.ShareRequest item) {
            mPresenter.doRefreshDeviceList();
        }

        @Override
        public void onDataAdded(XLinkApiService.ShareRequest item) {

        }

        @Override
        public void onDataRemoved(XLinkApiService.ShareRequest item) {

        }
    };

    @Subscribe
    public void onDevicePropChangeNotify(EventNotifyHelper.DevicePropChangeNotify notify) {
        mHandler.sendEmptyMessageDelayed(MSG_TRIGGER_REFRESH, 200);
    }

    @Override
    public void setCapDeviceState(Device device) {
        // Does nothing for null or for devices DeviceManager does not hold. Otherwise the cap
        // state cache is updated or extended for this MAC, which is compared case-sensitively
        // here.
        if(device != null && DeviceManager.getInstance().contains(device)){
            boolean isDeviceInList = false;

            int i = 0;
            for(i = 0;i < mStateChangeCapDeviceList.size();i++){
                if(mStateChangeCapDeviceList.get(i).getXDevice().getMacAddress().equals(device.getXDevice().getMacAddress())){
                    isDeviceInList = true;
                    mStateChangeCapDeviceList.get(i).setState(device.getState());
                    break;
                }
            }

            if(!isDeviceInList){
                Device stateChangeCapDevice = new Device();
                stateChangeCapDevice.setXDevice(device.getXDevice());
                stateChangeCapDevice.setState(device.getState());

                mStateChangeCapDeviceList.add(stateChangeCapDevice);
            }

            if( mDeviceList != null){
                // The index found in mDeviceList is used on the adapter, so the two must be in the
                // same order; sortDeviceList records mDeviceList just before each addItems call.
                for(i = 0;i < mDeviceList.size();i++){
                    try {
                        if(mDeviceList.get(i).getXDevice().getMacAddress().equalsIgnoreCase(device.getXDevice().getMacAddress())){
                            mAdapter.getItem(i).setState(device.getState());
                            break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                mAdapter.notifyDataSetChanged();
            }else {
                return;
            }
        }
    }
}
