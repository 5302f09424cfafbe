package cn.aldevia.kaichi.ui.module.login;

import android.os.Bundle;

import cn.aldevia.kaichi.R;

/**
 * ResultActivity for a finished phone sign-up or phone binding; the button starts
 * "EXTRA_NEXT_INTENT" (sign-in with the new account, or the main screen).
 */
public class PhoneRegisterResultActivity extends ResultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageView.setImageResource(R.mipmap.ic_success);
        mResultTitleTextview.setText(R.string.phone_register_result_title);
        mNextButton.setText(R.string.dialog_next);
    }
}
