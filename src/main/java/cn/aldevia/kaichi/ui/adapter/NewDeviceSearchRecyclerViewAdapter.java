/*
 * Lists devices found during a search and lets the user select one at a time. Selection flags for
 * each device live in a static HashMap keyed by XDevice, so every instance of this adapter shares
 * them and they outlive any single instance. mLastPosition tracks the selected row so it can be
 * unselected later. Rows read their flag when bound, and a tap runs selectItem, which updates the
 * flags, refreshes the affected rows and reports the device to OnItemClickedListener.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;

import com.legendmohe.rappid.util.LogUtil;

import io.xlink.wifi.sdk.XDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDeviceSearchRecyclerViewAdapter extends RecyclerView.Adapter<NewDeviceSearchRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "NewDeviceSearchAdapter";
    private static final int ITEM_STATE_UNSELECTED_FLAG = 0;
    private static final int ITEM_STATE_SELECTED_FLAG = 1;

    private final List<XDevice> mValues;
    /**
     * Lookups use XDevice equals and hashCode, and entries remain until cleanItems clears the map.
     */
    private final static HashMap<XDevice, Integer> sItemStateMap = new HashMap<>();

    /**
     * -1 means no row has been selected since creation or the last cleanItems.
     */
    private int mLastPosition = -1;
    private OnItemClickedListener mItemClickedListener;

    public NewDeviceSearchRecyclerViewAdapter(OnItemClickedListener listener) {
        mValues = new ArrayList<>();
        mItemClickedListener = listener;
    }

    /**
     * Keeps the caller's list rather than a copy, so addItem, addItems and cleanItems change that
     * list too.
     */
    public NewDeviceSearchRecyclerViewAdapter(List<XDevice> items, OnItemClickedListener listener) {
        mValues = items;
        mItemClickedListener = listener;
    }

    public void addItem(XDevice item) {
        // Null and items already in the list (by equals) are ignored. A device seen before keeps
        // its stored flag instead of being reset.
        if (item != null && !mValues.contains(item)) {
            mValues.add(item);
            notifyDataSetChanged();

            if (!sItemStateMap.containsKey(item)) {
                sItemStateMap.put(item, ITEM_STATE_UNSELECTED_FLAG);
            }
        }
    }

    public void addItems(List<XDevice> items) {
        // No duplicate check here. Afterwards every item in the list, not only the new ones, is
        // reset to unselected, while mLastPosition keeps its value.
        mValues.addAll(items);
        for (XDevice item : mValues) {
            sItemStateMap.put(item, ITEM_STATE_UNSELECTED_FLAG);
        }
        notifyDataSetChanged();
    }

    public void cleanItems() {
        // Clears the static map, so flags held for other adapter instances are lost too.
        sItemStateMap.clear();
        mValues.clear();
        mLastPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_new_device_search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // Name and MAC address are joined with no separator.
        holder.mDeviceNameTextview.setText(holder.mItem.getDeviceName() + holder.mItem.getMacAddress());

        // A device bound without a flag gets an unselected entry, so later lookups and
        // getLastSelectedItem see it.
        if (!sItemStateMap.containsKey(holder.mItem)) {
            sItemStateMap.put(holder.mItem, ITEM_STATE_UNSELECTED_FLAG);
        }

        if (isItemSelected(holder.mItem)) {
            holder.mCheckedImageview.setSelected(true);
        } else {
            holder.mCheckedImageview.setSelected(false);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
    }

    /**
     * 选中 这里不需要控制多选。
     * select the item; the previously selected item is unselected
     * @param position the position of the item
     */
    public void selectItem(int position) {
        XDevice xDevice = mValues.get(position);
        // Single selection: with row 2 selected, tapping row 5 flags 5 as selected and 2 as
        // unselected, refreshes both and sets mLastPosition to 5. Tapping the row that is already
        // selected changes no flags but still refreshes it and calls the listener.
        if (position != mLastPosition) {
            sItemStateMap.put(xDevice, ITEM_STATE_SELECTED_FLAG);

            if (mLastPosition != -1) {
                sItemStateMap.put(mValues.get(mLastPosition), ITEM_STATE_UNSELECTED_FLAG);
                notifyItemChanged(mLastPosition);
            }
        }

        notifyItemChanged(position);
        mLastPosition = position;

        if (mItemClickedListener != null) {
            mItemClickedListener.onItemClicked(xDevice);
        }
    }

    public boolean contains(XDevice device) {
        return mValues.contains(device);
    }

    public XDevice getLastSelectedItem() {
        // Returns the first selected device in HashMap iteration order, or null if none. It
        // searches every flag in the static map, not just this adapter's list, and unboxes the
        // Integer for the comparison.
        for (XDevice device : sItemStateMap.keySet()) {
            if (sItemStateMap.get(device) == ITEM_STATE_SELECTED_FLAG) {
                return device;
            }
        }
        return null;
    }


    public int getItemState(XDevice item) {
        // A device with no entry counts as unselected.
        if (!sItemStateMap.containsKey(item)) {
            return ITEM_STATE_UNSELECTED_FLAG;
        }
        return sItemStateMap.get(item);
    }

    public boolean isItemSelected(XDevice item) {
        return getItemState(item) == ITEM_STATE_SELECTED_FLAG;
    }

    /**
     * Sets the same flag on every listed device and redraws all rows; mLastPosition is not
     * updated.
     */
    private void setAllItemsToState(int flag) {
        LogUtil.d(TAG, "setAllItemsToState() called with: flag = [" + flag + "]");
        for (XDevice item : mValues) {
            sItemStateMap.put(item, flag);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        @BindView(R.id.device_name_textview)
        TextView mDeviceNameTextview;
        @BindView(R.id.checked_imageview)
        ImageView mCheckedImageview;
        public XDevice mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // Fills mDeviceNameTextview and mCheckedImageview from the view by their resource ids.
            ButterKnife.bind(this, view);
        }
    }


    public interface OnItemClickedListener {
        void onItemClicked(XDevice item);
    }
}
