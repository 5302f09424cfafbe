/*
 * Wires the timer list screen's views to their fields by resource id and routes taps on the add
 * button to onAddTimerClick, then returns an unbinder that undoes this. bind looks up each
 * required view in the source, casts it into the matching field of the target, and also stores the
 * add button view on the unbinder. The unbinder keeps the target until its one allowed unbind,
 * which clears every bound field and removes the click listener; any later call throws
 * IllegalStateException.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceTimerListActivity$$ViewBinder<T extends cn.aldevia.kaichi.ui.module.device.DeviceTimerListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is not in the source; the description string names the
    // field, and for the add button also the method, so that failure says what was being bound.
    view = finder.findRequiredView(source, R.id.timer_loading_progressBar, "field 'mTimerLoadingProgressBar'");
    target.mTimerLoadingProgressBar = finder.castView(view, R.id.timer_loading_progressBar, "field 'mTimerLoadingProgressBar'");
    view = finder.findRequiredView(source, R.id.timer_recyclerview, "field 'mTimerRecyclerview'");
    target.mTimerRecyclerview = finder.castView(view, R.id.timer_recyclerview, "field 'mTimerRecyclerview'");
    view = finder.findRequiredView(source, R.id.timer_empty_list_containner, "field 'mTimerEmptyListContainner'");
    target.mTimerEmptyListContainner = finder.castView(view, R.id.timer_empty_list_containner, "field 'mTimerEmptyListContainner'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.add_timer_button, "field 'mAddTimerButton' and method 'onAddTimerClick'");
    target.mAddTimerButton = finder.castView(view, R.id.add_timer_button, "field 'mAddTimerButton'");
    // The view is kept on the unbinder because unbind must take the listener off this same view
    // after the target's field has been cleared.
    unbinder.addTimerButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // calls onAddTimerClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddTimerClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can return its own InnerUnbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends cn.aldevia.kaichi.ui.module.device.DeviceTimerListActivity> implements Unbinder {
    private T target;

    View addTimerButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a finished unbind; nulling it afterwards also stops the unbinder from
      // holding on to the activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTimerLoadingProgressBar = null;
      target.mTimerRecyclerview = null;
      target.mTimerEmptyListContainner = null;
      target.mToolbar = null;
      // Relies on addTimerButtonView having been set in bind; the listener is removed before the
      // matching field is cleared.
      addTimerButtonView.setOnClickListener(null);
      target.mAddTimerButton = null;
    }
  }
}
