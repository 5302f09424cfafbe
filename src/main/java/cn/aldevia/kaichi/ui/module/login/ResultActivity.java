/*
 * Shows a result screen whose image, title, detail text, button label and follow-up Intent all
 * come from the launching Intent's extras. onCreate sets the layout, binds the views, injects the
 * extras, then sets the image and a toolbar with no home button or title. Pressing the button
 * launches the carried Intent, if there is one, and closes this screen either way.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;

import com.legendmohe.intentinjector.InjectIntent;
import com.legendmohe.intentinjector.IntentInjector;
import com.legendmohe.rappid.ui.BaseActivity;

public class ResultActivity extends BaseActivity {
    private static final String TAG = ResultActivity.class.getSimpleName();

    public static final String EXTRA_IMAGE_RESID = "EXTRA_IMAGE_RESID";

    public static final String EXTRA_TITLE_TEXT = "EXTRA_TITLE_TEXT";

    public static final String EXTRA_DETAIL_TEXT = "EXTRA_DETAIL_TEXT";

    public static final String EXTRA_BUTTON_TITLE = "EXTRA_BUTTON_TITLE";

    public static final String EXTRA_NEXT_INTENT = "EXTRA_NEXT_INTENT";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.result_indicator_imageview)
    ImageView mImageView;

    @InjectIntent(EXTRA_TITLE_TEXT)
    @BindView(R.id.result_title_textview)
    TextView mResultTitleTextview;

    @InjectIntent(EXTRA_DETAIL_TEXT)
    @BindView(R.id.result_detail_textview)
    TextView mResultDetailTextview;

    @InjectIntent(EXTRA_BUTTON_TITLE)
    @BindView(R.id.result_next_button)
    TextView mNextButton;

    @InjectIntent(EXTRA_NEXT_INTENT)
    private Intent mActionIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);
        // Binding runs before IntentInjector.inject because three of the injected fields are these
        // bound views, so they must already hold views.
        ButterKnife.bind(this);
        IntentInjector.inject(this);

        Intent params = getIntent();
        if (params == null) {
            throw new IllegalArgumentException("empty result intent param");
        }

        // 0 is both the default for a missing extra and the "no image" value: an Intent without
        // EXTRA_IMAGE_RESID leaves mImageView showing whatever the layout gives it.
        int imageId = params.getIntExtra(EXTRA_IMAGE_RESID, 0);
        if (imageId != 0) {
            mImageView.setImageResource(imageId);
        }

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @OnClick(R.id.result_next_button)
    public void onNextButtonClicked(){
        // EXTRA_NEXT_INTENT is optional; without it, the click only closes this screen.
        if(mActionIntent != null) {
            startActivity(mActionIntent);
        }
        supportFinishAfterTransition();
    }
}
