/*
 * Looks up each view of ResultActivity by resource id, casts it into the matching field of the
 * target, and attaches a debounced click listener to the next button that calls
 * onNextButtonClicked. bind returns an InnerUnbinder that keeps the button view, so a later unbind
 * can detach that listener and null every field bind set. Each lookup goes through
 * findRequiredView, so a layout lacking any of the five ids fails during bind, and the quoted
 * field description names the failing view.
 */
package cn.aldevia.kaichi.ui.module.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class ResultActivity$$ViewBinder<T extends ResultActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.result_indicator_imageview, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.result_indicator_imageview, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.result_next_button, "field 'mNextButton' and method 'onNextButtonClicked'");
    target.mNextButton = finder.castView(view, R.id.result_next_button, "field 'mNextButton'");
    // Kept on the unbinder because unbind nulls target.mNextButton but still has to reach this
    // view to remove its click listener.
    unbinder.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.result_title_textview, "field 'mResultTitleTextview'");
    target.mResultTitleTextview = finder.castView(view, R.id.result_title_textview, "field 'mResultTitleTextview'");
    view = finder.findRequiredView(source, R.id.result_detail_textview, "field 'mResultDetailTextview'");
    target.mResultDetailTextview = finder.castView(view, R.id.result_detail_textview, "field 'mResultDetailTextview'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own InnerUnbinder subclass with extra cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ResultActivity> implements Unbinder {
    private T target;

    View nextButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is set to null once the first one completes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mImageView = null;
      nextButtonView.setOnClickListener(null);
      target.mNextButton = null;
      target.mResultTitleTextview = null;
      target.mResultDetailTextview = null;
      target.mToolbar = null;
    }
  }
}
