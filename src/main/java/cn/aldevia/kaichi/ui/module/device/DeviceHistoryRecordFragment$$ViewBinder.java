/*
 * Connects the sixteen views of the DeviceHistoryRecordFragment layout to the fragment's
 * package-visible fields, and clears them again later. bind looks up each view by resource id
 * through the Finder, casts it to the field's declared type and assigns it. It then returns an
 * InnerUnbinder that holds the target, and calling unbind on that object nulls the same sixteen
 * fields. The assignments in bind and the nulling in unbind must stay in step: a field set in one
 * but missing from the other keeps its view reference after unbinding.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

/**
 * The type bound lets subclasses of the fragment reuse this binder, since every field it touches
 * is declared on DeviceHistoryRecordFragment.
 */
public class DeviceHistoryRecordFragment$$ViewBinder<T extends DeviceHistoryRecordFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, through an overridable factory, so a subclass can
    // supply its own unbinder type.
    InnerUnbinder<T> innerBinding = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted description
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.device_history_clock_indicator_imageview, "field 'mDeviceHistoryClockIndicatorImageview'");
    // castView converts the plain View to the field's declared type, an ImageView here, and a type
    // mismatch fails with the same description.
    target.mDeviceHistoryClockIndicatorImageview = finder.castView(view, R.id.device_history_clock_indicator_imageview, "field 'mDeviceHistoryClockIndicatorImageview'");
    view = finder.findRequiredView(source, R.id.device_history_clock_title, "field 'mDeviceHistoryClockTitle'");
    target.mDeviceHistoryClockTitle = finder.castView(view, R.id.device_history_clock_title, "field 'mDeviceHistoryClockTitle'");
    view = finder.findRequiredView(source, R.id.device_history_clock_desc, "field 'mDeviceHistoryClockDesc'");
    target.mDeviceHistoryClockDesc = finder.castView(view, R.id.device_history_clock_desc, "field 'mDeviceHistoryClockDesc'");
    // Each group of four ends with its RelativeLayout container, bound in the same way as the
    // image and text views before it.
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
    // The caller keeps this unbinder and must call unbind once, before the bound views are
    // dropped.
    return innerBinding;
  }

  /**
   * Returns a fresh unbinder for each bind call, so every binding is cleared independently.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound target until unbind, then releases it.
   */
  protected static class InnerUnbinder<T extends DeviceHistoryRecordFragment> implements Unbinder {
    /**
     * A null value marks the bindings as already cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call to unbind fails here instead of clearing fields on a target that has been
      // released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // The reference is dropped only after the fields are cleared, because the protected unbind
      // needs the target.
      target = null;
    }

    /**
     * Overridable by subclasses that bind more fields, and it nulls exactly the sixteen fields
     * that bind assigns.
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
