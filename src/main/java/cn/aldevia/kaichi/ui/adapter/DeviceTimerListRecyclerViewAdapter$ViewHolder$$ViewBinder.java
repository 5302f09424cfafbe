/*
 * Fills the view fields of a timer row holder from its item view, wires two click handlers, and
 * undoes both on unbind. Each id is fetched with findRequiredView, which fails when the view is
 * absent, and is then cast to the field type. Taps on the delete text and on the delete image
 * button go through DebouncingOnClickListener to the holder's delete_textview and
 * onLeftDeleteButtonClicked. The unbinder keeps those two views so it can detach their listeners
 * before nulling every field; a second unbind throws IllegalStateException.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceTimerListRecyclerViewAdapter$ViewHolder$$ViewBinder<T extends DeviceTimerListRecyclerViewAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.delete_textview, "field 'mDeleteTextview' and method 'delete_textview'");
    target.mDeleteTextview = finder.castView(view, R.id.delete_textview, "field 'mDeleteTextview'");
    // Saved here because the local view variable is reused for the next lookup, and unbind needs
    // this view to clear its listener.
    unbinder.deleteTextView = view;
    // Clicks go through a debouncing listener, so a rapid double tap reaches delete_textview only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete_textview();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_button_imagebutton, "field 'mDeleteButtonImagebutton' and method 'onLeftDeleteButtonClicked'");
    target.mDeleteButtonImagebutton = finder.castView(view, R.id.delete_button_imagebutton, "field 'mDeleteButtonImagebutton'");
    // Kept for the same reason as deleteTextView: unbind clears this view's listener.
    unbinder.deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftDeleteButtonClicked();
      }
    });
    // The remaining views only fill fields; they get no listeners and need no cleanup beyond
    // nulling.
    view = finder.findRequiredView(source, R.id.timer_enable_switch, "field 'mTimerEnableSwitch'");
    target.mTimerEnableSwitch = finder.castView(view, R.id.timer_enable_switch, "field 'mTimerEnableSwitch'");
    view = finder.findRequiredView(source, R.id.repeat_date_textView, "field 'mRepeatDateTextView'");
    target.mRepeatDateTextView = finder.castView(view, R.id.repeat_date_textView, "field 'mRepeatDateTextView'");
    view = finder.findRequiredView(source, R.id.target_date_textview, "field 'mTargetDateTextview'");
    target.mTargetDateTextview = finder.castView(view, R.id.target_date_textview, "field 'mTargetDateTextview'");
    view = finder.findRequiredView(source, R.id.swipe_target, "field 'mSwipeTarget'");
    target.mSwipeTarget = finder.castView(view, R.id.swipe_target, "field 'mSwipeTarget'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.swipe_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.timer_arrow_indicator, "field 'mArrowIndicator'");
    target.mArrowIndicator = finder.castView(view, R.id.timer_arrow_indicator, "field 'mArrowIndicator'");
    view = finder.findRequiredView(source, R.id.timer_resizeable_container, "field 'mResizeableContainer'");
    target.mResizeableContainer = finder.castView(view, R.id.timer_resizeable_container, "field 'mResizeableContainer'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceTimerListRecyclerViewAdapter.ViewHolder> implements Unbinder {
    private T target;

    /**
     * Both are assigned during bind, and unbind calls setOnClickListener on both, so bind must
     * have run before unbind.
     */
    View deleteTextView;
    View deleteButtonView;
    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Listeners are removed before the fields are cleared, so the views stop calling into a
      // holder whose fields are null.
      deleteTextView.setOnClickListener(null);
      target.mDeleteTextview = null;
      deleteButtonView.setOnClickListener(null);
      target.mDeleteButtonImagebutton = null;
      target.mTimerEnableSwitch = null;
      target.mRepeatDateTextView = null;
      target.mTargetDateTextview = null;
      target.mSwipeTarget = null;
      target.mContainer = null;
      target.mArrowIndicator = null;
      target.mResizeableContainer = null;
    }
  }
}
