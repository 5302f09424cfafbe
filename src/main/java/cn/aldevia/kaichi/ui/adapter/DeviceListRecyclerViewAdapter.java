/*
 * Shows the user's devices as rows in a RecyclerView with an optional add-device footer, and
 * switches rows between a normal look and an edit look. Items added through addItem or addItems
 * get a normal flag in a static map keyed by MAC address, so every adapter instance shares the
 * same flags. On bind, the item's product id picks one of three renderers. Each renderer sets the
 * name, icons, uptime text and state icon, and shows the rename/remove container only for rows
 * flagged as edit. setAllItemsStateToEdit and setAllItemsStateToNormal rewrite every flag, toggle
 * the footer and refresh the list, while button clicks go to the OnItemClickedListener.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.model.AirFilterDevice;
import cn.aldevia.kaichi.model.Device;

import com.legendmohe.rappid.ui.BaseRecyclerViewAdapter;
import com.legendmohe.rappid.ui.BaseViewHolder;
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DeviceListRecyclerViewAdapter extends BaseRecyclerViewAdapter<Device, DeviceListRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "DeviceListAdapter";

    /**
     * These values are stored in sItemStateMap. A MAC with no entry reads as
     * ITEM_STATE_NORMAL_FLAG in getItemState.
     */
    public static final int ITEM_STATE_NORMAL_FLAG = 0;
    public static final int ITEM_STATE_EDIT_FLAG = 1;

    /**
     * The map is static, so flags outlive this adapter and are shared with any other instance. It
     * is keyed by MAC address, so two Device objects with the same MAC share one flag.
     */
    private static HashMap<String, Integer> sItemStateMap = new HashMap<String, Integer>();

    /**
     * This is true only between setAllItemsStateToEdit and setAllItemsStateToNormal, and
     * shouldHandleClick reads it.
     */
    private boolean inAllEditableState = false;
    /**
     * hasFooter returns this value. Edit mode and hideFooter clear it; normal mode and showFooter
     * set it.
     */
    private boolean mShouldShowFooter = true;
    private DeviceListRecyclerViewAdapter.OnItemClickedListener mItemClickedListener;

    /**
     * ButterKnife.bind fills the fields in the constructor, so they can be used only after the
     * constructor returns.
     */
    public static class ViewHolder extends BaseViewHolder<Device> {

        @BindView(R.id.device_name_textview)
        TextView mDeviceNameTextview;

        @BindView(R.id.device_version_imageview)
        ImageView mDeviceVesionImgview;

        @BindView(R.id.device_icon_imageview)
        ImageView mDeviceIconImgview;

        @BindView(R.id.uptime_textview)
        TextView mUptimeTextview;

        @BindView(R.id.rename_button)
        Button mRenameButton;

        @BindView(R.id.remove_button)
        Button mRemoveButton;

        @BindView(R.id.device_list_item_edit_container)
        View mContainner;

        @BindView(R.id.device_state_imageview)
        ImageView mDeviceStateImageview;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The tag starts as OFFLINE. Only renderAirFilterDeviceWithHolder updates it later;
            // the other renderers leave whatever value it last held.
            mDeviceStateImageview.setTag(Device.State.OFFLINE);
        }
    }


    /**
     * The click handler is set once at creation, because onBindFooterView does nothing.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.add_device_button)
        ImageView mAddDeviceButton;

        public FooterViewHolder(View footer, final DeviceListRecyclerViewAdapter.OnItemClickedListener itemClickedListener) {
            super(footer);
            ButterKnife.bind(this, footer);
            // The listener passed in is captured here. With a null listener, the click does
            // nothing.
            mAddDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickedListener != null) {
                        itemClickedListener.onAddDeviceClicked();
                    }
                }
            });
        }
    }

    public DeviceListRecyclerViewAdapter(OnItemClickedListener listener) {
        this(null, listener);
    }

    /**
     * listener goes to the base class for row clicks and is also kept in mItemClickedListener for
     * the rename, remove and add-device buttons. Initial items go through addItems, so each one
     * gets a normal flag.
     */
    public DeviceListRecyclerViewAdapter(List<Device> items, DeviceListRecyclerViewAdapter.OnItemClickedListener listener) {
        super(listener, new SetDataProvider<Device>());
        this.mItemClickedListener = listener;
        addItems(items);
    }

    @Override
    public void addItem(Device item) {
        // The flag is reset only for an item the data provider does not already hold. Re-adding a
        // row that is in edit mode therefore keeps it in edit mode.
        if (!this.mDataProvider.contains(item)) {
            sItemStateMap.put(item.getXDevice().getMacAddress(), ITEM_STATE_NORMAL_FLAG);
        }
        super.addItem(item);
    }

    @Override
    public void addItems(Collection<Device> items) {
        if (CommonUtil.isEmpty(items)) {
            return;
        }

        // Unlike addItem, this resets every item to normal, including ones already in the list,
        // before the base class adds them.
        for (Device item : items) {
            sItemStateMap.put(item.getXDevice().getMacAddress(), ITEM_STATE_NORMAL_FLAG);
        }
        super.addItems(items);
    }

    @Override
    protected int getItemViewHolderLayout(int viewType) {
        return R.layout.fragment_device_list_item;
    }

    @Override
    protected ViewHolder onCreateBaseViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindBaseViewHolder(final ViewHolder holder, final int position) {
        // The product id selects the renderer. KA5 and AF100 use the air-filter renderer when the
        // item is an AirFilterDevice, and the unknown-device renderer otherwise. The three cap ids
        // use the cap renderer, and any other product id binds nothing.
        if (holder.getItem().getXDevice().getProductId().equals(Config.KA5_PRODUCT_ID)) {
            if (holder.getItem() instanceof AirFilterDevice) {
                renderAirFilterDeviceWithHolder(holder, position);
            } else {
                renderUnknownDeviceWithHolder(holder, position);
            }
        } else if (holder.getItem().getXDevice().getProductId().equals(Config.AF100_PRODUCT_ID)) {
            if (holder.getItem() instanceof AirFilterDevice) {
                renderAirFilterDeviceWithHolder(holder, position);
            } else {
                renderUnknownDeviceWithHolder(holder, position);
            }
        } else if (holder.getItem().getXDevice().getProductId().equals(Config.CAP_PRODUCT_ID) ||
                holder.getItem().getXDevice().getProductId().equals(Config.CAP_PRO_PRODUCT_ID) ||
                holder.getItem().getXDevice().getProductId().equals(Config.CAP_HOME_PRODUCT_ID)) {
            renderCapDeviceWithHolder(holder, position);
        }
    }

    private void renderCapDeviceWithHolder(final ViewHolder holder, int position) {
        String productId = holder.getItem().getXDevice().getProductId();

        // b3 is the default icon. The version branch below replaces it for the pro and home cap
        // ids.
        holder.mDeviceIconImgview.setImageResource(R.mipmap.b3);

        //设备名如果用户有自定义名称显示自定义名称,否则判断有没有设备名称,没有显示设备类型,
        if (TextUtils.isEmpty(holder.getItem().getCustomName()) && TextUtils.isEmpty(holder.getItem().getName())) {
            // Example: a custom name that is empty plus the name "Cap-01" shows "Cap-01". With
            // both empty and CAP_HOME_PRODUCT_ID, the row shows the cap_home_device_type string.
            if (productId.equals(Config.CAP_PRODUCT_ID) || productId.equals(Config.CAP_PRO_PRODUCT_ID)) {
                holder.mDeviceNameTextview.setText(holder.getItemView().getContext().getString(R.string.cap_device_type));
            } else if (productId.equals(Config.CAP_HOME_PRODUCT_ID)) {
                holder.mDeviceNameTextview.setText(holder.getItemView().getContext().getString(R.string.cap_home_device_type));
            } else {
                holder.mDeviceNameTextview.setText(holder.getItem().getXDevice().getMacAddress());
            }
        } else if (!TextUtils.isEmpty(holder.getItem().getCustomName())) {
            holder.mDeviceNameTextview.setText(holder.getItem().getCustomName());
        } else {
            holder.mDeviceNameTextview.setText(holder.getItem().getName());
        }

        //设置版本号显示
        if (productId.equals(Config.CAP_PRODUCT_ID)) {
            // INVISIBLE hides the badge but keeps its space in the row, unlike GONE.
            holder.mDeviceVesionImgview.setVisibility(View.INVISIBLE);
        } else if (productId.equals(Config.CAP_PRO_PRODUCT_ID)) {
            holder.mDeviceVesionImgview.setVisibility(View.VISIBLE);
            holder.mDeviceIconImgview.setImageResource(R.mipmap.b2);
            holder.mDeviceVesionImgview.setImageResource(R.mipmap.cap_deluxe_ic);
        } else if (productId.equals(Config.CAP_HOME_PRODUCT_ID)) {
            holder.mDeviceVesionImgview.setVisibility(View.VISIBLE);
            holder.mDeviceIconImgview.setImageResource(R.mipmap.b4);
            holder.mDeviceVesionImgview.setImageResource(R.mipmap.cap_home_ic);
        } else {
            holder.mDeviceVesionImgview.setVisibility(View.INVISIBLE);
        }

        // getRuntime is passed unchanged as the format argument of device_list_item_running_time.
        // The air-filter renderer, by contrast, divides its value by 60.
        holder.mUptimeTextview.setText(holder.getItemView().getContext().getString(R.string.device_list_item_running_time, holder.getItem().getRuntime()));

        // Edit rows show the rename/remove container in place of the uptime text. Both branches
        // set all three properties because the holder may be recycled from a row in the other
        // state.
        if (!isItemEditable(holder.getItem())) {
            holder.mContainner.setClickable(false);
            holder.mContainner.setVisibility(View.GONE);
            holder.mUptimeTextview.setVisibility(View.VISIBLE);
        } else {
            holder.mContainner.setClickable(true);
            holder.mContainner.setVisibility(View.VISIBLE);
            holder.mUptimeTextview.setVisibility(View.GONE);
        }
        // The listeners are replaced on every bind and read holder.getItem() at click time. A
        // click therefore acts on the item the holder shows at that moment, not the one it held
        // when first bound.
        holder.mRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onRenameClicked(holder.getItem());
                }
            }
        });
        holder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onRemoveClicked(holder.getItem());
                }
            }
        });
        // A null state is written back to the item as OFFLINE before the switch, because a switch
        // on a null enum throws a NullPointerException.
        if (holder.getItem().getState() == null) {
            holder.getItem().setState(Device.State.OFFLINE);
        }
        // CONNECTING shares the offline icon here.
        switch (holder.getItem().getState()) {
            case OFFLINE:
            case CONNECTING:
                holder.mDeviceStateImageview.setImageResource(R.mipmap.offline_ic);
                break;
            case ONLINE:
                holder.mDeviceStateImageview.setImageResource(R.mipmap.online_ic);
                break;
        }
    }

    private void renderUnknownDeviceWithHolder(final ViewHolder holder, int position) {
        Device device = holder.getItem();
        Context context = holder.getItemView().getContext();

        // The icon depends only on the product id, and the version badge is always hidden for
        // these rows.
        if (device.getXDevice().getProductId().equals(Config.KA5_PRODUCT_ID)) {
            holder.mDeviceIconImgview.setImageResource(R.mipmap.ic_device);
        } else if (device.getXDevice().getProductId().equals(Config.AF100_PRODUCT_ID)) {
            holder.mDeviceIconImgview.setImageResource(R.mipmap.pic_ka5_l);
        }

        holder.mDeviceVesionImgview.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(device.getCustomName()) && TextUtils.isEmpty(device.getName())) {
            holder.mDeviceNameTextview.setText(((Device) device).getXDevice().getMacAddress());
        } else if (!TextUtils.isEmpty(device.getCustomName())) {
            holder.mDeviceNameTextview.setText(device.getCustomName());
        } else {
            holder.mDeviceNameTextview.setText(device.getName());
        }
        // Uptime always shows 0 for items that are not an AirFilterDevice.
        holder.mUptimeTextview.setText(context.getString(R.string.device_list_item_running_time, 0));

        if (!isItemEditable(holder.getItem())) {
            holder.mContainner.setClickable(false);
            holder.mContainner.setVisibility(View.GONE);
            holder.mUptimeTextview.setVisibility(View.VISIBLE);
        } else {
            holder.mContainner.setClickable(true);
            holder.mContainner.setVisibility(View.VISIBLE);
            holder.mUptimeTextview.setVisibility(View.GONE);
        }
        holder.mRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onRenameClicked(holder.getItem());
                }
            }
        });
        holder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onRemoveClicked(holder.getItem());
                }
            }
        });
        // A null state is shown as OFFLINE, like the cap renderer, but is not written back.
        switch (device.getState() != null ? device.getState() : Device.State.OFFLINE) {
            case OFFLINE:
                holder.mDeviceStateImageview.setImageResource(R.mipmap.ic_device_state_disconnect);
                break;
            case CONNECTING:
                holder.mDeviceStateImageview.setImageResource(R.mipmap.ic_device_state_disconnect);
                break;
            case ONLINE:
                holder.mDeviceStateImageview.setImageResource(R.mipmap.ic_device_state_online);
                break;
        }
    }

    private void renderAirFilterDeviceWithHolder(final ViewHolder holder, int position) {
        // The cast holds because onBindBaseViewHolder calls this method only after an instanceof
        // AirFilterDevice check.
        AirFilterDevice airFilterDevice = (AirFilterDevice) holder.getItem();
        Context context = holder.getItemView().getContext();

        if (airFilterDevice.getXDevice().getProductId().equals(Config.KA5_PRODUCT_ID)) {
            holder.mDeviceIconImgview.setImageResource(R.mipmap.ic_device);
        } else if (airFilterDevice.getXDevice().getProductId().equals(Config.AF100_PRODUCT_ID)) {
            holder.mDeviceIconImgview.setImageResource(R.mipmap.pic_ka5_l);
        }

        holder.mDeviceVesionImgview.setVisibility(View.INVISIBLE);

        if (TextUtils.isEmpty(airFilterDevice.getCustomName()) && TextUtils.isEmpty(airFilterDevice.getName())) {
            holder.mDeviceNameTextview.setText(airFilterDevice.getXDevice().getMacAddress());
        } else if (!TextUtils.isEmpty(airFilterDevice.getCustomName())) {
            holder.mDeviceNameTextview.setText(airFilterDevice.getCustomName());
        } else {
            holder.mDeviceNameTextview.setText(airFilterDevice.getName());
        }
        // getTotalUsageTime is divided by 60 before formatting. For example, 120 is shown as 2.
        holder.mUptimeTextview.setText(context.getString(R.string.device_list_item_running_time, airFilterDevice.getTotalUsageTime() / 60));

        if (!isItemEditable(holder.getItem())) {
            holder.mContainner.setClickable(false);
            holder.mContainner.setVisibility(View.GONE);
            holder.mUptimeTextview.setVisibility(View.VISIBLE);
        } else {
            holder.mContainner.setClickable(true);
            holder.mContainner.setVisibility(View.VISIBLE);
            holder.mUptimeTextview.setVisibility(View.GONE);
        }
        holder.mRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onRenameClicked(holder.getItem());
                }
            }
        });
        holder.mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onRemoveClicked(holder.getItem());
                }
            }
        });
        // A null state counts as OFFLINE without being stored. The tag records only OFFLINE or
        // ONLINE, and CONNECTING is tagged OFFLINE.
        switch (airFilterDevice.getState() != null ? airFilterDevice.getState() : Device.State.OFFLINE) {
            case OFFLINE:
            case CONNECTING:
                holder.mDeviceStateImageview.setImageResource(R.mipmap.ic_device_state_disconnect);
                holder.mDeviceStateImageview.setTag(Device.State.OFFLINE);
                break;
            case ONLINE:
                // An online device with power state 1 gets the running icon; any other power value
                // gets the plain online icon.
                if (airFilterDevice.getPowerState() == 1) {
                    holder.mDeviceStateImageview.setImageResource(R.mipmap.ic_device_state_running);
                } else {
                    holder.mDeviceStateImageview.setImageResource(R.mipmap.ic_device_state_online);
                }
                holder.mDeviceStateImageview.setTag(Device.State.ONLINE);
                break;
        }
    }

    @Override
    public boolean hasFooter() {
        return mShouldShowFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer is inflated with attachToRoot set to false, because RecyclerView attaches
        // item views itself.
        View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_device_list_add_device_item, parent, false);
        return new FooterViewHolder(footer, mItemClickedListener);
    }

    /**
     * This is left empty because the footer's only behaviour, the add-device click, is wired in
     * FooterViewHolder's constructor.
     */
    @Override
    public void onBindFooterView(RecyclerView.ViewHolder viewHolder, int position) {
    }

    public int getItemState(Device item) {
        // A MAC that is missing returns the normal flag instead of reading null from the map,
        // which would throw when unboxed to int.
        if (!sItemStateMap.containsKey(item.getXDevice().getMacAddress())) {
            return ITEM_STATE_NORMAL_FLAG;
        }
        return sItemStateMap.get(item.getXDevice().getMacAddress());
    }

    public boolean isInAllEditableState() {
        return inAllEditableState;
    }

    /**
     * Returns true only for ITEM_STATE_EDIT_FLAG. Unknown MACs count as normal.
     */
    public boolean isItemEditable(Device item) {
        int itemState = getItemState(item);
        return itemState == ITEM_STATE_EDIT_FLAG;
    }

    /**
     * Turns the footer back on and clears all-edit mode before rewriting the flags. The single
     * refresh in setAllItemsToState then redraws both the rows and the footer.
     */
    public void setAllItemsStateToNormal() {
        mShouldShowFooter = true;
        inAllEditableState = false;
        setAllItemsToState(ITEM_STATE_NORMAL_FLAG);
    }

    /**
     * Hides the footer and enters all-edit mode, then flags every listed item as edit and
     * refreshes, so every row shows its rename/remove container.
     */
    public void setAllItemsStateToEdit() {
        mShouldShowFooter = false;
        inAllEditableState = true;
        setAllItemsToState(ITEM_STATE_EDIT_FLAG);
    }

    /**
     * Only items currently in mDataProvider are rewritten. Flags for MACs no longer listed stay in
     * the static map with their last value.
     */
    private void setAllItemsToState(int flag) {
        LogUtil.d(TAG, "setAllItemsToState() called with: " + "flag = [" + flag + "]");
        for (Device item : mDataProvider) {
            sItemStateMap.put(item.getXDevice().getMacAddress(), flag);
        }
        notifyDataSetChanged();
    }

    /**
     * Extends the base item listener with the three button callbacks. Each call site checks for a
     * null listener first.
     */
    public interface OnItemClickedListener extends BaseRecyclerViewAdapter.OnItemClickedListener<Device> {

        void onRenameClicked(Device item);

        void onRemoveClicked(Device item);

        void onAddDeviceClicked();
    }

    @Override
    public boolean shouldHandleClick(Device item) {
        // Row clicks pass through only outside all-edit mode and only when the item's flag is
        // normal. Unlike getItemState, this reads the map directly, so the item's MAC must already
        // have an entry, as addItem and addItems ensure.
        return !inAllEditableState && sItemStateMap.get(item.getXDevice().getMacAddress()) == ITEM_STATE_NORMAL_FLAG;
    }

    /**
     * notifyDataSetChanged makes the list pick up the changed footer flag. hideFooter below does
     * the same after clearing it.
     */
    public void showFooter(){
        mShouldShowFooter = true;
        notifyDataSetChanged();
    }

    public void hideFooter(){
        mShouldShowFooter = false;
        notifyDataSetChanged();
    }

}
