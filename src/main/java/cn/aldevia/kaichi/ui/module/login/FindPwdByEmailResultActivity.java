package cn.aldevia.kaichi.ui.module.login;

import android.os.Bundle;

import cn.aldevia.kaichi.R;

/**
 * ResultActivity telling that the reset link went to "EXTRA_EMAIL_ACCOUNT"; the button starts
 * "EXTRA_NEXT_INTENT" (sign-in).
 */
public class FindPwdByEmailResultActivity extends ResultActivity {
    public static final String EXTRA_EMAIL_ACCOUNT = "EXTRA_EMAIL_ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageView.setImageResource(R.mipmap.ic_success);
        mResultTitleTextview.setText(R.string.forgot_sent_reset_email_title);
        mResultDetailTextview.setText(getString(R.string.forgot_sent_reset_email_detail,
                getIntent().getStringExtra(EXTRA_EMAIL_ACCOUNT)));
        mNextButton.setText(R.string.dialog_done);
    }
}
