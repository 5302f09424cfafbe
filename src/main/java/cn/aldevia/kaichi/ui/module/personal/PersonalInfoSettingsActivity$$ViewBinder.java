/*
 * Connects the activity's views and click handlers to its fields and methods, and returns an
 * unbinder that undoes that wiring. bind looks up each required view in the source through the
 * Finder and casts it into the target field. It also gives the four clickable views a debouncing
 * listener that calls the target's handler, and keeps those views on the InnerUnbinder so their
 * listeners can be removed later. unbind can run only once: it nulls the fields, clears the
 * listeners and then drops the target.
 */
package cn.aldevia.kaichi.ui.module.personal;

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

public class PersonalInfoSettingsActivity$$ViewBinder<T extends cn.aldevia.kaichi.ui.module.personal.PersonalInfoSettingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target,
      final Object source) {
    // The unbinder is created first so that each clickable view can be recorded on it as soon as
    // that view is wired; createUnbinder is protected so a subclass binder can supply its own
    // unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.person_edit_profile_imageview, "field 'mProfileImageView'");
    target.mProfileImageView = finder.castView(view, R.id.person_edit_profile_imageview, "field 'mProfileImageView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.person_edit_name_textview, "field 'mPersonEditNameTextview'");
    target.mPersonEditNameTextview = finder.castView(view, R.id.person_edit_name_textview, "field 'mPersonEditNameTextview'");
    view = finder.findRequiredView(source, R.id.person_edit_date_of_birth_textview, "field 'mPersonEditDateOfBirthTextview'");
    target.mPersonEditDateOfBirthTextview = finder.castView(view, R.id.person_edit_date_of_birth_textview, "field 'mPersonEditDateOfBirthTextview'");
    // The description string names both the field and the method, so a failed lookup of this
    // required view reports every binding that depends on it.
    view = finder.findRequiredView(source, R.id.person_edit_male, "field 'mPersonEditMale' and method 'onSexChooserClick'");
    target.mPersonEditMale = finder.castView(view, R.id.person_edit_male, "field 'mPersonEditMale'");
    // The view is kept on the unbinder so its listener can be removed even after the target's
    // field has been nulled.
    unbinder.maleView = view;
    // Both sex views call the same handler, which tells them apart by the id of the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSexChooserClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_edit_female, "field 'mPersonEditFemale' and method 'onSexChooserClick'");
    target.mPersonEditFemale = finder.castView(view, R.id.person_edit_female, "field 'mPersonEditFemale'");
    unbinder.femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSexChooserClick(p0);
      }
    });
    // The profile and birth containers have no target field, so the reference on the unbinder is
    // the only handle for clearing their listeners.
    view = finder.findRequiredView(source, R.id.person_edit_profile_container, "method 'onProfileImageViewClicked'");
    unbinder.profileContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileImageViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.person_edit_birth_containner, "method 'onBirthPicherClick'");
    unbinder.birthContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBirthPicherClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends cn.aldevia.kaichi.ui.module.personal.PersonalInfoSettingsActivity> implements Unbinder {
    private T target;

    View maleView;

    View femaleView;

    View profileContainerView;

    View birthContainerView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Setting the target to null is what trips the guard above on a repeat call.
      target = null;
    }

    /**
     * Listeners are cleared through the views stored on the unbinder, not through the target's
     * fields, which is why this also works for the two containers that have no field.
     */
    protected void unbind(T target) {
      target.mProfileImageView = null;
      target.mToolbar = null;
      target.mPersonEditNameTextview = null;
      target.mPersonEditDateOfBirthTextview = null;
      maleView.setOnClickListener(null);
      target.mPersonEditMale = null;
      femaleView.setOnClickListener(null);
      target.mPersonEditFemale = null;
      profileContainerView.setOnClickListener(null);
      birthContainerView.setOnClickListener(null);
    }
  }
}
