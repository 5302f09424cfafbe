package cn.aldevia.kaichi.ui.module.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.model.BluetoothInfo;
import cn.aldevia.kaichi.ui.adapter.ScannerBluetoothDeviceRecyclerViewAdapter;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;

import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

/**
 * Bluetooth counterpart of NewDeviceSearchActivity (same layout): scans for CAP purifiers of the
 * product chosen in Config.PRODUCT_ID, lists them, and subscribes the one tapped.
 */
public class BleDeviceSearchActivity extends MvpBaseAppCompatActivity<BleDeviceSearchPresenter>
        implements BleDeviceSearchView, ScannerBluetoothDeviceRecyclerViewAdapter.SelectedBleListener {
    private static final String TAG = "BleDeviceSearchActivity";

    private RecyclerView mDeviceRecyclerview;
    private View mDeviceRecyclerviewContainer;
    private View mDeviceNotFoundHintImageView;
    private ProgressBar mDeviceSearchingProgressBar;
    private Button mActionButton;
    private TextView mStateTextview;
    private TextView mStateDetailTextview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_search);
        setupViews(null);
        mPresenter.scanDevice();
    }

    @Override
    protected BleDeviceSearchPresenter createPresenterInstance() {
        return new BleDeviceSearchPresenter(this, this);
    }

    @Override
    public void setupViews(View rootView) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDeviceRecyclerview = (RecyclerView) findViewById(R.id.device_recyclerview);
        mDeviceRecyclerviewContainer = findViewById(R.id.device_recyclerview_container);
        mDeviceNotFoundHintImageView = findViewById(R.id.device_not_found_hint_imageview);
        mDeviceSearchingProgressBar = (ProgressBar) findViewById(R.id.device_searching_progressBar);
        mActionButton = (Button) findViewById(R.id.action_button);
        mStateTextview = (TextView) findViewById(R.id.new_device_search_state_textview);
        mStateDetailTextview = (TextView) findViewById(R.id.new_device_search_state_detail_textview);
        mDeviceRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        mActionButton.setText(getString(R.string.dialog_retry));
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.scanDevice();
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showSearchingView() {
        mActionButton.setVisibility(View.INVISIBLE);
        mDeviceRecyclerviewContainer.setVisibility(View.INVISIBLE);
        mDeviceNotFoundHintImageView.setVisibility(View.INVISIBLE);
        mDeviceSearchingProgressBar.setVisibility(View.VISIBLE);
        mStateTextview.setText(getString(R.string.new_device_search_devices_found));
        mStateDetailTextview.setText(getString(R.string.power_on_and_open_ble));
    }

    @Override
    public void showDeviceListView() {
        // the presenter creates its adapter with the first device found
        if (mDeviceRecyclerview.getAdapter() != mPresenter.getAdapter()) {
            mDeviceRecyclerview.setAdapter(mPresenter.getAdapter());
        }
        mDeviceRecyclerviewContainer.setVisibility(View.VISIBLE);
        mDeviceSearchingProgressBar.setVisibility(View.INVISIBLE);
        mActionButton.setVisibility(View.VISIBLE);
        mStateTextview.setText(getString(R.string.new_device_search_devices_found));
        mStateDetailTextview.setText(getString(R.string.new_device_search_devices_found_detail));
    }

    @Override
    public void showResultView(int type) {
        dismissLoadingDialog();
        switch (type) {
            case BleDeviceSearchPresenter.SUCCESS:
                Intent resultIntent = new Intent(this, ResultActivity.class);
                resultIntent.putExtra(ResultActivity.EXTRA_IMAGE_RESID, R.mipmap.ic_success);
                resultIntent.putExtra(ResultActivity.EXTRA_TITLE_TEXT, getString(R.string.connect_wifi_success_hint));
                resultIntent.putExtra(ResultActivity.EXTRA_DETAIL_TEXT, getString(R.string.connect_wifi_success_detail_hint));
                resultIntent.putExtra(ResultActivity.EXTRA_BUTTON_TITLE, getString(R.string.dialog_done));
                Intent nextIntent = new Intent(this, MainActivity.class);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                resultIntent.putExtra(ResultActivity.EXTRA_NEXT_INTENT, nextIntent);
                startActivity(resultIntent);
                break;
            case BleDeviceSearchPresenter.FAIL:
                mActionButton.setVisibility(View.VISIBLE);
                showPromptDialog(getString(R.string.connect_device_error));
                break;
            case BleDeviceSearchPresenter.EMPTY:
                mActionButton.setVisibility(View.VISIBLE);
                mDeviceRecyclerviewContainer.setVisibility(View.INVISIBLE);
                mDeviceSearchingProgressBar.setVisibility(View.INVISIBLE);
                mDeviceNotFoundHintImageView.setVisibility(View.VISIBLE);
                mStateTextview.setText(getString(R.string.new_device_search_no_devices_found));
                mStateDetailTextview.setText(getString(R.string.cap_plz_turn_on_device));
                break;
        }
    }

    @Override
    public void onSelected(BluetoothInfo item) {
        showLoading();
        mPresenter.subscribeDevice(item);
    }
}
