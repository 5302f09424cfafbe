/*
 * Connects the timer screen's layout views to the activity's fields and click handlers, and later
 * disconnects them. bind looks up each required view by id under source and casts it into the
 * matching target field. For the two action buttons and the seven weekday buttons, it also records
 * the view on an InnerUnbinder and attaches a debouncing click listener that calls back into the
 * target. The returned InnerUnbinder is the only object that keeps those click views, so unbinding
 * must go through it to null the fields and detach the listeners.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.bigkoo.pickerview.lib.WheelView;
import com.kyleduo.switchbutton.SwitchButton;

public class DeviceTimerInfoActivity$$ViewBinder<T extends cn.aldevia.kaichi.ui.module.device.DeviceTimerInfoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each click view can be recorded on it as
    // soon as it is bound; createUnbinder is a protected hook, so a subclass can supply its own
    // InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string only names the field or method in the error that findRequiredView or
    // castView raises when the id is missing from the layout or the view has an unexpected type.
    view = finder.findRequiredView(source, R.id.device_timer_containner, "field 'mDeviceTimerOnContainner'");
    target.mDeviceTimerOnContainner = finder.castView(view, R.id.device_timer_containner, "field 'mDeviceTimerOnContainner'");
    view = finder.findRequiredView(source, R.id.device_timer_turn_on_switch, "field 'mDeviceTimerTurnOnSwitch'");
    target.mDeviceTimerTurnOnSwitch = finder.castView(view, R.id.device_timer_turn_on_switch, "field 'mDeviceTimerTurnOnSwitch'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.device_timer_turn_onoff_imageview, "field 'mTurnOnOffImageView'");
    target.mTurnOnOffImageView = finder.castView(view, R.id.device_timer_turn_onoff_imageview, "field 'mTurnOnOffImageView'");
    view = finder.findRequiredView(source, R.id.timer_info_ampm_wheelview, "field 'mTimerInfoAmpmWheelview'");
    target.mTimerInfoAmpmWheelview = finder.castView(view, R.id.timer_info_ampm_wheelview, "field 'mTimerInfoAmpmWheelview'");
    view = finder.findRequiredView(source, R.id.timer_info_hour_wheelview, "field 'mTimerInfoHourWheelview'");
    target.mTimerInfoHourWheelview = finder.castView(view, R.id.timer_info_hour_wheelview, "field 'mTimerInfoHourWheelview'");
    view = finder.findRequiredView(source, R.id.timer_info_minute_wheelview, "field 'mTimerInfoMinuteWheelview'");
    target.mTimerInfoMinuteWheelview = finder.castView(view, R.id.timer_info_minute_wheelview, "field 'mTimerInfoMinuteWheelview'");
    // This view carries both a field binding and a method binding, so the description names both.
    view = finder.findRequiredView(source, R.id.device_timer_on_action_button, "field 'mDeviceTimerOnActionButton' and method 'onDeviceTimerActionButtonClicked'");
    target.mDeviceTimerOnActionButton = finder.castView(view, R.id.device_timer_on_action_button, "field 'mDeviceTimerOnActionButton'");
    // Kept on the unbinder so that unbind can still detach the listener after the target field has
    // been nulled.
    unbinder.onActionButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been dispatched,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam converts the clicked View to the Button parameter that
        // onDeviceTimerActionButtonClicked declares; both action buttons share this handler, which
        // tells them apart by id.
        target.onDeviceTimerActionButtonClicked(finder.castParam(p0, "doClick", 0, "onDeviceTimerActionButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_off_action_button, "field 'mDeviceTimerOffActionButton' and method 'onDeviceTimerActionButtonClicked'");
    target.mDeviceTimerOffActionButton = finder.castView(view, R.id.device_timer_off_action_button, "field 'mDeviceTimerOffActionButton'");
    unbinder.offActionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeviceTimerActionButtonClicked(finder.castParam(p0, "doClick", 0, "onDeviceTimerActionButtonClicked", 0));
      }
    });
    // The weekday buttons have no fields, only a click method, so the unbinder holds the only
    // reference through which their listeners are removed.
    view = finder.findRequiredView(source, R.id.device_timer_sun_button, "method 'onWeekdayButtonClick'");
    unbinder.sunButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onWeekdayButtonClick takes a plain View, so no castParam conversion is needed here.
        target.onWeekdayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_mon_button, "method 'onWeekdayButtonClick'");
    unbinder.monButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekdayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_tue_button, "method 'onWeekdayButtonClick'");
    unbinder.tueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekdayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_wed_button, "method 'onWeekdayButtonClick'");
    unbinder.wedButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekdayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_thu_button, "method 'onWeekdayButtonClick'");
    unbinder.thuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekdayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_fri_button, "method 'onWeekdayButtonClick'");
    unbinder.friButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekdayButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_timer_sat_button, "method 'onWeekdayButtonClick'");
    unbinder.satButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekdayButtonClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until unbinding, plus one view per click binding; the view fields are
   * package-private so that bind in the enclosing class can fill them.
   */
  protected static class InnerUnbinder<T extends cn.aldevia.kaichi.ui.module.device.DeviceTimerInfoActivity> implements Unbinder {
    private T target;

    View onActionButtonView;

    View offActionButtonView;

    View sunButtonView;

    View monButtonView;

    View tueButtonView;

    View wedButtonView;

    View thuButtonView;

    View friButtonView;

    View satButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the state check and the clearing of target always run; subclasses extend unbind(T)
     * instead. After the first call target is null, so a second call throws IllegalStateException.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind assigned and removes every click listener, so the views stop
     * referencing anonymous listeners that capture the target.
     */
    protected void unbind(T target) {
      target.mDeviceTimerOnContainner = null;
      target.mDeviceTimerTurnOnSwitch = null;
      target.mToolbar = null;
      target.mTurnOnOffImageView = null;
      target.mTimerInfoAmpmWheelview = null;
      target.mTimerInfoHourWheelview = null;
      target.mTimerInfoMinuteWheelview = null;

      onActionButtonView.setOnClickListener(null);
      target.mDeviceTimerOnActionButton = null;

      offActionButtonView.setOnClickListener(null);
      target.mDeviceTimerOffActionButton = null;

      sunButtonView.setOnClickListener(null);

      monButtonView.setOnClickListener(null);

      tueButtonView.setOnClickListener(null);

      wedButtonView.setOnClickListener(null);

      thuButtonView.setOnClickListener(null);

      friButtonView.setOnClickListener(null);

      satButtonView.setOnClickListener(null);
    }
  }
}
