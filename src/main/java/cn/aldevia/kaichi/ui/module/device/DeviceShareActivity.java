/*
 * Lists the share requests of one device, taken from the launching intent under "EXTRA_DATA", and
 * opens DeviceShareTargetActivity so the device can be shared with another account. onCreate binds
 * the views and reads the device before setupViews, which uses both. The presenter drives the
 * screen through the DeviceShareView callbacks: loading start and finish, new items, errors, and
 * the end of ignore or cancel actions. A tapped item opens a bottom sheet, and the chosen action
 * goes back to the presenter. A scroll listener fades the add button out while the list scrolls
 * down and back in otherwise.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.api.service.XLinkApiService;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.mvp.presenter.DeviceShareViewPresenter;
import cn.aldevia.kaichi.mvp.view.DeviceShareView;
import cn.aldevia.kaichi.ui.adapter.DeviceShareRecyclerViewAdapter;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.BaseRecyclerViewAdapter;
import com.legendmohe.rappid.util.AnimationUtil;

import java.util.List;

public class DeviceShareActivity extends MvpBaseAppCompatActivity<DeviceShareViewPresenter> implements DeviceShareView,
        BaseRecyclerViewAdapter.OnItemClickedListener<XLinkApiService.ShareRequest> {

    @BindView(R.id.device_share_add_button)
    ImageView mAddShareDeviceButton;

    @BindView(R.id.device_share_recyclerview)
    RecyclerView mDeviceShareRecyclerview;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.device_share_name_textview)
    TextView mDeviceShareNameTextview;

    @BindView(R.id.device_share_imageview)
    ImageView mDeviceShareImageview;

    @BindView(R.id.device_share_empty_container)
    LinearLayout mDeviceShareEmptyContainer;

    @BindView(R.id.device_share_list_container)
    LinearLayout mDeviceShareListContainer;

    private DeviceShareRecyclerViewAdapter mAdapter;
    private String type;
    /**
     * Together with mShowingAddShareButton, stops a fade animation from restarting on every scroll
     * event; at most one of the two is true at a time.
     */
    private boolean mHiddingAddShareButton = false;
    private boolean mShowingAddShareButton = false;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_share);
        ButterKnife.bind(this);
        // Reading the extra below needs the intent, so a missing one fails at once with a clear
        // message.
        if (getIntent() == null) {
            throw new NullPointerException("device is not passed here");
        }
        mDevice = (Device) getIntent().getSerializableExtra("EXTRA_DATA");
        // The presenter needs the device before it sends any share request.
        mPresenter.setDevice(mDevice);
        // Runs after mDevice is set, because setupViews reads its name and product id.
        setupViews(null);
    }

    @Override
    protected DeviceShareViewPresenter createPresenterInstance() {
        return new DeviceShareViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Context context = getContext();

        // Passing this as the listener routes row taps to onItemClicked.
        mAdapter = new DeviceShareRecyclerViewAdapter(this, this);
        mDeviceShareRecyclerview.setLayoutManager(new LinearLayoutManager(context));
        mDeviceShareRecyclerview.setAdapter(mAdapter);
        mDeviceShareRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the content moves toward the end of the list; dy of 0 or less,
                // including the zero-offset calls after a layout pass, counts as a reason to show
                // the button.
                if (dy > 0) {
                    hideAddShareButton();
                } else {
                    showAddShareButton();
                }
            }
        });

        mDeviceShareNameTextview.setText(mDevice.getCustomName());
        // Only the two known product ids pick an image; any other product keeps the image set in
        // the layout.
        if (mDevice.getXDevice().getProductId().equals(Config.KA5_PRODUCT_ID)) {
            mDeviceShareImageview.setImageResource(R.mipmap.ic_share_device_device);
        } else if (mDevice.getXDevice().getProductId().equals(Config.AF100_PRODUCT_ID)) {
            mDeviceShareImageview.setImageResource(R.mipmap.device_af100_pic);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @OnClick(R.id.device_share_add_button)
    public void onShareAddButtonClick() {
        // Same key that DeviceShareTargetActivity reads the device from.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_DATA", mDevice);
        startActivity(DeviceShareTargetActivity.class, bundle);
    }

    private void showCancelShareBottomSheet(final XLinkApiService.ShareRequest item) {
        BottomSheetFragment.newMenuInstance(R.menu.device_share_sheet_cancel)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int which) {
                        // Only the cancel entry reaches the presenter; any other menu id does
                        // nothing.
                        switch (which) {
                            case R.id.device_share_cancel:
                                mPresenter.doCancelShareItem(item);
                                break;
                        }
                    }

                    @Override
                    public int colorIntForItem(int which) {
                        // Every entry gets the same default text color.
                        return ContextCompat.getColor(DeviceShareActivity.this, R.color.karcher_text_default);
                    }
                })
                .show(getSupportFragmentManager());
    }

    private void showIgnoreShareBottomSheet(final XLinkApiService.ShareRequest item) {
        BottomSheetFragment.newMenuInstance(R.menu.device_share_sheet_ignore)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int which) {
                        switch (which) {
                            case R.id.device_share_ignore:
                                // The item captured when the sheet was opened is the one ignored,
                                // whatever the list holds by the time the user chooses.
                                mPresenter.doIgnoreShareItem(item);
                                break;
                        }
                    }

                    @Override
                    public int colorIntForItem(int which) {
                        return ContextCompat.getColor(DeviceShareActivity.this, R.color.karcher_text_default);
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * Trace: three scroll events with dy > 0 start the fade-out only on the first, since
     * mHiddingAddShareButton is then true; the next event with dy < 0 clears that flag and fades
     * the button in once.
     */
    public void hideAddShareButton() {
        mShowingAddShareButton = false;
        if (!mHiddingAddShareButton) {
            mHiddingAddShareButton = true;
            AnimationUtil.applyGoneWithAlphaAnimation(mAddShareDeviceButton);
        }
    }

    /**
     * Because mShowingAddShareButton starts false, the first call runs the fade-in even if the
     * button is already visible.
     */
    public void showAddShareButton() {
        mHiddingAddShareButton = false;
        if (!mShowingAddShareButton) {
            mShowingAddShareButton = true;
            AnimationUtil.applyVisibleWithAlphaAnimation(mAddShareDeviceButton);
        }
    }

    @Override
    public void showNewShareTarget(List<XLinkApiService.ShareRequest> dummyItems) {
        // The empty or list container is not switched here; that happens when
        // showFinishLoadingShareRequest runs syncDeviceListState.
        mAdapter.addItems(dummyItems);
    }

    @Override
    public void showNewShareTargetError(String desc, int code) {
        // Fallback text joins the description and the code, for example desc "timeout" with code
        // 42 shows "timeout 42"; the three codes below replace it with a localized string.
        String tips = desc + " " + code;
        switch (code) {
            case 4041011:
                tips =  getString(R.string.register_user_not_exist_hint);
                break;
            case 5031001:
                tips = getString(R.string.server_error);
                break;
            case 1001001:
                tips = getString(R.string.network_io_error);
                break;
        }
        showPromptDialog(tips);
    }

    @Override
    public void showStartLoadingShareRequest() {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showFinishLoadingShareRequest() {
        dismissLoadingDialog();
        // Loading may have left the adapter empty or filled, so the visible container is chosen
        // again.
        syncDeviceListState();
    }

    /**
     * Decides by the adapter's item count: zero shows the empty container, anything else shows the
     * list. INVISIBLE rather than GONE keeps both containers taking up layout space.
     */
    private void syncDeviceListState() {
        if (mAdapter.getBaseItemCount() == 0) {
            mDeviceShareEmptyContainer.setVisibility(View.VISIBLE);
            mDeviceShareListContainer.setVisibility(View.INVISIBLE);
        } else {
            mDeviceShareEmptyContainer.setVisibility(View.INVISIBLE);
            mDeviceShareListContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFinishIgnoringShareRequest(String code) {
        dismissLoadingDialog();
        // The item is removed before the sync, so ignoring the last entry switches to the empty
        // container.
        mAdapter.removeItemByInviteCode(code);
        syncDeviceListState();
    }

    @Override
    public void showFinishCancelingShareRequest(String code) {
        dismissLoadingDialog();
        // Only the adapter handles the code here; the empty or list visibility stays as it was.
        mAdapter.cancelItemByInviteCode(code);
    }

    @Override
    public void onItemClicked(XLinkApiService.ShareRequest item) {
        // A "pending" request opens the cancel sheet; "accept", "deny", "cancel" and "overtime"
        // open the ignore sheet; any other state does nothing.
        if (item.state.equals("accept")) {
            showIgnoreShareBottomSheet(item);
        } else if (item.state.equals("pending")) {
            showCancelShareBottomSheet(item);
        } else if (item.state.equals("deny")) {
            showIgnoreShareBottomSheet(item);
        }else if (item.state.equals("cancel")) {
            showIgnoreShareBottomSheet(item);
        }else if (item.state.equals("overtime")) {
            showIgnoreShareBottomSheet(item);
        }
    }
}
