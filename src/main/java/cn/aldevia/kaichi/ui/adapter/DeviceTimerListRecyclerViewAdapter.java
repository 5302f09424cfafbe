/*
 * Shows a device's timers as swipeable rows, each with an enable switch, two text lines and a
 * delete text tied to the swipe. The adapter owns one map from Timer to ClampState and shares it
 * with every holder. Adding and removing items keep its keys in step, each holder's swipe listener
 * writes the row's state into it, and binding reads that state back for recycled rows. A static
 * edit flag switches all rows between swipe mode and edit mode, which shows a delete button and
 * arrow. Methods using mRecyclerView need onAttachedToRecyclerView to have run first.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.Timer;
import cn.aldevia.kaichi.model.TimerPresenter;

import com.kyleduo.switchbutton.SwitchButton;
import com.legendmohe.rappid.ui.BaseRecyclerViewAdapter;
import com.legendmohe.rappid.ui.BaseViewHolder;
import com.legendmohe.rappid.ui.SwipeViewBehavior;
import com.legendmohe.rappid.ui.SwipeViewBehavior.ClampState;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class DeviceTimerListRecyclerViewAdapter extends BaseRecyclerViewAdapter<Timer, DeviceTimerListRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "DeviceTimerListAdapter";
    private RecyclerView mRecyclerView;

    public static class ViewHolder extends BaseViewHolder<Timer> {

        /**
         * Replaced on every bind by setupSwipeBehavior, and null until the first bind.
         */
        SwipeViewBehavior<View> mSwipeViewBehavior;
        /**
         * May be null; both handlers check it before calling.
         */
        TimerOnItemClickedListener mListener;

        @BindView(R.id.delete_textview)
        TextView mDeleteTextview;
        @BindView(R.id.delete_button_imagebutton)
        ImageButton mDeleteButtonImagebutton;
        @BindView(R.id.timer_enable_switch)
        SwitchButton mTimerEnableSwitch;
        @BindView(R.id.repeat_date_textView)
        TextView mRepeatDateTextView;
        @BindView(R.id.target_date_textview)
        TextView mTargetDateTextview;
        @BindView(R.id.swipe_target)
        RelativeLayout mSwipeTarget;
        @BindView(R.id.swipe_container)
        CoordinatorLayout mContainer;
        @BindView(R.id.timer_arrow_indicator)
        ImageView mArrowIndicator;
        @BindView(R.id.timer_resizeable_container)
        LinearLayout mResizeableContainer;

        /**
         * This is the adapter's own map, not a copy, so writes made here are seen by inClampState
         * and by the next bind.
         */
        private final Map<Timer, ClampState> mTimerClampStateMap;

        public ViewHolder(View itemView, Map<Timer, ClampState> clampStateMap,
                          TimerOnItemClickedListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mTimerClampStateMap = clampStateMap;
            mListener = listener;
            // Reports checked changes, including ones made in code such as by
            // setTimerItemToDisable, to the listener along with the holder's current item.
            mTimerEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(mListener != null){
                        mListener.onEnableSwitchChecked(isChecked,getItem());
                    }
                }
            });
        }

        /**
         * Builds a fresh swipe behavior over mDeleteTextview and mSwipeTarget, installs it as the
         * target's CoordinatorLayout behavior, and routes touches on the container into it.
         */
        public void setupSwipeBehavior() {
            mSwipeViewBehavior = new SwipeViewBehavior<View>(mDeleteTextview, mSwipeTarget);
            mSwipeViewBehavior.setSensitivity(20);
            mSwipeViewBehavior.setSwipeDirection(1);
            mSwipeViewBehavior.setListener(new SwipeViewBehavior.OnStateChangedListener() {
                @Override
                public void onDragStateChanged(int state) {
                }

                @Override
                public void onClampStateChanged(View sender, ClampState state) {
                    // Keyed by the item bound now, so a recycled holder records the state of the
                    // timer it currently shows.
                    mTimerClampStateMap.put(getItem(), state);
                }

                @Override
                public void onItemClicked() {
                    // A tap that did not become a swipe is replayed as a click on the row's root
                    // view.
                    getItemView().callOnClick();
                }
            });

            // The cast holds only while mSwipeTarget is a direct child of a CoordinatorLayout in
            // the row layout.
            CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) mSwipeTarget.getLayoutParams();
            coordinatorParams.setBehavior(mSwipeViewBehavior);

            mContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the behavior's result lets it consume the touches it handles.
                    return mSwipeViewBehavior.onTouchEvent(mContainer, mSwipeTarget, event);
                }
            });
        }

        @OnClick(R.id.delete_button_imagebutton)
        public void onLeftDeleteButtonClicked() {
            // Puts the row's behavior into RIGHT_CLAMPED; delete_textview accepts a tap only once
            // the map no longer holds NORMAL for this timer.
            setClampState(SwipeViewBehavior.ClampState.RIGHT_CLAMPED);
        }

        @OnClick(R.id.delete_textview)
        public void delete_textview() {
            // A tap on the delete text counts only while the row is clamped, so a tap on a closed
            // row does nothing.
            if(mListener != null && isViewClamped()){
                mListener.onDeleteClicked(getItem());
            }
        }

        public boolean isViewClamped(){
            // Any value other than NORMAL counts as clamped, including null for a timer that has
            // no entry in the map.
            return mTimerClampStateMap.get(getItem()) != SwipeViewBehavior.ClampState.NORMAL;
        }

        public void setClampState(SwipeViewBehavior.ClampState state) {
            mSwipeViewBehavior.setClampState(state);
        }

        public View getTouchableViewInClampState() {
            return mDeleteTextview;
        }
    }

    public interface TimerOnItemClickedListener extends OnItemClickedListener<Timer> {
        void onDeleteClicked(Timer timer);
        void onEnableSwitchChecked(boolean isChecked,Timer timer);
    }

    /**
     * Static, so every adapter instance shares it; attaching any adapter to a RecyclerView resets
     * it to normal mode.
     */
    private static boolean sInEditState = false;

    /**
     * Hashtable rejects null keys, so items added through addItem or addItems must be non-null.
     */
    private Map<Timer, ClampState> mClampStateMap = new Hashtable<>();
    private WeakReference<Context> mContextWeakReference;
    /**
     * Width recorded by setItemToEditState and restored by setItemToNormalState. It is one value
     * for all rows, overwritten on each edit call, and 0 until the first one.
     */
    private int mOrginalResizeableWidth = 0;

    public DeviceTimerListRecyclerViewAdapter(TimerOnItemClickedListener itemClickedListener, Context context) {
        super(itemClickedListener, new SetDataProvider<Timer>());
        this.mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        sInEditState = false;
    }

    @Override
    protected void onBindBaseViewHolder(final ViewHolder holder, int position) {
        Timer timer = holder.getItem();
        // The context may already have been collected; whatever get returns is passed to
        // TimerPresenter as is.
        Context context = mContextWeakReference.get();
        // Recreated on each bind, so the behavior and its listener act for this holder's current
        // item.
        holder.setupSwipeBehavior();
        holder.mTimerEnableSwitch.setCheckedImmediately(timer.isEnabled());
        holder.mTargetDateTextview.setText(TimerPresenter.formatTimerAction(context, timer));
        holder.mRepeatDateTextView.setText(TimerPresenter.formatActionId(context, timer) + ", " + TimerPresenter.formatRepeatType(context, timer));
        // Restores the clamp state saved for this timer, so a row that was open when it scrolled
        // away is shown open again.
        if(holder.mSwipeViewBehavior.getClampState() != mClampStateMap.get(timer)){
            holder.mSwipeViewBehavior.setClampState(mClampStateMap.get(timer));
        }

        // Swipe is disabled in edit mode, which leaves the delete button as the way to clamp a
        // row.
        if(sInEditState){
            holder.mDeleteButtonImagebutton.setVisibility(View.VISIBLE);
            holder.mArrowIndicator.setVisibility(View.VISIBLE);
            holder.mTimerEnableSwitch.setVisibility(View.INVISIBLE);
            holder.mSwipeViewBehavior.enable(false);
        }else{
            holder.mDeleteButtonImagebutton.setVisibility(View.GONE);
            holder.mArrowIndicator.setVisibility(View.INVISIBLE);
            holder.mTimerEnableSwitch.setVisibility(View.VISIBLE);
            holder.mSwipeViewBehavior.enable(true);
        }
    }

    @Override
    public void addItem(Timer data) {
        super.addItem(data);
        // Each new timer starts closed; adding a timer that is already present resets its entry to
        // NORMAL.
        mClampStateMap.put(data,ClampState.NORMAL);
    }

    @Override
    public void addItems(Collection<Timer> newItems) {
        super.addItems(newItems);
        for(Timer timer:newItems){
            mClampStateMap.put(timer,ClampState.NORMAL);
        }
    }

    @Override
    public void removeItem(Timer removeItem) {
        super.removeItem(removeItem);
        // Drops the entry, so inClampState no longer sees a removed row as open.
        mClampStateMap.remove(removeItem);
    }

    @Override
    protected int getItemViewHolderLayout(int viewType) {
        return R.layout.activity_device_timer_list_item;
    }

    @Override
    protected ViewHolder onCreateBaseViewHolder(View v, int viewType) {
        // The cast requires the listener given to the constructor, which is typed
        // TimerOnItemClickedListener.
        return new ViewHolder(v, mClampStateMap, (TimerOnItemClickedListener) mItemClickedListener);
    }

    @Override
    public boolean shouldHandleClick(Timer item) {
        // Row clicks are acted on only in edit mode with no row open. For example, edit mode with
        // one row RIGHT_CLAMPED gives false.
        return !inClampState() && sInEditState;
    }

    public boolean inClampState() {
        // Scans every entry; an empty map gives false.
        for (ClampState state : mClampStateMap.values()) {
            if ((state == ClampState.LEFT_CLAMPED) | (state == ClampState.RIGHT_CLAMPED)) {
                return true;
            }
        }
        return false;
    }

    public void showEditState(){
        sInEditState = true;
        // Rebinds every row so each one picks up the new flag in onBindBaseViewHolder.
        notifyDataSetChanged();
    }

    public void showNormalState(){
        sInEditState = false;
        notifyDataSetChanged();
    }

    /**
     * Toggles swipe directly on the visible holders and asks for off-screen rows to be rebound.
     * The cast requires a LinearLayoutManager; a visible position without a holder is skipped.
     */
    private void setVisibleItemToEditStateWithAnimation(){
        LinearLayoutManager layoutManager = ((LinearLayoutManager)mRecyclerView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition(),
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            ViewHolder holder = (ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.mSwipeViewBehavior.enable(false);
            }
        }

        // With first visible 3, last visible 7 and 10 items, this notifies range (0, 2) and the
        // next branch notifies range (8, 2), which covers positions 0, 1, 8 and 9.
        if(firstVisibleItem - 1 > 0){
            notifyItemRangeChanged(0,firstVisibleItem - 1);
        }
        if(lastVisibleItem < getBaseItemCount() - 1){
            notifyItemRangeChanged(lastVisibleItem + 1,getBaseItemCount() - lastVisibleItem - 1);
        }
    }

    private void setVisibleItemToNormalStateWithAnimation(){
        LinearLayoutManager layoutManager = ((LinearLayoutManager)mRecyclerView.getLayoutManager());
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition(),
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            ViewHolder holder = (ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                // Mirrors the edit version: visible rows get swipe back directly, and the rest are
                // rebound.
                holder.mSwipeViewBehavior.enable(true);
            }
        }
        if(firstVisibleItem - 1 > 0){
            notifyItemRangeChanged(0,firstVisibleItem - 1);
        }
        if(lastVisibleItem < getBaseItemCount() - 1){
            notifyItemRangeChanged(lastVisibleItem + 1,getBaseItemCount() - lastVisibleItem - 1);
        }
    }

    private void setItemToNormalState(ViewHolder holder) {
        holder.mDeleteButtonImagebutton.setVisibility(View.INVISIBLE);
        holder.mTimerEnableSwitch.setVisibility(View.VISIBLE);
        holder.mSwipeViewBehavior.enable(true);
        // Restores the width saved by the last setItemToEditState; before any such call it is 0.
        holder.mResizeableContainer.getLayoutParams().width = mOrginalResizeableWidth;
        holder.mResizeableContainer.requestLayout();
    }

    private void setItemToEditState(ViewHolder holder) {
        holder.mDeleteButtonImagebutton.setVisibility(View.VISIBLE);
        holder.mTimerEnableSwitch.setVisibility(View.INVISIBLE);
        holder.mSwipeViewBehavior.enable(false);
        // getWidth reads the laid-out size, so the row must already have been laid out. For
        // example, a 600 px container with a 120 px button is set to 480 px.
        mOrginalResizeableWidth = holder.mResizeableContainer.getWidth();
        holder.mResizeableContainer.getLayoutParams().width = mOrginalResizeableWidth - holder.mDeleteButtonImagebutton.getWidth();
        holder.mResizeableContainer.requestLayout();
    }

    /**
     * Turns the timer's switch off if the timer is in the adapter and its row is currently laid
     * out. setChecked here triggers the switch listener.
     */
    public void setTimerItemToDisable(Timer timer) {
        // The data index is used directly as the row's layout position.
        int pos = mDataProvider.indexOf(timer);
        if(pos != -1) {
            View itemView = mRecyclerView.getLayoutManager().findViewByPosition(pos);
            if (itemView != null) {
                SwitchButton timerSwitch = (SwitchButton) itemView.findViewById(R.id.timer_enable_switch);
                timerSwitch.setChecked(false);
            }
        }
    }
}
