/*
 * Copies the three TextView references of a share-request row holder out of its item view, and
 * clears them again on unbind. bind looks up each id with findRequiredView, which fails when the
 * view is absent, casts the view to the field's type, and returns an unbinder that holds the
 * holder. Unbinding nulls the fields and forgets the holder, so a second unbind throws
 * IllegalStateException.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceShareRecyclerViewAdapter$ViewHolder$$ViewBinder<T extends DeviceShareRecyclerViewAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so the returned unbinder owns this holder; createUnbinder is the hook a
    // subclass can override.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.username_textview, "field 'mUsernameTextview'");
    target.mUsernameTextview = finder.castView(view, R.id.username_textview, "field 'mUsernameTextview'");
    view = finder.findRequiredView(source, R.id.email_textview, "field 'mEmailTextview'");
    target.mEmailTextview = finder.castView(view, R.id.email_textview, "field 'mEmailTextview'");
    view = finder.findRequiredView(source, R.id.status_textview, "field 'mStatusTextview'");
    target.mStatusTextview = finder.castView(view, R.id.status_textview, "field 'mStatusTextview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceShareRecyclerViewAdapter.ViewHolder> implements Unbinder {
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

    protected void unbind(T target) {
      target.mUsernameTextview = null;
      target.mEmailTextview = null;
      target.mStatusTextview = null;
    }
  }
}
