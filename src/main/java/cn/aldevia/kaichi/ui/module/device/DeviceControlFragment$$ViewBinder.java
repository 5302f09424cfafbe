/*
 * Binds the fragment's view fields to views found by ID in a source, attaches click handlers to
 * the four control buttons, and returns an unbinder that undoes the wiring. bind looks up each
 * required view through the Finder, casts it to the field's type and stores it on the target. For
 * each button it also keeps the view on the unbinder and sets a debouncing listener that forwards
 * to one of the fragment's click methods. The unbinder holds the target until its single allowed
 * unbind call, which removes the four listeners and nulls every field bound here.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;
import cn.aldevia.kaichi.ui.custom.CentripetalParticleView;

import com.legendmohe.fontabletextview.FontableTextView;
import com.legendmohe.rappid.ui.UnrepeatableImageSwitcher;
import com.legendmohe.rappid.ui.UnswipableViewPager;

public class DeviceControlFragment$$ViewBinder<T extends DeviceControlFragment> implements ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field, and the method for buttons, so a missing ID
   * is reported against the member that needed it. The single view variable is reused for every
   * lookup in turn.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each button view can be recorded on it the
    // moment it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.device_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    target.mDeviceInfoStateImageView = finder.<UnrepeatableImageSwitcher>castView(view, R.id.device_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    view = finder.findRequiredView(source, R.id.device_info_main_msg_textview, "field 'mDeviceInfoMainMsgTextview'");
    target.mDeviceInfoMainMsgTextview = finder.<TextView>castView(view, R.id.device_info_main_msg_textview, "field 'mDeviceInfoMainMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_sub_msg_textview, "field 'mDeviceInfoSubMsgTextview'");
    target.mDeviceInfoSubMsgTextview = finder.<TextView>castView(view, R.id.device_info_sub_msg_textview, "field 'mDeviceInfoSubMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_state_containner, "field 'mDeviceInfoStateContainner'");
    target.mDeviceInfoStateContainner = finder.<RelativeLayout>castView(view, R.id.device_info_state_containner, "field 'mDeviceInfoStateContainner'");
    view = finder.findRequiredView(source, R.id.device_power_button, "field 'mDevicePowerButton' and method 'onDevicePowerButtonClick'");
    target.mDevicePowerButton = finder.<UnrepeatableImageSwitcher>castView(view, R.id.device_power_button, "field 'mDevicePowerButton'");
    // The view is kept on the unbinder so unbind can clear the listener directly, since it nulls
    // the fragment's own field in the same pass.
    unbinder.powerButtonView = view;
    // DebouncingOnClickListener suppresses repeated clicks delivered in quick succession, then
    // forwards the accepted click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDevicePowerButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_auto_button, "field 'mDeviceAutoButton' and method 'onDeviceControlButtonClick'");
    target.mDeviceAutoButton = finder.<UnrepeatableImageSwitcher>castView(view, R.id.device_auto_button, "field 'mDeviceAutoButton'");
    unbinder.autoButtonView = view;
    // The auto, fan-level and sleep-mode buttons all forward to onDeviceControlButtonClick, which
    // tells them apart by view ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeviceControlButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_fan_level_button, "field 'mDeviceFanLevelButton' and method 'onDeviceControlButtonClick'");
    target.mDeviceFanLevelButton = finder.<UnrepeatableImageSwitcher>castView(view, R.id.device_fan_level_button, "field 'mDeviceFanLevelButton'");
    unbinder.fanLevelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeviceControlButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_sleep_mode_button, "field 'mDeviceSleepModeButton' and method 'onDeviceControlButtonClick'");
    target.mDeviceSleepModeButton = finder.<UnrepeatableImageSwitcher>castView(view, R.id.device_sleep_mode_button, "field 'mDeviceSleepModeButton'");
    unbinder.sleepModeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeviceControlButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_info_control_button_containner, "field 'mDeviceInfoControlButtonContainner'");
    target.mDeviceInfoControlButtonContainner = finder.<LinearLayout>castView(view, R.id.device_info_control_button_containner, "field 'mDeviceInfoControlButtonContainner'");
    view = finder.findRequiredView(source, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    target.mCentripetalParticleView = finder.<CentripetalParticleView>castView(view, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    view = finder.findRequiredView(source, R.id.device_info_detail_msg_textview, "field 'mDeviceInfoDetailMsgTextview'");
    target.mDeviceInfoDetailMsgTextview = finder.<TextView>castView(view, R.id.device_info_detail_msg_textview, "field 'mDeviceInfoDetailMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_device_connection_textview, "field 'mDeviceInfoDeviceConnectionTextview'");
    target.mDeviceInfoDeviceConnectionTextview = finder.<FontableTextView>castView(view, R.id.device_info_device_connection_textview, "field 'mDeviceInfoDeviceConnectionTextview'");
    view = finder.findRequiredView(source, R.id.device_control_container, "field 'mControlContainer'");
    target.mControlContainer = finder.<UnswipableViewPager>castView(view, R.id.device_control_container, "field 'mControlContainer'");
    return unbinder;
  }

  /**
   * An overridable hook, so a subclass can supply its own InnerUnbinder with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound target and the four clickable views between bind and unbind; it is returned to
   * the caller of bind.
   */
  protected static class InnerUnbinder<T extends DeviceControlFragment> implements Unbinder {
    private T target;

    View powerButtonView;

    View autoButtonView;

    View fanLevelButtonView;

    View sleepModeButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final so the single-use check can't be bypassed: target is nulled after the first call, so
     * any later call throws IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed through the views saved at bind time rather than through the target's
     * fields. For each button the listener is cleared just before its field is nulled.
     */
    protected void unbind(T target) {
      target.mDeviceInfoStateImageView = null;
      target.mDeviceInfoMainMsgTextview = null;
      target.mDeviceInfoSubMsgTextview = null;
      target.mDeviceInfoStateContainner = null;
      powerButtonView.setOnClickListener(null);
      target.mDevicePowerButton = null;
      autoButtonView.setOnClickListener(null);
      target.mDeviceAutoButton = null;
      fanLevelButtonView.setOnClickListener(null);
      target.mDeviceFanLevelButton = null;
      sleepModeButtonView.setOnClickListener(null);
      target.mDeviceSleepModeButton = null;
      target.mDeviceInfoControlButtonContainner = null;
      target.mCentripetalParticleView = null;
      target.mDeviceInfoDetailMsgTextview = null;
      target.mDeviceInfoDeviceConnectionTextview = null;
      target.mControlContainer = null;
    }
  }
}
