/*
 * Binds the language settings screen's list view and toolbar onto the activity's fields, looking
 * each one up by resource id in source. It returns an unbinder that later sets those same two
 * fields back to null. The description string passed with each lookup names the target field, so a
 * failed lookup can be reported against it.
 */
package cn.aldevia.kaichi.ui.module.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class LanguageSettingActivity$$ViewBinder<T extends LanguageSettingActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.settings_lang_items_listview, "field 'mItemsListView'");
    target.mItemsListView = finder.castView(view, R.id.settings_lang_items_listview, "field 'mItemsListView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    return unbinder;
  }

  /**
   * Overridable hook, so a subclass binder can return its own unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends LanguageSettingActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null right after clearing the fields, so a second unbind() call fails
      // here instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mItemsListView = null;
      target.mToolbar = null;
    }
  }
}
