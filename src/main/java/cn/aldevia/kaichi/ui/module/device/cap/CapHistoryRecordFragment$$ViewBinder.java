/*
 * Binds sixteen views of the history-record layout to fields of the fragment and returns an
 * Unbinder that clears them again. bind looks up each view in source by resource id, casts it to
 * the field's type and assigns it to target; each quoted string names the field in any error
 * message. The returned InnerUnbinder holds the target until unbind is called, then nulls the same
 * sixteen fields and drops its reference, so the bindings can be cleared once only.
 */
package cn.aldevia.kaichi.ui.module.device.cap;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

/**
 * The bound T extends CapHistoryRecordFragment is what lets this class, in the same package, write
 * that fragment's package-private view fields directly.
 */
public class CapHistoryRecordFragment$$ViewBinder<T extends CapHistoryRecordFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder wraps target before any lookup; the caller only receives it if all sixteen
    // lookups succeed, because a failed lookup throws out of bind.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // One local is reused for every lookup; each view is found first and then cast into its field
    // in a separate call.
    View view;
    // findRequiredView fails with an exception naming this field if the id is not found under
    // source, so a layout without this view cannot bind at all.
    view = finder.findRequiredView(source, R.id.device_history_clock_indicator_imageview, "field 'mDeviceHistoryClockIndicatorImageview'");
    // castView converts the found View to the field's declared type, ImageView here; a view of
    // another class is reported with the same field description.
    target.mDeviceHistoryClockIndicatorImageview = finder.castView(view, R.id.device_history_clock_indicator_imageview, "field 'mDeviceHistoryClockIndicatorImageview'");
    view = finder.findRequiredView(source, R.id.device_history_clock_title, "field 'mDeviceHistoryClockTitle'");
    target.mDeviceHistoryClockTitle = finder.castView(view, R.id.device_history_clock_title, "field 'mDeviceHistoryClockTitle'");
    view = finder.findRequiredView(source, R.id.device_history_clock_desc, "field 'mDeviceHistoryClockDesc'");
    target.mDeviceHistoryClockDesc = finder.castView(view, R.id.device_history_clock_desc, "field 'mDeviceHistoryClockDesc'");
    // The four container ids bind to RelativeLayout fields, so these views must be RelativeLayouts
    // in the layout for the cast to succeed.
    view = finder.findRequiredView(source, R.id.device_history_clock_container, "field 'mDeviceHistoryClockContainer'");
    target.mDeviceHistoryClockContainer = finder.castView(view, R.id.device_history_clock_container, "field 'mDeviceHistoryClockContainer'");
    view = finder.findRequiredView(source, R.id.device_history_house_indicator_imageview, "field 'mDeviceHistoryHouseIndicatorImageview'");
    target.mDeviceHistoryHouseIndicatorImageview = finder.castView(view, R.id.device_history_house_indicator_imageview, "field 'mDeviceHistoryHouseIndicatorImageview'");
    view = finder.findRequiredView(source, R.id.device_history_house_title, "field 'mDeviceHistoryHouseTitle'");
    target.mDeviceHistoryHouseTitle = finder.castView(view, R.id.device_history_house_title, "field 'mDeviceHistoryHouseTitle'");
    view = finder.findRequiredView(source, R.id.device_history_house_desc, "field 'mDeviceHistoryHouseDesc'");
    target.mDeviceHistoryHouseDesc = finder.castView(view, R.id.device_history_house_desc, "field 'mDeviceHistoryHouseDesc'");
    view = finder.findRequiredView(source, R.id.device_history_house_container, "field 'mDeviceHistoryHouseContainer'");
    target.mDeviceHistoryHouseContainer = finder.castView(view, R.id.device_history_house_container, "field 'mDeviceHistoryHouseContainer'");
    view = finder.findRequiredView(source, R.id.device_history_cigarette_indicator_imageview, "field 'mDeviceHistoryCigaretteIndicatorImageview'");
    target.mDeviceHistoryCigaretteIndicatorImageview = finder.castView(view, R.id.device_history_cigarette_indicator_imageview, "field 'mDeviceHistoryCigaretteIndicatorImageview'");
    view = finder.findRequiredView(source, R.id.device_history_cigarette_title, "field 'mDeviceHistoryCigaretteTitle'");
    target.mDeviceHistoryCigaretteTitle = finder.castView(view, R.id.device_history_cigarette_title, "field 'mDeviceHistoryCigaretteTitle'");
    view = finder.findRequiredView(source, R.id.device_history_cigarette_desc, "field 'mDeviceHistoryCigaretteDesc'");
    target.mDeviceHistoryCigaretteDesc = finder.castView(view, R.id.device_history_cigarette_desc, "field 'mDeviceHistoryCigaretteDesc'");
    view = finder.findRequiredView(source, R.id.device_history_cigarette_container, "field 'mDeviceHistoryCigaretteContainer'");
    target.mDeviceHistoryCigaretteContainer = finder.castView(view, R.id.device_history_cigarette_container, "field 'mDeviceHistoryCigaretteContainer'");
    view = finder.findRequiredView(source, R.id.device_history_date_indicator_imageview, "field 'mDeviceHistoryDateIndicatorImageview'");
    target.mDeviceHistoryDateIndicatorImageview = finder.castView(view, R.id.device_history_date_indicator_imageview, "field 'mDeviceHistoryDateIndicatorImageview'");
    view = finder.findRequiredView(source, R.id.device_history_date_title, "field 'mDeviceHistoryDateTitle'");
    target.mDeviceHistoryDateTitle = finder.castView(view, R.id.device_history_date_title, "field 'mDeviceHistoryDateTitle'");
    view = finder.findRequiredView(source, R.id.device_history_date_desc, "field 'mDeviceHistoryDateDesc'");
    target.mDeviceHistoryDateDesc = finder.castView(view, R.id.device_history_date_desc, "field 'mDeviceHistoryDateDesc'");
    view = finder.findRequiredView(source, R.id.device_history_date_container, "field 'mDeviceHistoryDateContainer'");
    target.mDeviceHistoryDateContainer = finder.castView(view, R.id.device_history_date_container, "field 'mDeviceHistoryDateContainer'");
    // Reached only after all four groups of clock, house, cigarette and date views are assigned,
    // four views per group.
    return unbinder;
  }

  /**
   * Overridable hook so a subclass can return its own InnerUnbinder subtype; bind calls it once
   * per binding.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Owns the link to one bound target; unbind is final so the null check and the reset of target
   * always wrap the protected per-field clearing.
   */
  protected static class InnerUnbinder<T extends CapHistoryRecordFragment> implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null afterwards marks the bindings as
     * cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws IllegalStateException instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference after clearing both marks this unbinder as used and stops it from
      // keeping the fragment reachable.
      target = null;
    }

    /**
     * Nulls exactly the sixteen fields that bind assigned, in the same order, so the fragment no
     * longer refers to the released views.
     */
    protected void unbind(T target) {
      target.mDeviceHistoryClockIndicatorImageview = null;
      target.mDeviceHistoryClockTitle = null;
      target.mDeviceHistoryClockDesc = null;
      target.mDeviceHistoryClockContainer = null;
      target.mDeviceHistoryHouseIndicatorImageview = null;
      target.mDeviceHistoryHouseTitle = null;
      target.mDeviceHistoryHouseDesc = null;
      target.mDeviceHistoryHouseContainer = null;
      target.mDeviceHistoryCigaretteIndicatorImageview = null;
      target.mDeviceHistoryCigaretteTitle = null;
      target.mDeviceHistoryCigaretteDesc = null;
      target.mDeviceHistoryCigaretteContainer = null;
      target.mDeviceHistoryDateIndicatorImageview = null;
      target.mDeviceHistoryDateTitle = null;
      target.mDeviceHistoryDateDesc = null;
      target.mDeviceHistoryDateContainer = null;
    }
  }
}
