/*
 * Connects AddFeedbackRecordActivity to its layout: bind looks up the content field, the toolbar,
 * the submit button and three image chooser buttons in the source. It stores the two fields on the
 * target and attaches debounced click listeners that call the target's handlers. The returned
 * InnerUnbinder keeps the clicked views so that unbind can detach their listeners and clear the
 * target's fields, and it can do this once per bind.
 */
package cn.aldevia.kaichi.ui.module.feedback;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class AddFeedbackRecordActivity$$ViewBinder<T extends AddFeedbackRecordActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description when the id is absent, so binding stops
    // here if the layout lacks any of these views.
    view = finder.findRequiredView(source, R.id.help_feedback_content_edittext, "field 'mContentEdittext'");
    target.mContentEdittext = finder.castView(view, R.id.help_feedback_content_edittext, "field 'mContentEdittext'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.help_feedback_submit_button, "method 'onSubmitButtonClicked'");
    unbinder.submitButtonView = view;
    // The listener captures target, so the button keeps the activity reachable until unbind clears
    // the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubmitButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.help_feedback_chooser_one_imagebutton, "method 'onChooserButtonClicked'");
    unbinder.chooserOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All three chooser buttons go to the same handler, and castParam passes the clicked view
        // as an ImageView, which is how the handler tells the buttons apart.
        target.onChooserButtonClicked(finder.<ImageView>castParam(v, "doClick", 0, "onChooserButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.help_feedback_chooser_two_imagebutton, "method 'onChooserButtonClicked'");
    unbinder.chooserTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChooserButtonClicked(finder.<ImageView>castParam(v, "doClick", 0, "onChooserButtonClicked", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.help_feedback_chooser_three_imagebutton, "method 'onChooserButtonClicked'");
    unbinder.chooserThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChooserButtonClicked(finder.<ImageView>castParam(v, "doClick", 0, "onChooserButtonClicked", 0));
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AddFeedbackRecordActivity> implements Unbinder {
    private T target;

    View submitButtonView;

    View chooserOneView;

    View chooserTwoView;

    View chooserThreeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is set to null after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the views that carry listeners are held here; the bound fields are reached through
     * target.
     */
    protected void unbind(T target) {
      target.mContentEdittext = null;
      target.mToolbar = null;

      submitButtonView.setOnClickListener(null);

      chooserOneView.setOnClickListener(null);

      chooserTwoView.setOnClickListener(null);

      chooserThreeView.setOnClickListener(null);
    }
  }
}
