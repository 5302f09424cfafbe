/*
 * Shows the third step of the new-device guide: an animated pairing image and two buttons. Each
 * button forwards the incoming extras to NewDeviceSearchActivity with a boolean EXTRA_DATA flag,
 * which is true from the fresh button and false from the still button. onCreate sets the layout,
 * binds the views through ButterKnife, and configures the toolbar and the image. onDestroy turns
 * the image animation off before the activity goes away.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.constant.Config;

import com.legendmohe.fontabletextview.FontableButton;
import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.ui.BaseActivity;
import com.legendmohe.rappid.util.AnimationUtil;

public class NewDeviceGuideStepThreeActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_title)
    FontableTextView mToolbarTitle;
    @BindView(R.id.add_device_guide_indicator_imageview)
    ImageView mAddDeviceGuideIndicatorImageview;
    @BindView(R.id.fresh_next_button)
    FontableButton mFreshButton;
    @BindView(R.id.still_next_button)
    FontableButton mStillButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device_guide_step_three);
        // Binding must follow setContentView, since views are looked up in the inflated layout,
        // and must precede setupViews, which uses the bound fields.
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Both known product ids pick the same drawable. Any other id keeps whatever image the
        // layout itself declares.
        if (Config.PRODUCT_ID.equals(Config.KA5_PRODUCT_ID)) {
            mAddDeviceGuideIndicatorImageview.setImageResource(R.drawable.ic_guide_pairing_anim_bg);
        } else if (Config.PRODUCT_ID.equals(Config.AF100_PRODUCT_ID)) {
            mAddDeviceGuideIndicatorImageview.setImageResource(R.drawable.ic_guide_pairing_anim_bg);
        }

        AnimationUtil.enableAnimationInImageView(mAddDeviceGuideIndicatorImageview, true);
    }

    @Override
    protected void onDestroy() {
        // Passes false here, the counterpart of the true passed in setupViews, before the base
        // class finishes destruction.
        AnimationUtil.enableAnimationInImageView(mAddDeviceGuideIndicatorImageview, false);

        super.onDestroy();
    }

    @OnClick(R.id.fresh_next_button)
    public void onFreshClick() {
        Bundle bundle = getIntent().getExtras();
        // The extras bundle from the launching intent is reused, so whatever the previous step
        // passed along reaches the search screen together with this flag.
        bundle.putBoolean("EXTRA_DATA", true);

        startActivity(NewDeviceSearchActivity.class, bundle);
    }

    @OnClick(R.id.still_next_button)
    public void onStillClick() {
        Bundle bundle = getIntent().getExtras();
        // The only difference from onFreshClick is this false value, which tells the search screen
        // which button led there.
        bundle.putBoolean("EXTRA_DATA", false);

        startActivity(NewDeviceSearchActivity.class, bundle);
    }
}
