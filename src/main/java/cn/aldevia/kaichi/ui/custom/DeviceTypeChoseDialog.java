/*
 * Shows a dialog listing five device types. When one is tapped, it records the matching product id
 * in Config.PRODUCT_ID, opens NewDeviceGuideStepOneActivity and closes itself. onCreateBaseView
 * inflates the layout, binds mRecyclerview through ButterKnife and only then builds the list, so
 * binding has to come first. The adapter renders each row by its string value but handles taps by
 * row position, so the order of entries and the switch cases must stay aligned. onDialogShow
 * stretches the window to full width once it is shown.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;
import cn.aldevia.kaichi.mvp.view.recycler_base.BaseViewHolder;
import cn.aldevia.kaichi.mvp.view.recycler_base.DividerItemDecoration;
import cn.aldevia.kaichi.mvp.view.recycler_base.SingleItemAdapter;
import cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepOneActivity;

import com.legendmohe.rappid.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备类型选择Dialog
 */
public class DeviceTypeChoseDialog extends BaseDialogFragment {
       @BindView(R.id.type_recyclerview)
    RecyclerView mRecyclerview;
    private SingleItemAdapter<String> typeAdapter;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static DeviceTypeChoseDialog newInstance() {
        DeviceTypeChoseDialog fragment = new DeviceTypeChoseDialog();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_device_chose, container);
        // Must run before initRecycler, which dereferences mRecyclerview.
        ButterKnife.bind(this, rootView);
        initRecycler();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void initRecycler() {
        // Row order matters, because onItemClick maps positions 0 to 4 onto product ids in exactly
        // this order. The first two entries are localized display names. The last three are raw
        // product id constants that convert swaps for localized labels.
        List<String> typeList = new ArrayList<>();
        typeList.add(getString(R.string.k5_device_type));
        typeList.add(getString(R.string.af100_device_type));
        typeList.add(Config.CAP_PRODUCT_ID);
        typeList.add(Config.CAP_PRO_PRODUCT_ID);
        typeList.add(Config.CAP_HOME_PRODUCT_ID);

        mRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerview.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        typeAdapter = new SingleItemAdapter<String>(R.layout.item_device_type,typeList) {
            // Picks icon, badge and label by comparing the row's string with each known entry; a
            // string matching none leaves the recycled holder's views unchanged. Only the last two
            // types show the version badge, each with its own image. The others hide it with
            // INVISIBLE, so the row keeps its layout space.
            @Override
            public void convert(BaseViewHolder holder, String deviceTypeName, int position) {
                if(deviceTypeName.equals(getString(R.string.k5_device_type))){
                    holder.setImageResource(R.id.item_tab_type_icon,R.mipmap.add_k5_device);
                    holder.setViewVisibility(R.id.item_version_icon,View.INVISIBLE);
                    holder.setText(R.id.item_tab_type_name,deviceTypeName);
                }else if(deviceTypeName.equals(getString(R.string.af100_device_type))){
                    holder.setImageResource(R.id.item_tab_type_icon,R.mipmap.pic_ka5_s);
                    holder.setViewVisibility(R.id.item_version_icon,View.INVISIBLE);
                    holder.setText(R.id.item_tab_type_name,deviceTypeName);
                }else if(deviceTypeName.equals(Config.CAP_PRODUCT_ID)){
                    holder.setImageResource(R.id.item_tab_type_icon,R.mipmap.c2_a);
                    holder.setViewVisibility(R.id.item_version_icon,View.INVISIBLE);
                    holder.setText(R.id.item_tab_type_name,getString(R.string.cap_device_type));
                } else if (deviceTypeName.equals(Config.CAP_PRO_PRODUCT_ID)) {
                    holder.setImageResource(R.id.item_tab_type_icon,R.mipmap.c2_b);
                    holder.setViewVisibility(R.id.item_version_icon,View.VISIBLE);
                    holder.setImageResource(R.id.item_version_icon,R.mipmap.cap_add_deluxe_ic);
                    holder.setText(R.id.item_tab_type_name,getString(R.string.cap_pro_device_type));
                }else if (deviceTypeName.equals(Config.CAP_HOME_PRODUCT_ID)) {
                    holder.setImageResource(R.id.item_tab_type_icon,R.mipmap.c2_c);
                    holder.setViewVisibility(R.id.item_version_icon,View.VISIBLE);
                    holder.setImageResource(R.id.item_version_icon,R.mipmap.cap_add_home_ic);
                    holder.setText(R.id.item_tab_type_name,getString(R.string.cap_home_device_type));
                }
            }

            // Chooses by position, not by the passed name. For example, tapping the third row
            // (position 2) sets Config.PRODUCT_ID to Config.CAP_PRODUCT_ID. A position outside 0
            // to 4 leaves the previous value in place but still opens the next screen.
            @Override
            public void onItemClick(View view, String deviceTypeName, int position) {
                switch (position){
                    case 0:
                        Config.PRODUCT_ID = Config.KA5_PRODUCT_ID;
                        break;
                    case 1:
                        Config.PRODUCT_ID = Config.AF100_PRODUCT_ID;
                        break;
                    case 2:
                        Config.PRODUCT_ID = Config.CAP_PRODUCT_ID;
                        break;
                    case 3:
                        Config.PRODUCT_ID = Config.CAP_PRO_PRODUCT_ID;
                        break;
                    case 4:
                        Config.PRODUCT_ID = Config.CAP_HOME_PRODUCT_ID;
                        break;
                    default:
                        break;
                }
                // The chosen type reaches the next screen only through the static
                // Config.PRODUCT_ID, since this Intent carries no extras.
                Intent newIntent = new Intent(DeviceTypeChoseDialog.this.getContext(), NewDeviceGuideStepOneActivity.class);
                DeviceTypeChoseDialog.this.startActivity(newIntent);
                DeviceTypeChoseDialog.this.dismiss();
            }
        };
        mRecyclerview.setAdapter(typeAdapter);
    }

    /**
     * Copies the window's current attributes so only the size changes: width matches the parent
     * and height wraps the list.
     */
    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        Dialog dialog = (Dialog) dialogInterface;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }
}
