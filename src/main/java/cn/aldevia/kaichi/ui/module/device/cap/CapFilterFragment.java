/*
 * Shows a cap device's remaining filter life as a ring and a number, and lets the user reset it
 * over Bluetooth once life is low. The device arrives as a serialized argument, and its MAC
 * address filters BLE status events. updateUI clamps each reported filter life to 0..100 and picks
 * the label, the hint visibility and whether a tap may reset. Below 10, a purchase prompt is
 * offered once per device per band, tracked in two global maps that are cleared when life
 * recovers. Tapping the ring asks for confirmation, sends a reset packet and shows a loading
 * dialog until a ResetFilterMarginEvent arrives.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ble.BLEAgent;
import cn.aldevia.kaichi.bluetooth.BluetoothPackEncoder;
import cn.aldevia.kaichi.constant.Global;
import cn.aldevia.kaichi.eventbus.BLEDeviceStatusEvent;
import cn.aldevia.kaichi.eventbus.ResetFilterMarginEvent;
import cn.aldevia.kaichi.model.CapDevice;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.DeviceStatus;
import cn.aldevia.kaichi.ui.custom.CapFilterMarginView;
import cn.aldevia.kaichi.ui.custom.CustomConfirmDialog;
import cn.aldevia.kaichi.ui.custom.CustomLoadingDialog;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.custom.StoreChoseDialog;
import cn.aldevia.kaichi.util.BusProvider;

import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CapFilterFragment extends BaseFragment {
    /**
     * Device passed in through newInstance. It supplies the displayed name, the MAC key for the
     * global hint maps, and the cached filter life that updateUI reads.
     */
    private CapDevice mDevice;

    @BindView(R.id.cap_filter_margin_view)
    CapFilterMarginView mCapFilterMarginView;

    @BindView(R.id.cap_filter_margin)
    TextView mCapFilterMargin;

    @BindView(R.id.device_name_textview)
    TextView mDeviceName;

    @BindView(R.id.reset_filter_textview)
    TextView mResetFilterHint;

    @BindView(R.id.filter_margin_textview)
    TextView mFilterMarginText;

    /**
     * Gates resetFilter. updateUI sets it only when life is below 10, but it is also set whenever
     * the page becomes visible, so a tap can open the reset dialog before any status event has
     * arrived.
     */
    private boolean mCanResetFilter = false;

    /**
     * MAC of the device. It is compared case-insensitively with incoming status events and used as
     * the send target for the reset packet.
     */
    private String macAddress;

    private Unbinder unbinder;

    /**
     * The device is stored in the arguments bundle under EXTRA_DATA so it comes back with the
     * fragment. onCreate casts it to CapDevice, so the argument must really be a CapDevice.
     */
    public static CapFilterFragment newInstance(Device device) {
        CapFilterFragment fragment = new CapFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_DATA", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDevice = (CapDevice) getArguments().getSerializable("EXTRA_DATA");
            // macAddress is set only here, and both event handlers dereference it, so the fragment
            // is expected to be created through newInstance.
            macAddress = mDevice.getXDevice().getMacAddress();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            mCanResetFilter = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subscribes to both buses for the whole attached lifetime. onDetach undoes both so
        // neither bus keeps the fragment after it leaves its activity.
        BusProvider.getUIBusInstance().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.getUIBusInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cap_filter, container, false);
        ButterKnife.bind(this, view);
        setUpView(view);
        return view;
    }

    private void setUpView(View rootView) {
        // Keeps the Unbinder from this bind call; onDestroyView uses it to clear the view fields
        // and the ring's click listener.
        unbinder = ButterKnife.bind(this, rootView);
        // Name fallback: first the device name, then the custom name, then the name reported by
        // the inner device object. A null or empty value counts as missing at each step.
        String name = mDevice.getDevice().getName();
        if (TextUtils.isEmpty(name)) {
            name = mDevice.getDevice().getCustomName();
        }
        if (TextUtils.isEmpty(name)) {
            name = mDevice.getDevice().getXDevice().getDeviceName();
        }
        mDeviceName.setText(name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChange(BLEDeviceStatusEvent event) {
        // Events for other devices are ignored. Only the filter life is copied from the status,
        // and then the whole panel is redrawn.
        if (macAddress.equalsIgnoreCase(event.getMacAddress())) {
            DeviceStatus status = event.getStatus();
            // 更新控制面板数据
            mDevice.setFilterLife(status.getFilterLife());
            updateUI();
        }
    }

    private void updateUI() {
        int filterLife = mDevice.getFilterLife();
        // Clamps to 0..100 before choosing a band. For example, 120 shows as 100 with the normal
        // label, and -3 shows as 0 in the below-5 band.
        if (filterLife > 100) {
            filterLife = 100;
        }
        if (filterLife < 0) {
            filterLife = 0;
        }
        // Three bands: 5..9 shows the low label and the below-10 prompt, 0..4 shows the empty
        // label and the below-5 prompt, and 10..100 shows the normal label with reset disabled.
        // For example, 7 takes this branch and calls showLackFilterHint(false).
        if (filterLife < 10 && filterLife >= 5) {
            mResetFilterHint.setVisibility(View.VISIBLE);
            mCanResetFilter = true;

            mFilterMarginText.setText(getString(R.string.cap_filter_lack_text));

            showLackFilterHint(false);
        } else if (filterLife < 5) {
            mResetFilterHint.setVisibility(View.VISIBLE);
            mCanResetFilter = true;

            mFilterMarginText.setText(getString(R.string.cap_filter_null_text));

            showLackFilterHint(true);
        } else {
            mFilterMarginText.setText(getString(R.string.cap_filter_margin));
            mResetFilterHint.setVisibility(View.INVISIBLE);
            mCanResetFilter = false;
            // Back in the normal band, the per-device shown flags are cleared so each prompt can
            // appear again the next time life drops.
            Global.mHasShowHintBelow5Map.put(mDevice.getXDevice().getMacAddress(), false);
            Global.mHasShowHintBelow10Map.put(mDevice.getXDevice().getMacAddress(), false);
        }
        mCapFilterMarginView.setProgress(filterLife);
        String filterLifeString = String.valueOf(filterLife);
        mCapFilterMargin.setText(filterLifeString);
    }

    /**
     * Shows the purchase prompt at most once per device per band until updateUI clears the flags.
     * A missing map entry counts as not yet shown.
     */
    private void showLackFilterHint(boolean filterLessThen5) {
        boolean needToShowHint = false;
        if (filterLessThen5) {
            Boolean hasShowHint = Global.mHasShowHintBelow5Map.get(mDevice.getXDevice().getMacAddress());
            if (hasShowHint == null) {
                hasShowHint = false;
            }
            if (!hasShowHint) {
                needToShowHint = true;
            }
        } else {
            Boolean hasShowHint = Global.mHasShowHintBelow10Map.get(mDevice.getXDevice().getMacAddress());
            if (hasShowHint == null) {
                hasShowHint = false;
            }
            if (!hasShowHint) {
                needToShowHint = true;
            }
        }
        if (needToShowHint) {
            // The second argument is the buy label and the third the acknowledge label. The
            // listener's cancel callback is the path that opens the store picker, while confirm
            // only closes the dialog.
            CustomConfirmDialog.newInstance(getString(R.string.cap_filter_lack_hint), getString(R.string.cap_buy_now), getString(R.string.cap_i_know))
                    .setLeftBtnBackgroundToYellow()
                    .show(getActivity().getSupportFragmentManager())
                    .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                        @Override
                        public void onDialogCancel(DialogInterface dialog) {
                            super.onDialogCancel(dialog);
                            showStoreDialog();
                        }

                        @Override
                        public void onDialogConfirm(DialogInterface dialog) {
                            super.onDialogConfirm(dialog);
                        }
                    });
            // The flag is set as soon as the dialog is shown, whichever button the user then
            // picks, so this band's prompt is not offered again.
            if (filterLessThen5) {
                Global.mHasShowHintBelow5Map.put(mDevice.getXDevice().getMacAddress(), true);
            } else {
                Global.mHasShowHintBelow10Map.put(mDevice.getXDevice().getMacAddress(), true);
            }
        }
    }

    /**
     * Opens the store chooser on the activity returned by KaichiApplication.getCurrentActivity.
     * The chosen label is compared with the two store strings to pick the EXTRA_URL for
     * ShopActivity; any other label starts ShopActivity with no URL extra.
     */
    private void showStoreDialog() {
        StoreChoseDialog.newInstance(new StoreChoseDialog.SelectStoreListener() {
            @Override
            public void selectStore(String type) {
                Intent intent = new Intent(CapFilterFragment.this.getActivity(), ShopActivity.class);
                if (type.equals(getString(R.string.tmall_text))) {
                    intent.putExtra("EXTRA_URL", "https://shop-a.example/");
                } else if (type.equals(getString(R.string.jd_text))) {
                    intent.putExtra("EXTRA_URL", "https://shop-b.example");
                }
                startActivity(intent);
            }
        })
                .show(KaichiApplication.getCurrentActivity().getSupportFragmentManager());
    }

    @OnClick(R.id.cap_filter_margin_view)
    public void resetFilter() {
        // When mCanResetFilter is false, the tap does nothing.
        if (mCanResetFilter) {
            CustomConfirmDialog.newInstance(getString(R.string.cap_reset_filter_hint), getString(R.string.cap_conrifm), getString(R.string.cap_dialog_cancel))
                    .setLeftBtnBackgroundToYellow()
                    .show(getActivity().getSupportFragmentManager())
                    .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                        @Override
                        public void onDialogCancel(DialogInterface dialog) {
                            // As in the purchase prompt, the cancel callback carries the action.
                            // It sends the reset packet to this device and shows the loading
                            // dialog that resetFilterResult later dismisses.
                            super.onDialogCancel(dialog);
                            BLEAgent.getInstance().sendData(macAddress, BluetoothPackEncoder.getInstance().resetFilterMargin());
                            showLoading();
                        }

                        @Override
                        public void onDialogConfirm(DialogInterface dialog) {
                            super.onDialogConfirm(dialog);
                        }
                    });
        }
    }

    /**
     * Created on first use and then reused, so every reset shows the same dialog instance.
     */
    CustomLoadingDialog mLoadingDialog;

    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomLoadingDialog.newInstance();
        }
        mLoadingDialog.show(getActivity().getSupportFragmentManager());
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Handles the reply to the reset packet. It closes the loading dialog, tells the user the
     * reset is done, and redraws the panel using the margin carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetFilterResult(ResetFilterMarginEvent event) {
        dismissLoading();
        CustomPromptDialog.newInstance("", getString(R.string.cap_reset_filter_complete_hint), getString(R.string.cap_i_know))
                .show(getActivity().getSupportFragmentManager());
        mDevice.setFilterLife(event.getFilterMargin());
        updateUI();
    }

}
