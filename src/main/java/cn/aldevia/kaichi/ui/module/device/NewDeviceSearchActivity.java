/*
 * Screen that searches for new devices and lets the user pick one to configure. It reads a Wi-Fi
 * SSID, a password and a config flag from the launching intent and hands them to the presenter.
 * The presenter owns the list adapter and the selection, and it drives this screen through the
 * view callbacks. One action button is rewired between stop, retry and next as the search state
 * changes. The subscribe step ends in an error prompt or a result screen that leads back to a
 * fresh main screen.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.NewDeviceSearchViewPresenter;
import cn.aldevia.kaichi.mvp.view.NewDeviceSearchView;
import cn.aldevia.kaichi.ui.module.MainActivity;
import cn.aldevia.kaichi.ui.module.login.ResultActivity;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;

import io.xlink.wifi.sdk.XDevice;

public class NewDeviceSearchActivity extends MvpBaseAppCompatActivity<NewDeviceSearchViewPresenter> implements NewDeviceSearchView {

    @BindView(R.id.device_recyclerview)
    RecyclerView mDeviceRecyclerview;
    @BindView(R.id.device_not_found_hint_imageview)
    ImageView mDeviceNotFoundHintImageView;
    @BindView(R.id.action_button)
    Button mNextButton;
    @BindView(R.id.device_searching_progressBar)
    ProgressBar mDeviceSearchingProgressBar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.new_device_search_state_textview)
    TextView mNewDeviceSearchStateTextview;
    @BindView(R.id.new_device_search_state_detail_textview)
    TextView mNewDeviceSearchStateDetailTextview;
    @BindView(R.id.device_recyclerview_container)
    RelativeLayout mDeviceRecyclerviewContainer;

    /**
     * Filled from the "EXTRA_DATA" extra by IntentInjector.inject() in onCreate. Until then it
     * keeps the default false.
     */
    @InjectIntent("EXTRA_DATA")
    private boolean mShouldConfigWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Creation stops with a NullPointerException when there is no intent, because the SSID,
        // password and flag all come from it.
        Intent intent = getIntent();
        if (intent == null) {
            throw new NullPointerException("wifi ssid and password is null");
        }
        // Injection happens before super.onCreate. That way mShouldConfigWifi already holds the
        // intent value if the base class calls createPresenterInstance() from there.
        IntentInjector.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_search);
        ButterKnife.bind(this);
        // setupViews ignores its argument. It needs the content view and bound fields set up by
        // the two lines before it.
        setupViews(null);
    }

    @Override
    protected NewDeviceSearchViewPresenter createPresenterInstance() {
        // getStringExtra returns null for a missing extra. Null values are passed to the presenter
        // unchanged.
        final String ssid = getIntent().getStringExtra("WIFI_SSID");
        final String pwd = getIntent().getStringExtra("WIFI_PASSWORD");
        return new NewDeviceSearchViewPresenter(this, ssid, pwd, mShouldConfigWifi);
    }

    @Override
    public void setupViews(View rootView) {
        ButterKnife.bind(this);

        // getSupportActionBar() is dereferenced right away. It relies on this call having
        // installed the toolbar as the action bar. The back arrow is shown and the title is
        // hidden.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final Context context = getContext();
        mDeviceRecyclerview.setLayoutManager(new LinearLayoutManager(context));
        // mPresenter must already exist here, because the adapter comes from it. Change animations
        // are then turned off on the item animator; the cast assumes the default animator is a
        // SimpleItemAnimator.
        mDeviceRecyclerview.setAdapter(mPresenter.getAdapter());

        ((SimpleItemAnimator) mDeviceRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public Context getContext() {
        // The activity itself is the context given to the layout manager and, through the view
        // interface, to the presenter.
        return this;
    }

    /**
     * Configuration starts only when the presenter holds a selection. Otherwise the user is
     * prompted to pick a device.
     */
    private View.OnClickListener mNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPresenter.lastSelectedItem() != null) {
                mPresenter.doConfigDevice();
            } else {
                showPromptDialog(getString(R.string.searching_select_one_at_least));
            }
        }
    };

    /**
     * Retry action: it starts a new search through the presenter.
     */
    private View.OnClickListener mStartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPresenter.doSearch();
        }
    };

    /**
     * Shown while searching: it asks the presenter to stop.
     */
    private View.OnClickListener mStopOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPresenter.stopSearch();
        }
    };

    /**
     * The clicked device is not read. The button follows the presenter's selection, so a click
     * that leaves nothing selected turns it into Retry.
     */
    @Override
    public void onItemClicked(XDevice deivce) {
        if (mPresenter.lastSelectedItem() != null) {
            mNextButton.setText(getString(R.string.dialog_next));
            mNextButton.setOnClickListener(mNextOnClickListener);
        } else {
            mNextButton.setText(getString(R.string.dialog_retry));
            mNextButton.setOnClickListener(mStartOnClickListener);
        }
    }

    @Override
    public void showBeginSearching() {
        mNextButton.setText(getString(R.string.dialog_stop));
        mNextButton.setOnClickListener(mStopOnClickListener);
        mDeviceRecyclerviewContainer.setVisibility(View.INVISIBLE);
        mNewDeviceSearchStateTextview.setText(getString(R.string.new_device_search_devices_found));
        mNewDeviceSearchStateDetailTextview.setText(getString(R.string.new_device_search_devices_found_detail));

        mDeviceNotFoundHintImageView.setVisibility(View.INVISIBLE);
        mDeviceSearchingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNewSearchResult(XDevice newItem) {
        mDeviceRecyclerviewContainer.setVisibility(View.VISIBLE);
        mDeviceNotFoundHintImageView.setVisibility(View.INVISIBLE);
        mDeviceSearchingProgressBar.setVisibility(View.INVISIBLE);
        mNewDeviceSearchStateTextview.setText(getString(R.string.new_device_search_devices_found));
        mNewDeviceSearchStateDetailTextview.setText(getString(R.string.new_device_search_devices_found_detail));
    }

    @Override
    public void showStopSearchingWithResult() {
        if (mPresenter.lastSelectedItem() != null) {
            mNextButton.setText(getString(R.string.dialog_next));
            mNextButton.setOnClickListener(mNextOnClickListener);
        } else {
            mNextButton.setText(getString(R.string.dialog_retry));
            mNextButton.setOnClickListener(mStartOnClickListener);
        }

        mDeviceRecyclerviewContainer.setVisibility(View.VISIBLE);
        mDeviceNotFoundHintImageView.setVisibility(View.INVISIBLE);
        mDeviceSearchingProgressBar.setVisibility(View.INVISIBLE);
        mNewDeviceSearchStateTextview.setText(getString(R.string.new_device_search_devices_found));
        mNewDeviceSearchStateDetailTextview.setText(getString(R.string.new_device_search_devices_found_detail));
    }

    @Override
    public void showNewSearchResultNoResult(boolean shouldConfigWifi) {
        mNextButton.setText(getString(R.string.dialog_retry));
        mNextButton.setOnClickListener(mStartOnClickListener);
        mDeviceRecyclerviewContainer.setVisibility(View.INVISIBLE);
        mDeviceNotFoundHintImageView.setVisibility(View.VISIBLE);
        mDeviceSearchingProgressBar.setVisibility(View.INVISIBLE);
        mNewDeviceSearchStateTextview.setText(getString(R.string.new_device_search_no_devices_found));
        if (shouldConfigWifi) {
            mNewDeviceSearchStateDetailTextview.setText(getString(R.string.new_device_search_no_devices_found_detail));
        } else {
            mNewDeviceSearchStateDetailTextview.setText(getString(R.string.new_device_search_no_devices_found_detail_light_still));
        }
    }

    @Override
    public void showSubscribingDevice(XDevice device) {
        showLoadingDialog(getString(R.string.dialog_loading));
    }

    @Override
    public void showSubscribeDeviceError(int error) {
        dismissLoadingDialog();
        showPromptDialog(getString(R.string.connect_device_error) + "(" + error + ")");
    }


    @Override
    public void showSubscribeDeviceSucccess(){
        Intent resultIntent = new Intent(this, ResultActivity.class);
        resultIntent.putExtra("EXTRA_IMAGE_RESID", R.mipmap.ic_success);
        resultIntent.putExtra("EXTRA_TITLE_TEXT", getString(R.string.connect_wifi_success_hint));
        resultIntent.putExtra("EXTRA_DETAIL_TEXT", getString(R.string.connect_wifi_success_detail_hint));
        resultIntent.putExtra("EXTRA_BUTTON_TITLE", getString(R.string.dialog_done));
        Intent nextIntent = new Intent(this, MainActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("EXTRA_NEXT_INTENT", nextIntent);
        startActivity(resultIntent);
    }

    @Override
    public void showSubscribeDeviceUnauth(XDevice xDevice) {
        dismissLoadingDialog();
        showDeviceAlreadyAuth(xDevice);
    }

    @Override
    public void showDeviceAlreadyAuth(XDevice device) {
        // The loading dialog is closed before the prompt opens, so the two do not stack.
        dismissLoadingDialog();
        showPromptDialog(getString(R.string.connect_device_already_auth));
    }

}
