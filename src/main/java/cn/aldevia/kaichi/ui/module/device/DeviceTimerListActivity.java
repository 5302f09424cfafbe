/*
 * Shows one device's timers in a list, lets the user open, delete, enable or add timers, and
 * switches the list between a normal and an edit mode. The presenter does the work and calls back
 * the show* methods, which toggle the progress bar, the empty-list panel, the list and the fading
 * add button. syncItemEmptyState decides between list and empty panel from the adapter's item
 * count. onCreate must run setupViews before the adapter goes to TimerManager, because setupViews
 * creates mAdapter, and onDestroy unbinds that same adapter. A tap outside a swiped-open row
 * closes the row.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.manager.TimerManager;
import cn.aldevia.kaichi.model.Device;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.model.TimerFactory;
import cn.aldevia.kaichi.mvp.presenter.DeviceTimerListPresenter;
import cn.aldevia.kaichi.mvp.view.DeviceTimerListView;
import cn.aldevia.kaichi.ui.adapter.DeviceTimerListRecyclerViewAdapter;
import cn.aldevia.kaichi.util.AppUtils;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.SwipeViewBehavior;
import com.legendmohe.rappid.util.AnimationUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.UIUtil;

import java.util.Collection;

public class DeviceTimerListActivity extends MvpBaseAppCompatActivity<DeviceTimerListPresenter> implements DeviceTimerListView {
    private static final String TAG = "DeviceTimerListActivity";

    @BindView(R.id.timer_loading_progressBar)
    ProgressBar mTimerLoadingProgressBar;

    @BindView(R.id.timer_recyclerview)
    RecyclerView mTimerRecyclerview;

    @BindView(R.id.timer_empty_list_containner)
    RelativeLayout mTimerEmptyListContainner;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.add_timer_button)
    ImageView mAddTimerButton;

    /**
     * Null until onCreateOptionsMenu runs, so the methods that can run earlier check it before
     * enabling or disabling it.
     */
    private MenuItem mMenu;

    /**
     * True between the presenter's showEditState and showNormalState callbacks; it decides what
     * the menu item and the back key do and stops upward scrolling from reshowing the add button.
     */
    private boolean mInEditState = false;

    private DeviceTimerListRecyclerViewAdapter mAdapter;

    /**
     * Together these make hide and show idempotent: each fade starts only on a change of
     * direction, so a stream of scroll callbacks in one direction starts one animation. Both start
     * false, so the first show call animates.
     */
    private boolean mHiddingAddTimerButton = false;
    private boolean mShowingAddTimerButton = false;

    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_timer_list);
        setupViews(null);
        if(getIntent() == null)
            throw new NullPointerException("device is not passed here");

        // The cast assumes the caller put a Device under EXTRA_DATA; the presenter gets it before
        // the first refresh so the load targets this device.
        mDevice = (Device)getIntent().getSerializableExtra("EXTRA_DATA");
        // mAdapter exists only because setupViews ran above; onDestroy hands the same instance
        // back to unbindAdapter.
        TimerManager.getInstance().bindAdapter(mAdapter);
        mPresenter.setDevice(mDevice);
        mPresenter.refreshTimerList();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs each time the screen becomes visible, so the empty panel, list and add button match
        // the adapter's current count.
        syncItemEmptyState();
        showAddTimerButton();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_timer_list_menu, menu);
        mMenu = menu.findItem(R.id.action_timer_list_edit);
        // applyMenuCustomView returns the item used from here on, replacing the one found in the
        // menu.
        mMenu = AppUtils.applyMenuCustomView(this, mMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // One item toggles both ways; mInEditState is changed only later, when the presenter calls
        // showEditState or showNormalState.
        if (item.getItemId() == R.id.action_timer_list_edit) {
            if (mInEditState) handleBackToNormalState();
            else handleTurnIntoEditState();
            consumed = true;
        } else
            consumed = super.onOptionsItemSelected(item);
        return consumed;
    }

    @Override
    public void onBackPressed() {
        if(mInEditState) // 编辑状态返回时,直接回到普通状态
            handleBackToNormalState();
        else
            super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; when processTouchEvent consumes it, super never gets the
        // down, so that tap does not reach the list or its buttons.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(processTouchEvent(ev))
                return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the adapter reports a clamped row and the down lands outside every
     * visible clamped row's touchable view; then all visible clamped rows are set back to NORMAL.
     * A down inside such a view returns false so the row's own control receives it.
     */
    private boolean processTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        if(mAdapter.inClampState()) {
            LinearLayoutManager llm = (LinearLayoutManager)mTimerRecyclerview.getLayoutManager();
            // Only visible positions are scanned; findViewHolderForAdapterPosition can return null
            // for a position with no laid-out holder, hence the null checks in both loops.
            int firstVisibleItemPos = llm.findFirstVisibleItemPosition();
            int lastVisibleItemPos = llm.findLastVisibleItemPosition();

            // check if tap is in a clambstate view's touchable view
            for(int i = firstVisibleItemPos; i <= lastVisibleItemPos; i++) {
                DeviceTimerListRecyclerViewAdapter.ViewHolder wvh = (DeviceTimerListRecyclerViewAdapter.ViewHolder)mTimerRecyclerview.findViewHolderForAdapterPosition(i);
                if(wvh != null && wvh.isViewClamped() &&     //  必须是先锁定的，才将事件传递下去。
                        UIUtil.isPointInsideView(ev.getX(), ev.getY(), wvh.getTouchableViewInClampState())) {
                    return consumed;
                }
            }

            // if false ,set all item's state to normal.
            for(int i = firstVisibleItemPos; i <= lastVisibleItemPos; i++) {
                DeviceTimerListRecyclerViewAdapter.ViewHolder wvh = (DeviceTimerListRecyclerViewAdapter.ViewHolder)mTimerRecyclerview.findViewHolderForAdapterPosition(i);
                if(wvh != null && wvh.isViewClamped()) {
                    wvh.setClampState(SwipeViewBehavior.ClampState.NORMAL);
                }
            }
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        TimerManager.getInstance().unbindAdapter(mAdapter);
        super.onDestroy();
    }

    @Override
    public void setupViews(View rootView) {
        // Binding comes first because every following line uses the bound views.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // mOnItemClickedListener is an instance-field initializer, so it already exists when this
        // runs during onCreate.
        mAdapter = new DeviceTimerListRecyclerViewAdapter(mOnItemClickedListener,getContext());
        mTimerRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mTimerRecyclerview.setAdapter(mAdapter);
        mTimerRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the add button; scrolling up or a layout pass with
                // dy of 0 shows it again, except in edit mode, where it stays hidden.
                if (dy > 0) hideAddTimerButton();
                else {
                    if (!mInEditState) showAddTimerButton();
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected DeviceTimerListPresenter createPresenterInstance() {
        return new DeviceTimerListPresenter(this);
    }

    private void handleTurnIntoEditState() {
        mPresenter.doTurnIntoEditState();
    }

    private void handleBackToNormalState() {
        mPresenter.doBackToNormalState();
    }

    @Override
    public void showStartLoadingTimer() {
        showLoadingDialog();
        // The full-screen progress bar replaces the list only when nothing is loaded yet;
        // refreshing a non-empty list keeps the rows visible under the loading dialog. Either way
        // the edit item is disabled while loading.
        if(mAdapter.getBaseItemCount() == 0) {
            mTimerLoadingProgressBar.setVisibility(View.VISIBLE);
            mTimerEmptyListContainner.setVisibility(View.INVISIBLE);
            mTimerRecyclerview.setVisibility(View.INVISIBLE);
            hideAddTimerButton();
        }
        if(mMenu != null) {
            mMenu.setEnabled(false);
        }
    }

    @Override
    public void showSuccessLoadingTimer(Collection<Timer> timerList) {
        dismissLoadingDialog();
        // Success and failure end the same way: visibility comes from the adapter's count, so with
        // zero timers the empty panel shows even after an error.
        syncItemEmptyState();
        showAddTimerButton();
        mTimerLoadingProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showErrorLoadingTimer(String error, int code) {
        dismissLoadingDialog();
        showShortToast(getString(R.string.connect_device_error));
        syncItemEmptyState();
        showAddTimerButton();
        mTimerLoadingProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showEditState() {
        mInEditState = true;
        mAdapter.showEditState();
        mMenu.setTitle(R.string.dialog_done);
        hideAddTimerButton();
    }

    @Override
    public void showNormalState() {
        mInEditState = false;
        mAdapter.showNormalState();
        mMenu.setTitle(R.string.menu_edit);
        showAddTimerButton();
    }

    @Override
    public void showStartDeletingTimer(Timer timer) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showFinishDeletingTimer(Timer timer) {
        dismissLoadingDialog();
        syncItemEmptyState();
        // syncItemEmptyState already leaves edit mode when the last timer is gone; with timers
        // left, the add button keeps whatever state it had.
        if(mAdapter.getBaseItemCount() == 0)
            showAddTimerButton();
    }

    @Override
    public void showErrorDeletingTimer(Timer timer) {
        showPromptDialog(getString(R.string.device_timer_delete_fail));
    }

    @Override
    public void showTimerConflict(Timer timer){
        showPromptDialog(getString(R.string.error_create_timer_conflict));
    }

    @Override
    public void showStartUpdatingTimer(Timer timer) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showSuccessUpdatingTimer(Timer timer) {
        dismissLoadingDialog();
    }

    @Override
    public void showFailUpdatingTimer(Timer timer) {
        // A failed enable toggle only marks that row disabled. The loading dialog from
        // showStartUpdatingTimer is dismissed here.
        dismissLoadingDialog();
        mAdapter.setTimerItemToDisable(timer);
    }

    private void syncItemEmptyState() {
        if(mAdapter.getBaseItemCount() == 0) {
            mTimerEmptyListContainner.setVisibility(View.VISIBLE);
            mTimerRecyclerview.setVisibility(View.INVISIBLE);
            if(mMenu != null) {
                mMenu.setEnabled(false);
            }
            // An empty list cannot stay in edit mode; showNormalState also retitles the menu and
            // brings the add button back.
            if(mInEditState) showNormalState();
        } else {
            mTimerEmptyListContainner.setVisibility(View.INVISIBLE);
            mTimerRecyclerview.setVisibility(View.VISIBLE);
            if(mMenu != null) {
                mMenu.setEnabled(true);
            }
        }
    }

    @OnClick(R.id.add_timer_button)
    public void onAddTimerClick() {
        // 限制最多6个定时器
        int maxSize = 6;
        // The limit counts every timer TimerManager holds, not the adapter's rows; at 6 or more,
        // the prompt shows and no editor opens, and at 5 a new timer can still be created.
        if (TimerManager.getInstance().getAllItems().size() >= maxSize) {
            showPromptDialog(getString(R.string.device_timer_list_hit_max));
        } else {
            // The new default timer goes to DeviceTimerInfoActivity with EXTRA_DATA_TIMER_CREATE
            // set to true; the row-click path below sends the same timer and device extras without
            // this flag.
            Timer item = TimerFactory.createDefaultTimer();
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_DATA_TIMER_CREATE", true);
            bundle.putSerializable("EXTRA_DATA_TIMER", item);
            bundle.putSerializable("EXTRA_DATA_DEVICE", mDevice);
            startActivity(DeviceTimerInfoActivity.class, bundle);
        }
    }

    public void hideAddTimerButton() {
        mShowingAddTimerButton = false;
        if(!mHiddingAddTimerButton) {
            mHiddingAddTimerButton = true;
            // The label is looked up by id on every call and fades together with the button.
            AnimationUtil.applyGoneWithAlphaAnimation(mAddTimerButton);
            AnimationUtil.applyGoneWithAlphaAnimation(findViewById(R.id.add_timer_textview));
        }
    }

    public void showAddTimerButton() {
        mHiddingAddTimerButton = false;
        if(!mShowingAddTimerButton) {
            mShowingAddTimerButton = true;
            AnimationUtil.applyVisibleWithAlphaAnimation(mAddTimerButton);
            AnimationUtil.applyVisibleWithAlphaAnimation(findViewById(R.id.add_timer_textview));
        }
    }

    /**
     * Row clicks open the detail screen for that timer; delete and enable-switch events go
     * straight to the presenter, whose callbacks then update the screen.
     */
    DeviceTimerListRecyclerViewAdapter.TimerOnItemClickedListener mOnItemClickedListener = new DeviceTimerListRecyclerViewAdapter.TimerOnItemClickedListener() {
        @Override
        public void onItemClicked(Timer item) {
            LogUtil.d(TAG, "onItemClicked() called with: item = [" + item + "]");
            // A click that delivers no timer is ignored.
            if(item != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_DATA_TIMER", item);
                bundle.putSerializable("EXTRA_DATA_DEVICE", mDevice);
                startActivity(DeviceTimerInfoActivity.class, bundle);
            }
        }

        @Override
        public void onDeleteClicked(Timer item) {
            mPresenter.doDeleteTimer(item);
        }

        @Override
        public void onEnableSwitchChecked(boolean checked, Timer item) {
            mPresenter.doEnableTimer(checked, item);
        }
    };
}
