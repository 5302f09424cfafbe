/*
 * Binds the fragment's view fields to views in a layout source, wires one click handler, and
 * returns an unbinder that undoes this. bind looks up each required view by id, casts it to the
 * field's type and assigns it on the target. The lifetime view also gets a debouncing click
 * listener that calls lifeTimeClicked, and that view is kept on the unbinder. The unbinder's
 * unbind nulls those fields and detaches the listener, and works once per bind.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;

public class PM25Fragment$$ViewBinder<T extends PM25Fragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // One local is reused for every lookup. The description strings name the target field, and the
    // lifetime entry also names the click method bound to it.
    View view;
    view = finder.findRequiredView(source, R.id.device_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    target.mDeviceInfoStateImageView = finder.castView(view, R.id.device_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    view = finder.findRequiredView(source, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    target.mCentripetalParticleView = finder.castView(view, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    view = finder.findRequiredView(source, R.id.device_info_sub_msg_textview, "field 'deviceInfoSubMsgTextview'");
    target.deviceInfoSubMsgTextview = finder.castView(view, R.id.device_info_sub_msg_textview, "field 'deviceInfoSubMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_device_connection_textview, "field 'deviceInfoDeviceConnectionTextview'");
    target.deviceInfoDeviceConnectionTextview = finder.castView(view, R.id.device_info_device_connection_textview, "field 'deviceInfoDeviceConnectionTextview'");
    view = finder.findRequiredView(source, R.id.pm_indoor_value, "field 'pmIndoorValue'");
    target.pmIndoorValue = finder.castView(view, R.id.pm_indoor_value, "field 'pmIndoorValue'");
    view = finder.findRequiredView(source, R.id.pm_outdoor_value, "field 'pmOutdoorValue'");
    target.pmOutdoorValue = finder.castView(view, R.id.pm_outdoor_value, "field 'pmOutdoorValue'");
    view = finder.findRequiredView(source, R.id.device_lifetime_value, "field 'deviceLifetimeValue'");
    target.deviceLifetimeValue = finder.castView(view, R.id.device_lifetime_value, "field 'deviceLifetimeValue'");
    view = finder.findRequiredView(source, R.id.device_lifetime_view, "field 'deviceLifetimeView' and method 'lifeTimeClicked'");
    target.deviceLifetimeView = finder.castView(view, R.id.device_lifetime_view, "field 'deviceLifetimeView'");
    // Kept on the unbinder before the listener is attached, so unbind can clear this exact view's
    // listener after the target field is nulled.
    unbinder.lifeTimeView = view;
    // The debouncing listener drops clicks fired in quick succession, so rapid taps run
    // lifeTimeClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lifeTimeClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.sleep_mode_tip, "field 'mSleepModeTips'");
    target.mSleepModeTips = finder.castView(view, R.id.sleep_mode_tip, "field 'mSleepModeTips'");
    return unbinder;
  }

  /**
   * Factory hook: a subclass of this binder can override it to return its own InnerUnbinder
   * subclass with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PM25Fragment> implements Unbinder {
    private T target;

    View lifeTimeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already cleared, so a second unbind fails here instead
      // of touching the fragment again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field bind assigned. lifeTimeView must already be set, which bind guarantees
     * before returning.
     */
    protected void unbind(T target) {
      target.mDeviceInfoStateImageView = null;
      target.mCentripetalParticleView = null;
      target.deviceInfoSubMsgTextview = null;
      target.deviceInfoDeviceConnectionTextview = null;
      target.pmIndoorValue = null;
      target.pmOutdoorValue = null;
      target.deviceLifetimeValue = null;
      lifeTimeView.setOnClickListener(null);
      target.deviceLifetimeView = null;
      target.mSleepModeTips = null;
    }
  }
}
