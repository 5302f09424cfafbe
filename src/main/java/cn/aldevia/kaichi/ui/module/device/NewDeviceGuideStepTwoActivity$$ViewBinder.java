/*
 * Binds the Wi-Fi step's views for ButterKnife. bind finds each required view in source and casts
 * it into the target activity's field. The show-password image and the connect button get
 * debounced listeners that call onShowPasswordImageClicked and onConnectButtonClick. Only those
 * two clickable views are kept on the returned InnerUnbinder. Its unbind nulls the target's
 * fields, detaches both listeners, and can run only once.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class NewDeviceGuideStepTwoActivity$$ViewBinder<T extends NewDeviceGuideStepTwoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.wifi_name_textview, "field 'mConnectWifiTextview'");
    target.mConnectWifiTextview = finder.castView(view, R.id.wifi_name_textview, "field 'mConnectWifiTextview'");
    view = finder.findRequiredView(source, R.id.connect_wifi_password_textview, "field 'mConnectWifiPasswordTextview'");
    target.mConnectWifiPasswordTextview = finder.castView(view, R.id.connect_wifi_password_textview, "field 'mConnectWifiPasswordTextview'");
    view = finder.findRequiredView(source, R.id.connect_show_password_image, "field 'mConnectShowPasswordImage' and method 'onShowPasswordImageClicked'");
    target.mConnectShowPasswordImage = finder.castView(view, R.id.connect_show_password_image, "field 'mConnectShowPasswordImage'");
    unbinder.showPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPasswordImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // The connect button has no matching field, so it is found but never cast. After this it is
    // reached only through connectButtonView.
    view = finder.findRequiredView(source, R.id.connect_wifi_button, "method 'onConnectButtonClick'");
    unbinder.connectButtonView = view;
    // Clicks that arrive before the first has been handled are dropped, so one tap calls
    // onConnectButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnectButtonClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target only until unbind, plus the two views whose listeners must be detached then.
   */
  protected static class InnerUnbinder<T extends NewDeviceGuideStepTwoActivity> implements Unbinder {
    private T target;

    View showPasswordView;

    View connectButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an Unbinder that has already run, so a second unbind throws instead of
      // repeating the cleanup.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mConnectWifiTextview = null;
      target.mConnectWifiPasswordTextview = null;
      // Detaching goes through the stored view because the target's field for it is being cleared
      // in the same pass.
      showPasswordView.setOnClickListener(null);
      target.mConnectShowPasswordImage = null;
      target.mToolbar = null;
      connectButtonView.setOnClickListener(null);
    }
  }
}
