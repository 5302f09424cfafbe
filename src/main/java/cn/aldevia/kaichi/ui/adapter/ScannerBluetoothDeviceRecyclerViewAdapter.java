/*
 * Shows Bluetooth scan results as a RecyclerView list, one row per BluetoothInfo in the caller's
 * list. addItem appends entries not yet listed and refreshes the whole list. onBindViewHolder asks
 * DeviceManager whether the device, looked up by its colon-free MAC, is known, and marks the row
 * paired or unpaired. Tapping an unpaired row, or calling selectItem, hands the item to the
 * SelectedBleListener. A static map of per-item selection flags is shared by every adapter
 * instance.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.aldevia.kaichi.KaichiApplication;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.manager.DeviceManager;
import cn.aldevia.kaichi.model.BluetoothInfo;

import com.legendmohe.fontabletextview.FontableTextView;

import java.util.HashMap;
import java.util.List;

public class ScannerBluetoothDeviceRecyclerViewAdapter extends RecyclerView.Adapter<ScannerBluetoothDeviceRecyclerViewAdapter.ItemViewHolder> {
    private static final int ITEM_STATE_SELECTED_FLAG = 1;
    private static final int ITEM_STATE_UNSELECTED_FLAG = 0;

    /**
     * Static, so the flags outlive any one adapter. addItem fills it, and getItemState treats a
     * missing key as unselected.
     */
    private static final HashMap<BluetoothInfo, Integer> sItemStateMap = new HashMap<>();

    private int mLastPosition = -1;
    /**
     * Kept by reference rather than copied, so addItem also grows the list the caller passed in.
     */
    private List<BluetoothInfo> datas;
    private Context context;
    private SelectedBleListener listener;

    public void addItem(BluetoothInfo item) {
        // Duplicates are found with List.contains, so BluetoothInfo's equals decides. A null or
        // already-listed item changes nothing.
        if (item != null && !datas.contains(item)) {
            datas.add(item);
            notifyDataSetChanged();
            // The flag is added only when absent, so a flag already stored for an equal item,
            // possibly by another adapter instance, is not reset.
            if (!sItemStateMap.containsKey(item)) {
                sItemStateMap.put(item, ITEM_STATE_UNSELECTED_FLAG);
            }
        }
    }

    public ScannerBluetoothDeviceRecyclerViewAdapter(Context context, List<BluetoothInfo> datas, SelectedBleListener listener) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder = null;
        if (itemViewHolder == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_layout, parent, false);
            itemViewHolder = new ItemViewHolder(view);
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.mDeviceName.setText("KÄRCHER DEVICE");
        // Strips the colons from the address, turning 11:22:33:44:55:66 into 112233445566, the
        // form passed to DeviceManager.getDevice.
        String mac = getItem(position).getDevice().getAddress().replace(":", "");
        // Paired means DeviceManager returns a device for this MAC and also reports containing it.
        // A null lookup counts as unpaired without calling contains.
        final boolean isSubscribe = DeviceManager.getInstance().getDevice(mac) == null ? false :
                DeviceManager.getInstance().contains(DeviceManager.getInstance().getDevice(mac)) ? true : false;
        if (isSubscribe) {
            //已经添加
            holder.mDeviceName.setTextColor(context.getResources().getColor(R.color.karcher_grey));
            holder.mDeviceState.setText(KaichiApplication.getAppContext().getString(R.string.paired));
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setImageResource(R.mipmap.cap_pair_ic);
        } else {
            //搜索结果看到的
            holder.mDeviceName.setTextColor(context.getResources().getColor(R.color.karcher_black));
            holder.mDeviceState.setText(KaichiApplication.getAppContext().getString(R.string.unpaired));
            holder.checkView.setVisibility(View.GONE);
        }

        // Picks the product image by a case-insensitive match of pid against three Config ids. A
        // null pid falls back to the first image, and a non-null pid matching none sets no image.
        String pid = getItem(position).getPid();
        if (pid != null) {
            if (pid.equalsIgnoreCase(Config.CAP_PRODUCT_ID)) {
                holder.deviceImage.setImageResource(R.mipmap.c2_a);
            } else if (pid.equalsIgnoreCase(Config.CAP_PRO_PRODUCT_ID)) {
                holder.deviceImage.setImageResource(R.mipmap.c2_b);
            } else if (pid.equalsIgnoreCase(Config.CAP_HOME_PRODUCT_ID)) {
                holder.deviceImage.setImageResource(R.mipmap.c2_c);
            }
        } else {
            holder.deviceImage.setImageResource(R.mipmap.c2_a);
        }

        // The handler uses isSubscribe and position as captured in this bind, so paired rows
        // ignore taps.
        holder.mBluetoothListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (!isSubscribe) {
                        listener.onSelected(getItem(position));
                    }
                }
            }
        });

    }

    /**
     * Notifies the listener whatever the row's paired state, redraws that row and records it in
     * mLastPosition. An out-of-range position throws from List.get.
     */
    public void selectItem(int position) {

        BluetoothInfo result = getItem(position);

        if (listener != null) {
            listener.onSelected(result);
        }

        notifyItemChanged(position);
        mLastPosition = position;
    }

    private BluetoothInfo getItem(int position) {
        return datas.get(position);
    }

    public boolean isItemSelected(BluetoothInfo item) {
        return getItemState(item) == ITEM_STATE_SELECTED_FLAG;
    }

    public int getItemState(BluetoothInfo item) {
        return !sItemStateMap.containsKey(item) ? ITEM_STATE_UNSELECTED_FLAG :
                sItemStateMap.get(item);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setSelectedListener(SelectedBleListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's views, looked up by id once when the row is inflated.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        FontableTextView mDeviceName;
        FontableTextView mDeviceState;
        RelativeLayout mBluetoothListItem;
        ImageView checkView;
        ImageView deviceImage;

        public ItemViewHolder(View view) {
            super(view);
            mDeviceName = (FontableTextView) view.findViewById(R.id.mDeviceName);
            deviceImage = (ImageView) view.findViewById(R.id.device_imageview);
            checkView = (ImageView) view.findViewById(R.id.checked_imageview);
            mDeviceState = (FontableTextView) view.findViewById(R.id.mDeviceState);
            mBluetoothListItem = (RelativeLayout) view.findViewById(R.id.bluetooth_list_item);
        }
    }

    public interface SelectedBleListener {
        void onSelected(BluetoothInfo item);
    }
}
