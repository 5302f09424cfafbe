/*
 * A screen where the user enters a contact, writes feedback, picks a feedback type and attaches
 * images from three image buttons before sending it all through the presenter. Clicks arrive
 * through the view binder. The type chooser and each image button open a bottom sheet whose choice
 * either updates mFeedbackType or drives ImagePickerHelper, which reports picked images back into
 * mPendingImagePath keyed by button id. Submit checks the contact and the content, then hands
 * everything to FeedbackViewPresenter, whose show* callbacks drive the loading and prompt dialogs.
 * ImagePickerHelper receives the forwarded activity-result, permission and saved-state callbacks,
 * so it is created in onCreate.
 */
package cn.aldevia.kaichi.ui.module.help;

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
import android.widget.TextView;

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
import com.legendmohe.rappid.util.CommonUtil;
import com.legendmohe.rappid.util.LogUtil;
import com.legendmohe.rappid.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends MvpBaseAppCompatActivity<FeedbackViewPresenter> implements FeedbackView {
    private static final String TAG = "FeedbackActivity";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.help_feedback_contact_edittext)
    EditText mContactEdittext;
    @BindView(R.id.help_feedback_content_edittext)
    EditText mContentEdittext;
    @BindView(R.id.help_feed_back_type_chooser_textview)
    TextView mHelpFeedBackTypeChooserTextview;

    /**
     * Starts as SUGGESTION in setupViews, is replaced whenever a type is chosen from the bottom
     * sheet, and is sent as-is on submit.
     */
    private FeedbackType mFeedbackType;
    /**
     * Created in onCreate and fed the activity-result, permission and saved-state callbacks below.
     */
    private ImagePickerHelper mImagePickerHelper;
    /**
     * Maps an image button's view id to the thumbnail path picked for it, so at most one path is
     * kept per button. Picking again for the same button replaces its entry, and deleting removes
     * it. Only the values are submitted, so two filled buttons give two paths.
     */
    private Map<Integer, String> mPendingImagePath = new HashMap<>();

    public static enum FeedbackType {
        SUGGESTION, AFTERSALE, OTHERS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews binds views from it.
        setContentView(R.layout.activity_feedback);

        mImagePickerHelper = new ImagePickerHelper(this);

        // No root view is passed because binding works on the activity itself.
        setupViews(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * ImagePickerHelper
     * 以下是ImagePickerHelper所需的内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the helper without filtering by request code.
        mImagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected FeedbackViewPresenter createPresenterInstance() {
        return new FeedbackViewPresenter(this);
    }

    @Override
    public void setupViews(View rootView) {
        // Must run first, because the toolbar and the type text view used below stay null until
        // bound.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The shown label and mFeedbackType start out matching, both set to the suggestion type.
        mHelpFeedBackTypeChooserTextview.setText(R.string.feedback_type_suggest);
        mFeedbackType = FeedbackType.SUGGESTION;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /*
     * ImagePickerHelper
     * 以下是ImagePickerHelper所需的内容
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The helper's state goes into the bundle before the superclass saves its own.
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

    @OnClick(R.id.help_feed_back_type_chooser_textview)
    public void onTypeButtonSelected() {
        // Hides the soft keyboard, then shows the type menu. The chosen item sets both the label
        // and mFeedbackType.
        UIUtil.hideSoftKeyboard(getWindow());
        BottomSheetFragment.newMenuInstance(R.menu.feedback_type_chooser)
                .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                    @Override
                    public void onBottomSheetItemClicked(int which) {
                        FeedbackType type = null;
                        switch (which) {
                            case R.id.feedback_type_suggest:
                                mHelpFeedBackTypeChooserTextview.setText(R.string.feedback_type_suggest);
                                type = FeedbackType.SUGGESTION;
                                break;
                            case R.id.feedback_type_after_sale:
                                mHelpFeedBackTypeChooserTextview.setText(R.string.feedback_type_after_sale);
                                type = FeedbackType.AFTERSALE;
                                break;
                            case R.id.feedback_type_others:
                                mHelpFeedBackTypeChooserTextview.setText(R.string.feedback_type_others);
                                type = FeedbackType.OTHERS;
                                break;
                        }
                        // If the clicked id matches none of the three cases, type is still null
                        // here and mFeedbackType becomes null.
                        mFeedbackType = type;
                    }

                    @Override
                    public
                    @android.support.annotation.ColorInt
                    int colorIntForItem(int which) {
                        // Every item in this sheet uses the same default text color.
                        return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                    }
                }).show(getSupportFragmentManager());
    }

    @OnClick(R.id.help_feedback_submit_button)
    public void onSubmitButtonClicked() {
        LogUtil.d(TAG, "onSubmitButtonClicked");
        String contact = mContactEdittext.getText().toString();
        String content = mContentEdittext.getText().toString();
        // The contact is accepted if it passes either the email or the phone check. It is tested
        // before the content, so only a valid contact with non-empty content reaches the
        // presenter.
        if (!CommonUtil.validateEmail(contact) && !CommonUtil.validatePhoneNumber(contact)) {
            showPromptDialog(getString(R.string.prompt_invalid_contact));
        } else if (TextUtils.isEmpty(content)) {
            showPromptDialog(getString(R.string.prompt_empty_feedback));
        } else {
            // Passes the map's values, so the images follow the HashMap's iteration order rather
            // than button order.
            mPresenter.submitFeedback(contact, content, mFeedbackType, mPendingImagePath.values());
        }
    }

    @OnClick({R.id.help_feedback_chooser_one_imagebutton,
            R.id.help_feedback_chooser_two_imagebutton,
            R.id.help_feedback_chooser_three_imagebutton})
    public void onChooserButtonClicked(final ImageView button) {
        UIUtil.hideSoftKeyboard(getWindow());

        // The clicked button becomes the helper's target, and a new listener replaces any earlier
        // one, so a picked image is always recorded against the button clicked last.
        mImagePickerHelper.setSelectedImageView(button);
        mImagePickerHelper.setListener(new ImagePickerHelper.ImagePickerHelperListener() {
            @Override
            public void onImagePicked(ImageView selectedImageView, String imagePath, String thumbnailPath) {
                // Tagging the button with its own id marks it as holding an image; the check below
                // reads this mark to offer deletion.
                button.setTag(button.getId());
                mPendingImagePath.put(button.getId(), thumbnailPath);
            }

            @Override
            public void onUserDeniedPermission() {
            }
        });

        // A button whose tag equals its id already has an image, so its menu adds a delete item;
        // an untagged button offers only camera and gallery.
        if (button.getTag() != null && (Integer) button.getTag() == button.getId()) {
            BottomSheetFragment.newMenuInstance(R.menu.photo_chooser_delete_item_menu)
                    .setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
                        @Override
                        public void onBottomSheetItemClicked(int which) {
                            switch (which) {
                                case R.id.photo_chooser_delete:
                                    // Delete restores the add icon, clears the tag and drops the
                                    // stored path, so the image is not submitted.
                                    button.setImageResource(R.mipmap.ic_upload_add_button);
                                    button.setTag(null);
                                    mPendingImagePath.remove(button.getId());
                                    break;
                                case R.id.photo_chooser_from_camera:
                                    mImagePickerHelper.pickFromCamera();
                                    break;
                                case R.id.photo_chooser_from_galary:
                                    mImagePickerHelper.pickFromGalary();
                                    break;
                            }
                        }

                        @Override
                        public
                        @android.support.annotation.ColorInt
                        int colorIntForItem(int which) {
                            return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                        }
                    }).show(getSupportFragmentManager());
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
                        public
                        @android.support.annotation.ColorInt
                        int colorIntForItem(int which) {
                            return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
                        }
                    }).show(getSupportFragmentManager());
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded as-is to the helper, like activity results.
        mImagePickerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setAccount(String account) {
        // Prefills the contact field with the given account.
        mContactEdittext.setText(account);
    }

    @Override
    public void showStartSubmitingFeedback(String contact) {
        // The contact argument is not used; only the loading dialog is shown.
        showLoadingDialog();
    }

    @Override
    public void showFinishSubmitingFeedback() {
        dismissLoadingDialog();
        showPromptDialog(getString(R.string.help_feed_back_submit_success))
                .setDialogFragmentListener(new BaseDialogFragment.DialogFragmentListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        // The result is set and the activity finishes only once the success prompt
                        // is dismissed, not when it appears.
                        setResult(101);
                        finish();
                    }
                });
    }

    @Override
    public void showErrorSubmitingFeedback(String msg, int code) {
        // By default the message is followed by the code, e.g. msg "timeout" with code 500 gives
        // "timeout 500". The two codes below are replaced by localized hint strings instead.
        String tips = msg + " " + code;
        switch (code) {
            case 1001001:
                tips = getString(R.string.register_net_err_hint);
                break;
            case 5031001:
                tips = getString(R.string.register_service_err_hint);
                break;
        }
        // The loading dialog is dismissed before the prompt shows, whichever tip was chosen.
        dismissLoadingDialog();
        showPromptDialog(tips);
    }

    @Override
    public void showFeedBackList(ArrayList<Feedback2ViewPresenter.FeedbackData> feedBackResponse) {
        
    }
}
