/*
 * Fills the eight view fields of a device row holder from its inflated row and clears them again
 * on unbind. bind looks up each id in turn, casts the view to the field's type and stores it, then
 * returns an InnerUnbinder that keeps a reference to the holder. Calling unbind on that object
 * nulls every field set here, but only once. The holder reference is dropped afterwards, so a
 * repeat call fails.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceListRecyclerViewAdapter$ViewHolder$$ViewBinder<T extends DeviceListRecyclerViewAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails if its id is missing from the row, so all eight ids must exist in the item
    // layout. The quoted text only names the field for that error.
    view = finder.findRequiredView(source, R.id.device_name_textview, "field 'mDeviceNameTextview'");
    target.mDeviceNameTextview = finder.castView(view, R.id.device_name_textview, "field 'mDeviceNameTextview'");
    view = finder.findRequiredView(source, R.id.device_version_imageview, "field 'mDeviceVesionImgview'");
    target.mDeviceVesionImgview = finder.castView(view, R.id.device_version_imageview, "field 'mDeviceVesionImgview'");
    view = finder.findRequiredView(source, R.id.device_icon_imageview, "field 'mDeviceIconImgview'");
    target.mDeviceIconImgview = finder.castView(view, R.id.device_icon_imageview, "field 'mDeviceIconImgview'");
    view = finder.findRequiredView(source, R.id.uptime_textview, "field 'mUptimeTextview'");
    target.mUptimeTextview = finder.castView(view, R.id.uptime_textview, "field 'mUptimeTextview'");
    view = finder.findRequiredView(source, R.id.rename_button, "field 'mRenameButton'");
    target.mRenameButton = finder.castView(view, R.id.rename_button, "field 'mRenameButton'");
    view = finder.findRequiredView(source, R.id.remove_button, "field 'mRemoveButton'");
    target.mRemoveButton = finder.castView(view, R.id.remove_button, "field 'mRemoveButton'");
    view = finder.findRequiredView(source, R.id.device_list_item_edit_container, "field 'mContainner'");
    // The edit container is stored as a plain View, so no cast is done for it.
    target.mContainner = view;
    view = finder.findRequiredView(source, R.id.device_state_imageview, "field 'mDeviceStateImageview'");
    target.mDeviceStateImageview = finder.castView(view, R.id.device_state_imageview, "field 'mDeviceStateImageview'");
    return unbinder;
  }

  /**
   * This method is protected, so a subclass may return its own InnerUnbinder. bind calls it before
   * any lookup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceListRecyclerViewAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the same eight fields that bind assigned. A field added to bind needs a matching line
     * here.
     */
    protected void unbind(T target) {
      target.mDeviceNameTextview = null;
      target.mDeviceVesionImgview = null;
      target.mDeviceIconImgview = null;
      target.mUptimeTextview = null;
      target.mRenameButton = null;
      target.mRemoveButton = null;
      target.mContainner = null;
      target.mDeviceStateImageview = null;
    }
  }
}
