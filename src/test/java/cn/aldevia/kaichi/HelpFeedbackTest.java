/*
 * Drives the help and feedback tabs of MainActivity through a fresh sign-in against CloudServer:
 * the after-sale call with its permission request, the guide and privacy-policy screens, and
 * sending feedback with a photo, then reading that thread and replying. Results that Android would
 * deliver between activities, such as the permission answer, the gallery pick and a finished form,
 * are handed over by hand through Robolectric shadows. Each test clears the stored user first and
 * closes every opened activity after it.
 */
package cn.aldevia.kaichi;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import cn.aldevia.kaichi.ui.custom.BottomSheetFragment;
import cn.aldevia.kaichi.ui.custom.CustomLoadingDialog;
import cn.aldevia.kaichi.ui.custom.CustomPromptDialog;
import cn.aldevia.kaichi.ui.module.feedback.AddFeedbackRecordActivity;
import cn.aldevia.kaichi.ui.module.feedback.FeedBackRecordActivity;
import cn.aldevia.kaichi.ui.module.feedback.GalleryActivity;
import cn.aldevia.kaichi.ui.module.help.FeedbackActivity;
import cn.aldevia.kaichi.ui.module.help.GuideDetailActivity;
import cn.aldevia.kaichi.ui.module.help.PrivatePolicyActivity;
import cn.aldevia.kaichi.ui.module.login.LoginActivity;
import io.xlink.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help tab (after-sale call, guides, privacy policy) and the feedback tab and threads. */
@RunWith(KaichiTestRunner.class)
public class HelpFeedbackTest {
    private static final String PHONE = "13800000001";

    private final AppDriver mDriver = new AppDriver();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.clearUser();
    }

    @After
    public void tearDown() {
        mDriver.closeAll(false);
    }

    @Test
    public void afterSaleCallAsksForPermission() throws Exception {
        // Tab 1 is the help tab; the call item's text is built from the app's string with the
        // service number, so the row in the sheet is found by that text.
        Activity main = mDriver.tab(signIn(), 1);
        String item = main.getString(R.string.help_after_sale_make_call, "400-555-0199");
        openCallSheet(main, item);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // A denied answer must leave no call started and show the not-granted prompt that names
        // the number.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        mDriver.idle();
        assertEquals(main.getString(R.string.help_call_not_granted, "400-555-0199"), ProfileTest.prompt(main));

        // Once the permission is held, the same row starts the call straight away as an
        // ACTION_CALL with a tel: URI.
        shadowOf(mApp).grantPermissions(Manifest.permission.CALL_PHONE);
        openCallSheet(main, item);
        Intent call = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0199", call.getDataString());
    }

    @Test
    public void guidesAndPrivacyPolicyOpen() throws Exception {
        Activity main = mDriver.tab(signIn(), 1);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_action_guide_filter));
        Activity guide = mDriver.next();
        assertTrue(guide instanceof GuideDetailActivity);
        // The filter guide opens with five pages in its pager.
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.container)).getAdapter().getCount());
        fragmentView(main, "tab_help").findViewById(R.id.help_policy_item).performClick();
        assertTrue(mDriver.next() instanceof PrivatePolicyActivity);
    }

    @Test
    public void feedbackWithImageThenReadThreadAndReply() throws Exception {
        final Activity main = mDriver.tab(signIn(), 2);
        fragmentView(main, "tab_feedback").findViewById(R.id.add_device_button).performClick();
        final Activity form = mDriver.next();
        assertTrue(form instanceof FeedbackActivity);
        // The contact field is filled in with the signed-in account's phone number.
        assertEquals(PHONE, ((android.widget.TextView) form.findViewById(R.id.help_feedback_contact_edittext)).getText().toString());
        mDriver.type(R.id.help_feedback_content_edittext, "Fan is loud");
        mDriver.click(R.id.help_feedback_chooser_one_imagebutton);
        pickFromGallery(form);
        mDriver.click(R.id.help_feedback_submit_button);
        confirmPrompt(form, R.string.help_feed_back_submit_success);
        assertTrue(mDriver.waitFor(form::isFinishing, 5000));
        // Robolectric does not return the finished form's result to MainActivity, so it is passed
        // back here to make the feedback list reload.
        shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);

        final View list = fragmentView(main, "tab_feedback");
        assertTrue(mDriver.waitFor(() -> AppDriver.findByText(list, "Fan is loud") != null, 10000));
        View row = AppDriver.findByText(list, "Fan is loud");
        // The text view is nested inside the row, so parents are walked up to the view that
        // carries the row's click.
        while (row.getId() != R.id.feedback_item) {
            row = (View) row.getParent();
        }
        row.performClick();
        final Activity thread = mDriver.next();
        assertTrue(thread instanceof FeedBackRecordActivity);
        final View content = thread.getWindow().getDecorView();
        assertTrue(mDriver.waitFor(() -> AppDriver.findByText(content, "Fan is loud") != null, 10000));

        thread.findViewById(R.id.feedback_imageView1).performClick();
        Activity gallery = mDriver.next();
        assertTrue(gallery instanceof GalleryActivity);
        String url = gallery.getIntent().getStringArrayExtra("PHOTO_SOURCE_ID")[0];
        // Opening the URL fetches the uploaded photo from CloudServer, whose content type shows it
        // was stored as a JPEG.
        assertEquals("image/jpeg", new URL(url).openConnection().getContentType());

        thread.findViewById(R.id.feedback_record_reply_button).performClick();
        final Activity reply = mDriver.next();
        assertTrue(reply instanceof AddFeedbackRecordActivity);
        mDriver.type(R.id.help_feedback_content_edittext, "Still loud");
        mDriver.click(R.id.help_feedback_submit_button);
        confirmPrompt(reply, R.string.help_feed_back_submit_success);
        assertTrue(mDriver.waitFor(reply::isFinishing, 5000));
        // The reply's result is passed back so the thread reloads and shows the new message.
        shadowOf(thread).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), null);
        assertTrue(mDriver.waitFor(() -> AppDriver.findByText(content, "Still loud") != null, 10000));
    }

    @Test
    public void feedbackListOfflineDoesNotSpinForever() throws Exception {
        final Activity main = signIn();
        // The port is kept so the server can restart at the same base URL that the app and later
        // tests use.
        int port = new URL(CloudServer.getBaseUrl()).getPort();
        CloudServer.stop();
        try {
            mDriver.tab(main, 2);
            // With the server down, the loading dialog has to go away within 5 s rather than stay
            // up.
            assertTrue(mDriver.waitFor(() -> AppDriver.fragment(main, CustomLoadingDialog.class) == null, 5000));
        } finally {
            // The restart is in a finally block so a failed assertion does not leave the server
            // stopped for other tests.
            CloudServer.start(port);
        }
    }

    // ---- helpers

    private Activity signIn() throws Exception {
        // The account is created in the cloud first, so the sign-in hits an existing user.
        CloudServer.addUser(PHONE, "secret12", "Ann");
        mDriver.open(LoginActivity.class, null);
        return mDriver.signIn(PHONE, "secret12");
    }

    private static View fragmentView(Activity main, String tag) {
        // Throws a NullPointerException if no fragment carries the tag, which fails the test.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void openCallSheet(Activity main, String item) {
        fragmentView(main, "tab_help").findViewById(R.id.help_after_sale_item).performClick();
        mDriver.idle();
        sheetRow(main, item).performClick();
        mDriver.idle();
    }

    private View sheetRow(Activity activity, String text) {
        Fragment sheet = AppDriver.fragment(activity, BottomSheetFragment.class);
        // The sheet's rows live in its dialog window, not in the activity's view tree, so the
        // search starts at the dialog's decor view.
        return AppDriver.findByText(((BottomSheetFragment) sheet).getDialog().getWindow().getDecorView(), text);
    }

    /** Picks a photo in the gallery app the form starts, as the system hands it back. */
    private void pickFromGallery(Activity form) throws Exception {
        sheetRow(form, form.getString(R.string.photo_chooser_gallery)).performClick();
        mDriver.idle();
        File photo = new File(mApp.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 16 by 16 bitmap compressed as JPEG into the cache folder gives the form a real
            // image file to read and upload.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file's Uri is sent back as the chooser's OK result, as a gallery app would return
        // it.
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        mDriver.idle();
    }

    private void confirmPrompt(final Activity activity, int text) throws Exception {
        final String expected = activity.getString(text);
        assertTrue(mDriver.waitFor(() -> expected.equals(ProfileTest.prompt(activity)), 10000));
        CustomPromptDialog prompt = (CustomPromptDialog) AppDriver.fragment(activity, CustomPromptDialog.class);
        // The prompt may be shown as a dialog or embedded as a plain fragment view, so the button
        // is looked up in whichever one exists.
        View root = prompt.getDialog() != null ? prompt.getDialog().getWindow().getDecorView() : prompt.getView();
        root.findViewById(R.id.comfirm_button).performClick();
        mDriver.idle();
    }
}
