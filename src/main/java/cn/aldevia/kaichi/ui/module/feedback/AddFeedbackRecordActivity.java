/*
 * Lets the user write feedback text and attach up to three images, then hands both to the
 * presenter for submission. Picking goes through mImagePickerHelper: each chooser click makes the
 * clicked ImageView the helper's target and opens a bottom-sheet menu. When a pick arrives, the
 * thumbnail path is recorded in mPendingImagePath under that button's id. The helper needs the
 * activity's result, permission and instance-state callbacks forwarded to it. The presenter
 * reports back through the FeedbackView methods: a loading dialog while sending, then either an
 * error prompt or a success prompt whose dismissal closes the activity.
 */
package cn.aldevia.kaichi.ui.module.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.Feedback2ViewPresenter;
import cn.aldevia.kaichi.mvp.presenter.FeedbackViewPresenter;
import cn.aldevia.kaichi.mvp.view.FeedbackView;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;

import com.legendmohe.rappid.helper.ImagePickerHelper;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.ui.BaseDialogFragment;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddFeedbackRecordActivity extends MvpBaseAppCompatActivity<FeedbackViewPresenter> implements FeedbackView {
    private static final String TAG = "FeedbackActivity";

    @BindView(R.id.help_feedback_content_edittext)
    EditText mContentEdittext;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private ImagePickerHelper mImagePickerHelper;

    public enum FeedbackType {
        SUGGESTION,
        AFTERSALE,
        OTHERS
    }

    /**
     * Keyed by chooser button id, so each button holds at most one path and a new pick replaces
     * the old one; with three buttons the map holds at most three entries, and its values are what
     * gets submitted.
     */
    private Map<Integer, String> mPendingImagePath = new HashMap<>();
    /**
     * Read from the FEEDBACK_ID intent extra and passed unchanged to the presenter; getStringExtra
     * yields null when the extra is missing.
     */
    private String feedback_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feedback_record);
        // Created before setupViews and before any click can reach onChooserButtonClicked, which
        // uses it without a null check.
        mImagePickerHelper = new ImagePickerHelper(this);
        setupViews(null);
        feedback_id = getIntent().getStringExtra("FEEDBACK_ID");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the helper can finish a camera or gallery pick and invoke its onImagePicked
        // listener.
        mImagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected FeedbackViewPresenter createPresenterInstance() {
        return new FeedbackViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        // Called with a null root because binding uses the activity itself as the view source; the
        // toolbar must be bound before setSupportActionBar below.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The guard only matters if state is saved before onCreate has created the helper.
        if (mImagePickerHelper != null) {
            mImagePickerHelper.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mImagePickerHelper != null) {
            mImagePickerHelper.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @OnClick(R.id.help_feedback_submit_button)
    public void onSubmitButtonClicked() {
        LogUtil.d(TAG, "onSubmitButtonClicked");
        // The text is not trimmed, so content made only of spaces passes the empty check below and
        // is submitted.
        String content = mContentEdittext.getText().toString();

        if (TextUtils.isEmpty(content)) {
            showPromptDialog(getString(R.string.prompt_empty_feedback));
        } else {
            // HashMap.values() hands over the stored paths in no particular order, not in button
            // order.
            mPresenter.submitFeedbackRecord(feedback_id, content, mPendingImagePath.values());
        }
    }

    @OnClick({R.id.help_feedback_chooser_one_imagebutton, R.id.help_feedback_chooser_two_imagebutton,
            R.id.help_feedback_chooser_three_imagebutton})
    public void onChooserButtonClicked(final ImageView button) {
        // The listener is replaced on every chooser click, so a pick is always recorded against
        // the button clicked last.
        UIUtil.hideSoftKeyboard(getWindow());
        mImagePickerHelper.setSelectedImageView(button);
        mImagePickerHelper.setListener(new ImagePickerHelper.ImagePickerHelperListener() {
            @Override
            public void onUserDeniedPermission() {

            }

            @Override
            public void onImagePicked(ImageView selectedImageView, final String imagePath, String thumbnailPath) {
                // Tags the button with its own id, which is what the check below reads on the next
                // click to offer the delete menu.
                button.setTag(button.getId());
                // Only the thumbnail path is stored; imagePath is not kept.
                mPendingImagePath.put(button.getId(), thumbnailPath);
            }
        });
        // a tag equal to the button's own id marks a button that already holds a picked image
        if (button.getTag() != null && (int) button.getTag() == button.getId()) {
            BottomSheetFragment.newMenuInstance(R.menu.photo_chooser_delete_item_menu)
                    .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                        @Override
                        public void onBottomSheetItemClicked(int which) {
                            switch (which) {
                                case R.id.photo_chooser_from_camera:
                                    mImagePickerHelper.pickFromCamera();
                                    break;
                                case R.id.photo_chooser_from_galary:
                                    mImagePickerHelper.pickFromGalary();
                                    break;
                                case R.id.photo_chooser_delete:
                                    // Deleting restores the placeholder image and clears both the
                                    // tag and the stored path, so the next click on this button
                                    // opens the menu without the delete item.
                                    button.setImageResource(R.mipmap.ic_upload_add_button);
                                    button.setTag(null);
                                    mPendingImagePath.remove(button.getId());
                                    break;
                            }
                        }

                        @Override
                        public int colorIntForItem(int which) {
                            // Every item gets the same color, whatever id is passed.
                            return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                        }
                    })
                    .show(getSupportFragmentManager());
        } else {
            BottomSheetFragment.newMenuInstance(R.menu.photo_chooser_menu)
                    .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                        @Override
                        public void onBottomSheetItemClicked(int which) {
                            switch (which) {
                                case R.id.photo_chooser_from_camera:
                                    mImagePickerHelper.pickFromCamera();
                                    break;
                                case R.id.photo_chooser_from_galary:
                                    mImagePickerHelper.pickFromGalary();
                                    break;
                            }
                        }

                        @Override
                        public int colorIntForItem(int which) {
                            return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                        }
                    })
                    .show(getSupportFragmentManager());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mImagePickerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setAccount(String account) {

    }

    @Override
    public void showStartSubmitingFeedback(String contact) {
        // The contact argument is not used here.
        showLoadingDialog();
    }

    @Override
    public void showFinishSubmitingFeedback() {
        dismissLoadingDialog();
        // The success prompt stays up until it is dismissed; only then does the activity set
        // result 103 and finish, so the caller gets that code after the user acknowledges.
        showPromptDialog(getString(R.string.help_feed_back_submit_success))
                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        setResult(103);
                        finish();
                    }
                });
    }

    @Override
    public void showErrorSubmitingFeedback(String msg, int code) {
        dismissLoadingDialog();
        // The default text joins message and code, e.g. msg "Bad request" with code 400 gives "Bad
        // request 400"; the two codes below replace it with localized strings instead.
        String tips = msg + " " + code;
        switch (code) {
            case 1001001:
                tips = getString(R.string.register_net_err_hint);
                break;
            case 5031001:
                tips = getString(R.string.register_service_err_hint);
                break;
        }
        showPromptDialog(tips);
    }

    @Override
    public void showFeedBackList(ArrayList<Feedback2ViewPresenter.FeedbackData> feedBackResponse) {

    }

}
