/*
 * Binds a FeedbackActivity's views and click handlers from a source and returns an unbinder that
 * undoes the binding. bind looks up each required view through the Finder and casts it into the
 * target's field. Clickable views get a DebouncingOnClickListener that calls the matching activity
 * method, and each of those views is also kept on the InnerUnbinder so its listener can be removed
 * later. unbind may run only once per binding.
 */
package cn.aldevia.kaichi.ui.module.help;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as soon as it is
    // bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.help_feedback_contact_edittext, "field 'mContactEdittext'");
    target.mContactEdittext = finder.castView(view, R.id.help_feedback_contact_edittext, "field 'mContactEdittext'");
    view = finder.findRequiredView(source, R.id.help_feedback_content_edittext, "field 'mContentEdittext'");
    target.mContentEdittext = finder.castView(view, R.id.help_feedback_content_edittext, "field 'mContentEdittext'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // This view is both a field and a click source, so one lookup carries a description naming
    // both; the same view is then cast for the field and stored for listener removal.
    view = finder.findRequiredView(source, R.id.help_feed_back_type_chooser_textview, "field 'mHelpFeedBackTypeChooserTextview' and method 'onTypeButtonSelected'");
    target.mHelpFeedBackTypeChooserTextview = finder.castView(view, R.id.help_feed_back_type_chooser_textview, "field 'mHelpFeedBackTypeChooserTextview'");
    unbinder.typeChooserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTypeButtonSelected();
      }
    });
    // The submit button and the three image buttons get no field; only the view is kept so unbind
    // can clear its listener.
    view = finder.findRequiredView(source, R.id.help_feedback_submit_button, "method 'onSubmitButtonClicked'");
    unbinder.submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.help_feedback_chooser_one_imagebutton, "method 'onChooserButtonClicked'");
    unbinder.chooserOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into an ImageView, so all three image buttons share
        // onChooserButtonClicked and the activity tells them apart by the button passed in.
        target.onChooserButtonClicked(finder.<ImageView>castParam(p0, "doClick", 0, "onChooserButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.help_feedback_chooser_two_imagebutton, "method 'onChooserButtonClicked'");
    unbinder.chooserTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooserButtonClicked(finder.<ImageView>castParam(p0, "doClick", 0, "onChooserButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.help_feedback_chooser_three_imagebutton, "method 'onChooserButtonClicked'");
    unbinder.chooserThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooserButtonClicked(finder.<ImageView>castParam(p0, "doClick", 0, "onChooserButtonClicked", 0));
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FeedbackActivity> implements Unbinder {
    private T target;

    View typeChooserView;

    View submitView;

    View chooserOneView;

    View chooserTwoView;

    View chooserThreeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of clearing
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the bound fields and removes every click listener, so the views stop holding the
     * anonymous listeners, which capture the target.
     */
    protected void unbind(T target) {
      target.mContactEdittext = null;
      target.mContentEdittext = null;
      target.mToolbar = null;
      typeChooserView.setOnClickListener(null);
      target.mHelpFeedBackTypeChooserTextview = null;
      submitView.setOnClickListener(null);
      chooserOneView.setOnClickListener(null);
      chooserTwoView.setOnClickListener(null);
      chooserThreeView.setOnClickListener(null);
    }
  }
}
