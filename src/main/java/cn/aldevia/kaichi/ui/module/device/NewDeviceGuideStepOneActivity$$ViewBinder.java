/*
 * Binds the first new-device guide screen's toolbar, indicator image, title, tips text and next
 * button to their fields, and routes next-button clicks to onNextButtonClick. bind finds each
 * required view by id in the source, casts it into the target's field, and keeps the next button
 * view on the returned unbinder. That unbinder holds the target until its one allowed unbind,
 * which clears all five fields and the button's click listener; a second call throws
 * IllegalStateException.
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

public class NewDeviceGuideStepOneActivity$$ViewBinder<T extends cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepOneActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is missing from the source, and the description string
    // names the field being bound.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.add_device_guide_indicator_imageview, "field 'mAddDeviceGuideIndicatorImageview'");
    target.mAddDeviceGuideIndicatorImageview = finder.castView(view, R.id.add_device_guide_indicator_imageview, "field 'mAddDeviceGuideIndicatorImageview'");
    view = finder.findRequiredView(source, R.id.textView10, "field 'connectTitle'");
    target.connectTitle = finder.castView(view, R.id.textView10, "field 'connectTitle'");
    view = finder.findRequiredView(source, R.id.textView22, "field 'connectTips'");
    target.connectTips = finder.castView(view, R.id.textView22, "field 'connectTips'");
    view = finder.findRequiredView(source, R.id.action_button, "field 'mNextBtn' and method 'onNextButtonClick'");
    target.mNextBtn = finder.castView(view, R.id.action_button, "field 'mNextBtn'");
    // Stored so unbind can take the listener off this exact view after mNextBtn is cleared.
    unbinder.nextButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // calls onNextButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends cn.aldevia.kaichi.ui.module.device.NewDeviceGuideStepOneActivity> implements Unbinder {
    private T target;

    View nextButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran; nulling it afterwards also releases the activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mToolbar = null;
      target.mAddDeviceGuideIndicatorImageview = null;
      target.connectTitle = null;
      target.connectTips = null;
      // Depends on nextButtonView having been set during bind.
      nextButtonView.setOnClickListener(null);
      target.mNextBtn = null;
    }
  }
}
