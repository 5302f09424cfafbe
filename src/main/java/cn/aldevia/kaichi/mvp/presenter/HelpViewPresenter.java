/*
 * Places a phone call to the after-sale line from the help screen. makeCallToAfterSale checks
 * CALL_PHONE and calls at once if it is granted. Otherwise it asks through the view, which must be
 * a Fragment because of the cast. That fragment must pass its onRequestPermissionsResult on to
 * this presenter, which then calls or has the view say the call is not permitted.
 */
package cn.aldevia.kaichi.mvp.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.aldevia.kaichi.mvp.view.HelpView;

import com.legendmohe.rappid.mvp.MvpBaseFragmentPresenter;
import com.legendmohe.rappid.util.LogUtil;

/**
 * Presenter of the help screen: places the after-sale call, asking for CALL_PHONE first when it
 * is not yet granted.
 */
public class HelpViewPresenter extends MvpBaseFragmentPresenter<HelpView> {
    private static final String TAG = "HelpViewPresenter";

    /**
     * Ties the permission answer to this request; onRequestPermissionsResult ignores answers that
     * carry any other code.
     */
    private static final int REQUEST_CODE_CALL_PHONE = 100;
    private static final String AFTER_SALE_NUMBER = "400-555-0199";

    public HelpViewPresenter(HelpView view) {
        super(view);
    }

    public void makeCallToAfterSale() {
        Context context = getView().getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        } else {
            // Asked through the fragment so the answer comes back to its onRequestPermissionsResult.
            ((Fragment) getView()).requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALL_PHONE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_CALL_PHONE) {
            return;
        }
        // An empty grantResults array counts as a refusal, the same as an explicit denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        } else {
            getView().showCallNotPermitted();
        }
    }

    private void placeCall() {
        LogUtil.d(TAG, "placeCall: " + AFTER_SALE_NUMBER);
        // ACTION_CALL dials straight away instead of opening the dialer, which is why CALL_PHONE
        // is checked first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + AFTER_SALE_NUMBER));
        // The flag lets the call start from the view's context even when that context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getView().getContext().startActivity(intent);
    }
}
