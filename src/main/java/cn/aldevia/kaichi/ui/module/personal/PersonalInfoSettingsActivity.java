/*
 * Shows and edits the user's nickname, sex, birth year and month, and avatar, and hands them to a
 * presenter to save. onCreate binds the views, fills them from stored preferences, the current
 * username and the stored avatar URL, then sets up an image picker whose picked image goes to a
 * square crop written to avatar.jpg in the app files directory. onActivityResult handles the crop
 * result; other results, permission answers and saved state are forwarded to the picker helper.
 * The done menu item checks the nickname and calls the presenter, and the view callbacks at the
 * end handle start, success and error of saving.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldevia.common.manager.UserManager;
import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.mvp.presenter.PersonalInfoSettingsPresenter;
import cn.aldevia.kaichi.mvp.view.PersonalInfoSettingsView;
import cn.aldevia.kaichi.ui.custom.BornDatePickerFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.BottomSheetView;
import cn.aldevia.kaichi.util.AppUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.legendmohe.rappid.helper.ImagePickerHelper;
import com.legendmohe.rappid.mvp.MvpBaseAppCompatActivity;
import com.legendmohe.rappid.util.ImageUtil;
import com.legendmohe.rappid.util.PrefUtil;
import com.legendmohe.rappid.util.UIUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

public class PersonalInfoSettingsActivity extends MvpBaseAppCompatActivity<PersonalInfoSettingsPresenter>
        implements PersonalInfoSettingsView {

    private static final int REQUEST_CROP_PICTURE = 100;
    private static final String TAG = "PersonalInfoSettingsActivity";

    @BindView(R.id.person_edit_profile_imageview)
    ImageView mProfileImageView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.person_edit_name_textview)
    EditText mPersonEditNameTextview;

    @BindView(R.id.person_edit_date_of_birth_textview)
    TextView mPersonEditDateOfBirthTextview;

    @BindView(R.id.person_edit_male)
    ImageView mPersonEditMale;

    @BindView(R.id.person_edit_female)
    ImageView mPersonEditFemale;

    /**
     * Holds the chosen birth year and month with the day kept at 1; both setupViews and the
     * picker's done callback set it that way.
     */
    private Calendar mBirthCalendar;

    /**
     * Tracks which sex view is selected; on a successful save it is written to preferences as 0
     * for male and 1 for female.
     */
    private boolean mIsMale;
    /**
     * Path of the cropped avatar; it stays null until a crop succeeds and is passed to the
     * presenter exactly as it is.
     */
    private String mImagePickerFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_settings);
        // Must run after setContentView so the views exist, and before setupViews, which reads and
        // writes them.
        ButterKnife.bind(this);

        // Null is passed because the views are already bound from the layout and setupViews does
        // not use its argument.
        setupViews(null);

        // The lifecycle and permission callbacks below all forward to this helper, which is
        // assigned only here.
        mImagePickerHelper = new ImagePickerHelper(this, null);
        mImagePickerHelper.setListener(new ImagePickerHelper.ImagePickerHelperListener() {
            @Override
            public void onImagePicked(ImageView selectedImageView, String filePath, String fileUri) {
                // Every crop writes to the same avatar.jpg and replaces any earlier one;
                // onActivityResult reads the result back from this fixed path.
                File croppedFile = new File(getFilesDir(), "avatar.jpg");
                Uri dest = Uri.fromFile(croppedFile);
                // start cropping activity for pre-acquired image saved on the device
                Crop.of(Uri.fromFile(new File(fileUri)), dest).asSquare().start(PersonalInfoSettingsActivity.this);
            }

            @Override
            public void onUserDeniedPermission() {

            }
        });
    }

    @Override
    public void setupViews(View contentView) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Sex is stored as 0 for male and 1 for female, matching showSuccessSavingUserInfo; when
        // nothing is stored the default of 0 selects male, and any other value selects neither
        // view.
        int savedSex = PrefUtil.getIntValue(this, "PREF_KEY_USER_SEX", 0);
        switch (savedSex) {
            case 0:
                // The click handler is called directly so that the two views' selected states and
                // mIsMale stay in step.
                onSexChooserClick(mPersonEditMale);
                break;
            case 1:
                onSexChooserClick(mPersonEditFemale);
                break;
        }

        String username = AppUtils.getPresentUsername();
        mPersonEditNameTextview.setText(username);

        // Month is a zero-based Calendar.MONTH value, because showSuccessSavingUserInfo stores
        // Calendar.MONTH directly; the defaults apply until a save has written these keys.
        int savedBornYear = PrefUtil.getIntValue(this, "PREF_KEY_USER_BORN_YEAR", 2000);
        int savedBornMonth = PrefUtil.getIntValue(this, "PREF_KEY_USER_BORN_MONTH", 1);
        // The time comes from the current moment; the day is set to 1 so the saved month stays.
        mBirthCalendar = Calendar.getInstance();
        mBirthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mBirthCalendar.set(Calendar.YEAR, savedBornYear);
        mBirthCalendar.set(Calendar.MONTH, savedBornMonth);
        syncBirthPresentation();

        String avatarUrl = UserManager.getInstance().getAvatarUrl();
        // With no stored avatar URL, the image view is left as it is.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Uri uri = Uri.parse(avatarUrl);
            // The cast requires the view bound to this id to be a SimpleDraweeView; any other type
            // throws ClassCastException.
            SimpleDraweeView profileImageView = (SimpleDraweeView) this.mProfileImageView;
            profileImageView.setImageURI(uri);
        }
    }

    @Override
    protected PersonalInfoSettingsPresenter createPresenterInstance() {
        return new PersonalInfoSettingsPresenter(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a successful crop is handled here; a cancelled crop and every other request code
        // are passed on to the image picker helper.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            String croppedFilePath = new File(getFilesDir(), "avatar.jpg").getAbsolutePath();
            Bitmap croppedImage = null;
            try {
                // Scales the cropped file to the image view's current size and scale type; if the
                // file is missing, the exception is only printed and the method carries on.
                croppedImage = ImageUtil.scaleImageFile(getContext(), Uri.fromFile(new File(croppedFilePath)), mProfileImageView.getWidth(), mProfileImageView.getHeight(), mProfileImageView.getScaleType());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            final SimpleDraweeView profileImageView = (SimpleDraweeView) this.mProfileImageView;
            GenericDraweeHierarchy hierarchy = profileImageView.getHierarchy();
            Drawable drawable = new BitmapDrawable(getResources(), croppedImage);
            // The same drawable is used as both the placeholder and the image, so the new avatar
            // shows at once in the drawee.
            hierarchy.setPlaceholderImage(drawable);
            hierarchy.setImage(drawable, 100, false);

            // Set only after the preview is updated, so the next save sends the path of the newly
            // cropped avatar.
            mImagePickerFilePath = croppedFilePath;
        } else
            mImagePickerHelper.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);

        // Gives the done item a custom view; returning true lets the menu show.
        AppUtils.applyMenuCustomView(this, menu.findItem(R.id.action_done));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the done item is consumed here; every other item, including home-up, goes to super.
        if (item.getItemId() == R.id.action_done) {
            attemptSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void attemptSave() {
        UIUtil.hideSoftKeyboard(getWindow());

        // The nickname is trimmed, so a name made only of spaces counts as empty.
        String nickname = mPersonEditNameTextview.getText().toString().trim();

        // An empty nickname gets one prompt and one longer than 20 characters gets another; for
        // example, "  Ann  " trims to "Ann", which has length 3 and reaches the presenter.
        if (TextUtils.isEmpty(nickname))
            showPromptDialog(getString(R.string.prompt_empty_nickname));
        else if (nickname.length() < 1 || nickname.length() > 20)
            showPromptDialog(getString(R.string.prompt_invaild_length_nickname));
        else
            mPresenter.attmptSave(nickname, mPersonEditMale.isSelected(), mBirthCalendar, mImagePickerFilePath);
    }

    @OnClick(R.id.person_edit_profile_container)
    public void onProfileImageViewClicked() {
        showAvatarPickerBottomSheet(PersonalInfoSettingsActivity.this);
    }

    public void showAvatarPickerBottomSheet(Context context) {
        UIUtil.hideSoftKeyboard(getWindow());

        // Rows come from photo_chooser_menu, and a click reports the menu item id as which.
        BottomSheetFragment sheetFragment = BottomSheetFragment.newMenuInstance(R.menu.photo_chooser_menu);
        sheetFragment.setOnBottomSheetItemClickListener(new BottomSheetView.OnBottomSheetItemClickListenerAdapter() {
            @Override
            public void onBottomSheetItemClicked(int which) {
                // Ids other than camera and gallery are ignored.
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
                // Every row uses the same text color.
                return ContextCompat.getColor(getContext(), R.color.karcher_text_default);
            }
        });
        sheetFragment.show(getSupportFragmentManager());
    }

    ImagePickerHelper mImagePickerHelper;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super so the picker helper receives every permission answer.
        mImagePickerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the picker helper store its own state next to the activity's, so it can be restored
        // on recreation.
        mImagePickerHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mImagePickerHelper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @OnClick(R.id.person_edit_birth_containner)
    public void onBirthPicherClick(View view) {
        // Only the birth container opens the picker; a call for any other view does nothing.
        switch (view.getId()) {
            case R.id.person_edit_birth_containner:
                showBirthChooser(mBirthCalendar);
                break;
        }
    }

    private void showBirthChooser(Calendar date) {
        UIUtil.hideSoftKeyboard(getWindow());

        // The picker starts at the currently shown date, not at the saved preference; it gets a
        // copy, so only "Done" changes the date to save.
        BornDatePickerFragment.newInstance(getString(R.string.person_edit_date_of_birth), (Calendar) date.clone())
                .setBornDatePickerListener(new BornDatePickerFragment.BornDatePickerListener() {
                    @Override
                    public void done(Calendar date) {
                        // Takes only the picked year and month; the day is set to 1 so lenient
                        // Calendar cannot roll into the next month.
                        mBirthCalendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);
                        syncBirthPresentation();
                    }
                }).show(getSupportFragmentManager());
    }

    /**
     * MONTHS is indexed by the zero-based Calendar.MONTH value, so it needs entries 0 to 11
     * starting with January; for example, year 1995 and month index 4 display as "1995, " followed
     * by the string for the fifth entry.
     */
    private void syncBirthPresentation() {
        String year = String.valueOf(mBirthCalendar.get(Calendar.YEAR));
        String month = getString(BornDatePickerFragment.MONTHS[mBirthCalendar.get(Calendar.MONTH)]);
        mPersonEditDateOfBirthTextview.setText(year + ", " + month);
    }

    @OnClick({R.id.person_edit_male, R.id.person_edit_female})
    public void onSexChooserClick(View view) {
        switch (view.getId()) {
            case R.id.person_edit_male:
            case R.id.person_edit_female:
                // Exactly one of the two views ends up selected, and clicking the view that is
                // already selected changes nothing.
                mPersonEditMale.setSelected(view.getId() == R.id.person_edit_male);
                mPersonEditFemale.setSelected(view.getId() == R.id.person_edit_female);
                mIsMale = view.getId() == R.id.person_edit_male;
                break;
        }
    }

    @Override
    public void showSuccessSavingUserInfo() {
        // Sex and birth date are written to preferences only after a successful save, so after an
        // error the stored values stay as they were and the next visit shows them again.
        int year = mBirthCalendar.get(Calendar.YEAR);
        int month = mBirthCalendar.get(Calendar.MONTH);
        PrefUtil.setIntValue(this, "PREF_KEY_USER_BORN_YEAR", year);
        PrefUtil.setIntValue(this, "PREF_KEY_USER_BORN_MONTH", month);
        PrefUtil.setIntValue(this, "PREF_KEY_USER_SEX", mIsMale ? 0 : 1);

        dismissLoadingDialog();
        finish();
    }

    @Override
    public void showErrorSavingUserInfo(String error) {
        // The screen stays open on error, so the user can try again with the same input.
        dismissLoadingDialog();
        showPromptDialog(error);
    }

    @Override
    public void showStartSavingUserInfo() {
        // Both result callbacks dismiss this dialog again, one on success and one on error.
        showLoadingDialog(getString(R.string.dialog_loading));
    }
}
