/*
 * Wires the third step of the new-device guide to its layout for ButterKnife. bind finds each
 * required view in source and casts it into the matching field of the target activity. It gives
 * the two buttons debounced listeners that call onFreshClick and onStillClick. Both button views
 * are also stored on the InnerUnbinder that bind returns. A later unbind call nulls the target's
 * fields and removes those listeners, and it may run only once per bind.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.FontableButton;
import com.legendmohe.fontabletextview.FontableTextView;

public class NewDeviceGuideStepThreeActivity$$ViewBinder<T extends NewDeviceGuideStepThreeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each view with a listener can be stored on it as soon
    // as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle'");
    target.mToolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'");
    view = finder.findRequiredView(source, R.id.add_device_guide_indicator_imageview, "field 'mAddDeviceGuideIndicatorImageview'");
    target.mAddDeviceGuideIndicatorImageview = finder.castView(view, R.id.add_device_guide_indicator_imageview, "field 'mAddDeviceGuideIndicatorImageview'");
    // The description names both the field and the method, so the error for a missing view reports
    // everything that depended on it.
    view = finder.findRequiredView(source, R.id.fresh_next_button, "field 'mFreshButton' and method 'onFreshClick'");
    target.mFreshButton = finder.castView(view, R.id.fresh_next_button, "field 'mFreshButton'");
    unbinder.freshButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // one quick double tap does not call onFreshClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreshClick();
      }
    });
    view = finder.findRequiredView(source, R.id.still_next_button, "field 'mStillButton' and method 'onStillClick'");
    target.mStillButton = finder.castView(view, R.id.still_next_button, "field 'mStillButton'");
    unbinder.stillButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStillClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Keeps the button views apart from the target's fields because unbind nulls those fields but
   * still needs the views to detach their listeners.
   */
  protected static class InnerUnbinder<T extends NewDeviceGuideStepThreeActivity> implements Unbinder {
    private T target;

    View freshButtonView;

    View stillButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is null after the first unbind, so a second call
      // throws instead of clearing views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mToolbar = null;
      target.mToolbarTitle = null;
      target.mAddDeviceGuideIndicatorImageview = null;
      // Nulling the field before detaching the listener works because the listener is cleared
      // through freshButtonView, which is stored separately.
      target.mFreshButton = null;
      freshButtonView.setOnClickListener(null);
      target.mStillButton = null;
      stillButtonView.setOnClickListener(null);
    }
  }
}
