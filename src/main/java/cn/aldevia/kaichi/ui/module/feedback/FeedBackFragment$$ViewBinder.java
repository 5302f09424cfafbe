/*
 * Connects FeedBackFragment to its inflated view: bind finds the add button, the list, the
 * empty-list container and the progress bar, and assigns each to the target's field. It also makes
 * the add button call addFeedBackClick through a debounced listener. The returned InnerUnbinder
 * holds the add button so that unbind can remove that listener and then null all four fields.
 */
package cn.aldevia.kaichi.ui.module.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class FeedBackFragment$$ViewBinder<T extends FeedBackFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The add button is both a field and a click source, so one lookup serves both and the
    // description names both for failure messages.
    view = finder.findRequiredView(source, R.id.add_device_button, "field 'mAddFeedBack' and method 'addFeedBackClick'");
    target.mAddFeedBack = finder.<ImageView>castView(view, R.id.add_device_button, "field 'mAddFeedBack'");
    unbinder.addFeedBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through unchanged, since the handler takes a plain View.
        target.addFeedBackClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.feedback_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.feedback_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.feedback_empty_list_containner, "field 'mEmptyListContainner'");
    target.mEmptyListContainner = finder.<RelativeLayout>castView(view, R.id.feedback_empty_list_containner, "field 'mEmptyListContainner'");
    view = finder.findRequiredView(source, R.id.feedback_loading_progressBar, "field 'mLoadingProgressBar'");
    target.mLoadingProgressBar = finder.<ProgressBar>castView(view, R.id.feedback_loading_progressBar, "field 'mLoadingProgressBar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FeedBackFragment> implements Unbinder {
    private T target;

    View addFeedBackView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Binding can be undone once; a second call throws because target is cleared after the
      // first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      addFeedBackView.setOnClickListener(null);
      target.mAddFeedBack = null;
      target.mRecyclerView = null;
      target.mEmptyListContainner = null;
      target.mLoadingProgressBar = null;
    }
  }
}
