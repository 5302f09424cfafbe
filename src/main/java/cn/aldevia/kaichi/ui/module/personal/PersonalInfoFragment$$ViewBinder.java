/*
 * Wires the views of PersonalInfoFragment's inflated layout into its fields and click handlers,
 * and records what is needed to undo that. bind looks up each required view by id and casts it
 * into the matching fragment field. Clickable views get a DebouncingOnClickListener that forwards
 * to onItemClicked or onPurchasingClicked, and each of those views is kept on an InnerUnbinder.
 * The returned InnerUnbinder later nulls the same fields and removes every listener, so bind must
 * run before unbind, and unbind may run only once per binding.
 */
package cn.aldevia.kaichi.ui.module.personal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class PersonalInfoFragment$$ViewBinder<T extends PersonalInfoFragment> implements ViewBinder<T> {
  /**
   * Binds in a fixed sequence and reuses one local view variable throughout. findRequiredView is
   * used for every id, so a layout that lacks any of these ids fails during bind instead of
   * leaving a field null. The quoted description strings only feed those lookup and cast error
   * messages.
   */
  @Override
  @SuppressWarnings("ConstantConditions")
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be stored on it as soon as its
    // listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.person_profile_imageView, "field 'mProfileImageView'");
    target.mProfileImageView = finder.castView(view, R.id.person_profile_imageView, "field 'mProfileImageView'");
    view = finder.findRequiredView(source, R.id.person_name_textview, "field 'mPersionNameTextview'");
    target.mPersionNameTextview = finder.castView(view, R.id.person_name_textview, "field 'mPersionNameTextview'");
    view = finder.findRequiredView(source, R.id.person_years_old_textview, "field 'mYearsOldTextView'");
    target.mYearsOldTextView = finder.castView(view, R.id.person_years_old_textview, "field 'mYearsOldTextView'");
    view = finder.findRequiredView(source, R.id.person_phone_status_textview, "field 'mPhoneStatusTextview'");
    target.mPhoneStatusTextview = finder.castView(view, R.id.person_phone_status_textview, "field 'mPhoneStatusTextview'");
    view = finder.findRequiredView(source, R.id.person_email_status_textview, "field 'mEmailStatusTextview'");
    target.mEmailStatusTextview = finder.castView(view, R.id.person_email_status_textview, "field 'mEmailStatusTextview'");
    view = finder.findRequiredView(source, R.id.person_purchasing_status_textview, "field 'mPurchasingStatusTextview'");
    target.mPurchasingStatusTextview = finder.castView(view, R.id.person_purchasing_status_textview, "field 'mPurchasingStatusTextview'");
    view = finder.findRequiredView(source, R.id.person_bind_qq_imageview, "field 'mPersonBindQqImageview' and method 'onItemClicked'");
    target.mPersonBindQqImageview = finder.castView(view, R.id.person_bind_qq_imageview, "field 'mPersonBindQqImageview'");
    // Clickable views are kept on the unbinder because unbind must still reach them to clear their
    // listeners after the fragment fields have been nulled.
    unbinder.qqView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable has been posted to the
    // main thread, so a rapid double tap on a bind icon reaches onItemClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_bind_wechat_imageview, "field 'mPersonBindWechatImageview' and method 'onItemClicked'");
    target.mPersonBindWechatImageview = finder.castView(view, R.id.person_bind_wechat_imageview, "field 'mPersonBindWechatImageview'");
    unbinder.wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_bind_sina_imageview, "field 'mPersonBindSinaImageview' and method 'onItemClicked'");
    target.mPersonBindSinaImageview = finder.castView(view, R.id.person_bind_sina_imageview, "field 'mPersonBindSinaImageview'");
    unbinder.sinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_bind_facebook_imageview, "field 'mPersonBindFaceBookImageview' and method 'onItemClicked'");
    target.mPersonBindFaceBookImageview = finder.castView(view, R.id.person_bind_facebook_imageview, "field 'mPersonBindFaceBookImageview'");
    unbinder.facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_bind_twitter_imageview, "field 'mPersonBindTwitterImageview' and method 'onItemClicked'");
    target.mPersonBindTwitterImageview = finder.castView(view, R.id.person_bind_twitter_imageview, "field 'mPersonBindTwitterImageview'");
    unbinder.twitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    // The social-account container is only a field target with no listener, so it gets no slot on
    // the unbinder.
    view = finder.findRequiredView(source, R.id.person_social_platform_account_container, "field 'mPersonSocialPlatformAccountContainer'");
    target.mPersonSocialPlatformAccountContainer = finder.castView(view, R.id.person_social_platform_account_container, "field 'mPersonSocialPlatformAccountContainer'");
    view = finder.findRequiredView(source, R.id.person_phone_container, "field 'mPersonPhoneContainer' and method 'onItemClicked'");
    target.mPersonPhoneContainer = finder.castView(view, R.id.person_phone_container, "field 'mPersonPhoneContainer'");
    unbinder.phoneContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_purchasing_container, "field 'mPersonPurchasingContainer' and method 'onPurchasingClicked'");
    target.mPersonPurchasingContainer = finder.castView(view, R.id.person_purchasing_container, "field 'mPersonPurchasingContainer'");
    unbinder.purchasingContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, the purchasing container calls onPurchasingClicked without
        // passing the clicked view.
        target.onPurchasingClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.person_password_textview, "field 'mPasswordTextview' and method 'onItemClicked'");
    target.mPasswordTextview = finder.castView(view, R.id.person_password_textview, "field 'mPasswordTextview'");
    unbinder.passwordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    // The profile and email containers have no field on the fragment; they are looked up only to
    // attach onItemClicked, and they are tracked only so that unbind can remove the listener.
    view = finder.findRequiredView(source, R.id.person_profile_container, "method 'onItemClicked'");
    unbinder.profileContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.person_email_container, "method 'onItemClicked'");
    unbinder.emailContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can supply an InnerUnbinder subclass that overrides
   * unbind(T) to clear extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound fragment and every view that was given a click listener. Once target is set to
   * null, it also acts as the already-unbound flag.
   */
  protected static class InnerUnbinder<T extends PersonalInfoFragment> implements Unbinder {
    private T target;

    View qqView;

    View wechatView;

    View sinaView;

    View facebookView;

    View twitterView;

    View phoneContainerView;

    View purchasingContainerView;

    View passwordView;

    View profileContainerView;

    View emailContainerView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call finds target null and throws, so the fragment must call this exactly once per
     * bind. The null assignment comes after unbind(target) so that the overload still receives the
     * fragment.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls each fragment field that bind set and detaches the listeners, so the views stop
     * calling into the fragment. The listener views come from this object, not the fragment, so
     * they stay reachable after the fields are cleared.
     */
    protected void unbind(T target) {
      target.mProfileImageView = null;
      target.mPersionNameTextview = null;
      target.mYearsOldTextView = null;
      target.mPhoneStatusTextview = null;
      target.mEmailStatusTextview = null;
      target.mPurchasingStatusTextview = null;
      target.mPersonBindQqImageview = null;
      qqView.setOnClickListener(null);
      target.mPersonBindWechatImageview = null;
      wechatView.setOnClickListener(null);
      target.mPersonBindSinaImageview = null;
      sinaView.setOnClickListener(null);
      target.mPersonBindFaceBookImageview = null;
      facebookView.setOnClickListener(null);
      target.mPersonBindTwitterImageview = null;
      twitterView.setOnClickListener(null);
      target.mPersonSocialPlatformAccountContainer = null;
      target.mPersonPhoneContainer = null;
      phoneContainerView.setOnClickListener(null);
      target.mPersonPurchasingContainer = null;
      purchasingContainerView.setOnClickListener(null);
      target.mPasswordTextview = null;
      passwordView.setOnClickListener(null);
      profileContainerView.setOnClickListener(null);
      emailContainerView.setOnClickListener(null);
    }
  }
}
