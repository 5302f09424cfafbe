/*
 * Binds the air-quality fragment's views by resource id and wires a debounced click handler, then
 * returns an unbinder that undoes the binding. bind looks up each required view in the source,
 * casts it to the field's type and assigns it to the target. The clickable view is also kept on
 * the unbinder so unbind can detach its listener. The unbinder drops its target reference after
 * one unbind, so a second call throws.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;

import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;

public class CapAirQualityFragment$$ViewBinder<T extends CapAirQualityFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so the clickable view can be stored on it while binding
    // proceeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    target.mCentripetalParticleView = (CentripetalParticleView) finder.castView(view, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    view = finder.findRequiredView(source, R.id.device1_info_state_imageView, "field 'mDeviceInfoStateImageView' and method 'qualityOnClicked'");
    target.mDeviceInfoStateImageView = (UnrepeatableImageSwitcher) finder.castView(view, R.id.device1_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    // Kept on the unbinder because the target field is nulled on unbind, yet the listener must
    // still be removed from this exact view.
    unbinder.deviceInfoStateView = view;
    // The debouncing listener filters out clicks that arrive in quick succession, so a burst of
    // taps does not call qualityOnClicked repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qualityOnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.aqi_container, "field 'mAqiContainer'");
    target.mAqiContainer = (LinearLayout) finder.castView(view, R.id.aqi_container, "field 'mAqiContainer'");
    view = finder.findRequiredView(source, R.id.aqi_content_textview, "field 'mAqiConentTextview'");
    target.mAqiConentTextview = (TextView) finder.castView(view, R.id.aqi_content_textview, "field 'mAqiConentTextview'");
    view = finder.findRequiredView(source, R.id.co2_container, "field 'mCo2Container'");
    target.mCo2Container = (LinearLayout) finder.castView(view, R.id.co2_container, "field 'mCo2Container'");
    view = finder.findRequiredView(source, R.id.co2_content_textview, "field 'mCo2ContentTextview'");
    target.mCo2ContentTextview = (TextView) finder.castView(view, R.id.co2_content_textview, "field 'mCo2ContentTextview'");
    view = finder.findRequiredView(source, R.id.device_name_textview, "field 'mDeviceName'");
    target.mDeviceName = (TextView) finder.castView(view, R.id.device_name_textview, "field 'mDeviceName'");
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind, along with the one view whose listener has to be removed.
   */
  protected static class InnerUnbinder<T extends CapAirQualityFragment> implements Unbinder {
    private T target;

    View deviceInfoStateView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a repeat call fails instead of touching cleared
      // state.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulled only after the fields are cleared, so the check above catches any later call.
      target = null;
    }

    protected void unbind(T target) {
      target.mCentripetalParticleView = null;

      // Uses the stored view because the target's field for this view is cleared on the next line.
      deviceInfoStateView.setOnClickListener(null);
      target.mDeviceInfoStateImageView = null;

      target.mAqiContainer = null;
      target.mAqiConentTextview = null;
      target.mCo2Container = null;
      target.mCo2ContentTextview = null;
      target.mDeviceName = null;
    }
  }
}
