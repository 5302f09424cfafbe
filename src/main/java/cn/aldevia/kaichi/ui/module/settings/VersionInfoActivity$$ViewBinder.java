/*
 * Binds the five views of the version information screen onto the activity's fields: the toolbar,
 * the current-version text, the refresh button, the logo image and the version hint text. Each
 * view is looked up by resource id in source and cast to the type of its field. The returned
 * unbinder nulls all five fields exactly once, and the activity must not touch them after that.
 */
package cn.aldevia.kaichi.ui.module.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

import com.legendmohe.fontabletextview.FontableTextView;

public class VersionInfoActivity$$ViewBinder<T extends VersionInfoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, and the same instance is returned after every
    // field is filled.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is followed by castView, which converts the view to the field's declared type
    // and names the field in its report if that fails.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.version_info_current_textview, "field 'mVersionInfoCurrentTextview'");
    target.mVersionInfoCurrentTextview = finder.castView(view, R.id.version_info_current_textview, "field 'mVersionInfoCurrentTextview'");
    view = finder.findRequiredView(source, R.id.version_info_refresh_button, "field 'mVersionInfoRefreshButton'");
    target.mVersionInfoRefreshButton = finder.castView(view, R.id.version_info_refresh_button, "field 'mVersionInfoRefreshButton'");
    view = finder.findRequiredView(source, R.id.version_info_logo_imageview, "field 'mVersionInfoLogoImageview'");
    target.mVersionInfoLogoImageview = finder.castView(view, R.id.version_info_logo_imageview, "field 'mVersionInfoLogoImageview'");
    view = finder.findRequiredView(source, R.id.version_info_version_hint_textview, "field 'mVersionInfoVersionHintTextview'");
    target.mVersionInfoVersionHintTextview = finder.castView(view, R.id.version_info_version_hint_textview, "field 'mVersionInfoVersionHintTextview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the activity until unbind() and drops its reference afterwards, so a second unbind()
   * call throws.
   */
  protected static class InnerUnbinder<T extends VersionInfoActivity> implements Unbinder {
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

    /**
     * Clears the same five fields that bind() filled. A subclass overriding this should call super
     * to keep them cleared.
     */
    protected void unbind(T target) {
      target.mToolbar = null;
      target.mVersionInfoCurrentTextview = null;
      target.mVersionInfoRefreshButton = null;
      target.mVersionInfoLogoImageview = null;
      target.mVersionInfoVersionHintTextview = null;
    }
  }
}
