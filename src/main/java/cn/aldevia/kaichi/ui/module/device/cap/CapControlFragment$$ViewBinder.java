/*
 * Connects a CapControlFragment to its inflated layout. bind looks up each required view by id,
 * casts it to the field's type and stores it on the target. For the power, auto, sleep and
 * fan-level buttons it also installs a click listener that forwards to a target method. The
 * returned InnerUnbinder keeps those four button views so that unbind can clear their listeners
 * and then null every field bind set. bind must run before the fragment touches any of these
 * fields, and unbind may run only once per bind.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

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

public class CapControlFragment$$ViewBinder<T extends CapControlFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Created first so each button view can be recorded on it as that button is bound;
    // createUnbinder is protected so a subclass binder can return its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field in that error, so a layout missing any of these ids fails here rather than leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.device_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    target.mDeviceInfoStateImageView = finder.castView(view, R.id.device_info_state_imageView, "field 'mDeviceInfoStateImageView'");
    view = finder.findRequiredView(source, R.id.device_info_main_msg_textview, "field 'mDeviceInfoMainMsgTextview'");
    target.mDeviceInfoMainMsgTextview = finder.castView(view, R.id.device_info_main_msg_textview, "field 'mDeviceInfoMainMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_sub_msg_textview, "field 'mDeviceInfoSubMsgTextview'");
    target.mDeviceInfoSubMsgTextview = finder.castView(view, R.id.device_info_sub_msg_textview, "field 'mDeviceInfoSubMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_state_containner, "field 'mDeviceInfoStateContainner'");
    target.mDeviceInfoStateContainner = finder.castView(view, R.id.device_info_state_containner, "field 'mDeviceInfoStateContainner'");
    view = finder.findRequiredView(source, R.id.device_power_button, "field 'mDevicePowerButton' and method 'onDevicePowerButtonClick'");
    target.mDevicePowerButton = finder.castView(view, R.id.device_power_button, "field 'mDevicePowerButton'");
    // Kept on the unbinder so unbind can clear the listener on the view itself, independent of the
    // target's field.
    unbinder.powerButtonView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap reaches onDevicePowerButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDevicePowerButtonClick(p0);
      }
    });
    // Same pattern as the power button: cast field, view saved on the unbinder, click forwarded to
    // autoButtonOnClick.
    view = finder.findRequiredView(source, R.id.device_auto_button, "field 'mDeviceAutoButton' and method 'autoButtonOnClick'");
    target.mDeviceAutoButton = finder.castView(view, R.id.device_auto_button, "field 'mDeviceAutoButton'");
    unbinder.autoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.autoButtonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_sleep_button, "field 'mDeviceSleepButton' and method 'sleepButtonOnClick'");
    target.mDeviceSleepButton = finder.castView(view, R.id.device_sleep_button, "field 'mDeviceSleepButton'");
    unbinder.sleepButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sleepButtonOnClick(p0);
      }
    });
    // The fan-level button forwards to levelControlButtonClick, so the description string names
    // both the field and that method.
    view = finder.findRequiredView(source, R.id.device_fan_level_button, "field 'mDeviceFanLevelButton' and method 'levelControlButtonClick'");
    target.mDeviceFanLevelButton = finder.castView(view, R.id.device_fan_level_button, "field 'mDeviceFanLevelButton'");
    unbinder.fanLevelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.levelControlButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_info_control_button_containner, "field 'mDeviceInfoControlButtonContainner'");
    target.mDeviceInfoControlButtonContainner = finder.castView(view, R.id.device_info_control_button_containner, "field 'mDeviceInfoControlButtonContainner'");
    view = finder.findRequiredView(source, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    target.mCentripetalParticleView = finder.castView(view, R.id.centripetalParticleView, "field 'mCentripetalParticleView'");
    view = finder.findRequiredView(source, R.id.device_info_detail_msg_textview, "field 'mDeviceInfoDetailMsgTextview'");
    target.mDeviceInfoDetailMsgTextview = finder.castView(view, R.id.device_info_detail_msg_textview, "field 'mDeviceInfoDetailMsgTextview'");
    view = finder.findRequiredView(source, R.id.device_info_device_connection_textview, "field 'mDeviceInfoDeviceConnectionTextview'");
    target.mDeviceInfoDeviceConnectionTextview = finder.castView(view, R.id.device_info_device_connection_textview, "field 'mDeviceInfoDeviceConnectionTextview'");
    view = finder.findRequiredView(source, R.id.sleep_btn_container, "field 'mSleepBtnContainer'");
    target.mSleepBtnContainer = finder.castView(view, R.id.sleep_btn_container, "field 'mSleepBtnContainer'");
    view = finder.findRequiredView(source, R.id.device_control_container, "field 'mControlContainer'");
    target.mControlContainer = finder.castView(view, R.id.device_control_container, "field 'mControlContainer'");
    view = finder.findRequiredView(source, R.id.bgCentripetalParticleView, "field 'mBgCentripetalParticleView'");
    target.mBgCentripetalParticleView = finder.castView(view, R.id.bgCentripetalParticleView, "field 'mBgCentripetalParticleView'");
    // Handed back so the fragment can hold it and release these bindings in onDestroyView.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the four clickable views between bind and unbind; the view fields are
   * package-private so the enclosing binder can fill them.
   */
  protected static class InnerUnbinder<T extends CapControlFragment> implements Unbinder {
    private T target;

    View powerButtonView;

    View autoButtonView;

    View sleepButtonView;

    View fanLevelButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target becomes null after the first unbind, so a second call fails here instead of
      // touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Cleared only after the field work, so the guard above trips on every later call.
      target = null;
    }

    /**
     * Protected so a subclass unbinder can clear more fields; each button's listener is removed
     * before its field is nulled, so the view no longer calls back into the fragment.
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
      sleepButtonView.setOnClickListener(null);
      target.mDeviceSleepButton = null;
      fanLevelButtonView.setOnClickListener(null);
      target.mDeviceFanLevelButton = null;
      target.mDeviceInfoControlButtonContainner = null;
      target.mCentripetalParticleView = null;
      target.mDeviceInfoDetailMsgTextview = null;
      target.mDeviceInfoDeviceConnectionTextview = null;
      target.mSleepBtnContainer = null;
      target.mControlContainer = null;
      target.mBgCentripetalParticleView = null;
    }
  }
}
