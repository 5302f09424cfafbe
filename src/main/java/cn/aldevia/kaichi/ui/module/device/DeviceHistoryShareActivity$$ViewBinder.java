/*
 * Binds the share screen's views into a DeviceHistoryShareActivity. bind looks up each required
 * view in the source by id, casts it into the matching field on the target and, for the five share
 * containers, attaches a debouncing click listener that forwards to target.onClick. The returned
 * InnerUnbinder holds the five clickable views so that unbind can later detach their listeners and
 * null the target's fields. bind must run before unbind, and unbind may run only once.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class DeviceHistoryShareActivity$$ViewBinder<T extends DeviceHistoryShareActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so that each clickable view can be stored in it as soon as it
    // is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the source. The quoted description names
    // the field and method in that error, so a missing view in the layout is reported against the
    // member that needs it.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.device_history_share_moments_container, "field 'mDeviceHistoryShareMomentsContainer' and method 'onClick'");
    target.mDeviceHistoryShareMomentsContainer = finder.castView(view, R.id.device_history_share_moments_container, "field 'mDeviceHistoryShareMomentsContainer'");
    // The view is stored in the unbinder so that its listener can be removed in unbind,
    // independent of the target's field.
    unbinder.view2131755181 = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a fast
    // double tap reaches onClick only once. All five containers route to the same target.onClick,
    // which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_history_share_weibo_container, "field 'mDeviceHistoryShareWeiboContainer' and method 'onClick'");
    target.mDeviceHistoryShareWeiboContainer = finder.castView(view, R.id.device_history_share_weibo_container, "field 'mDeviceHistoryShareWeiboContainer'");
    unbinder.view2131755180 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_history_share_wechat_container, "field 'mDeviceHistoryShareWechatContainer' and method 'onClick'");
    target.mDeviceHistoryShareWechatContainer = finder.castView(view, R.id.device_history_share_wechat_container, "field 'mDeviceHistoryShareWechatContainer'");
    unbinder.view2131755179 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_history_share_content_imageview, "field 'mDeviceHistoryShareContentImageview'");
    target.mDeviceHistoryShareContentImageview = finder.castView(view, R.id.device_history_share_content_imageview, "field 'mDeviceHistoryShareContentImageview'");
    // The Facebook and Twitter containers have no field on the target. Only their listener is
    // bound, so the unbinder's reference is the only way to reach them again.
    view = finder.findRequiredView(source, R.id.device_history_share_facebook_container, "method 'onClick'");
    unbinder.view2131755182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.device_history_share_twitter_container, "method 'onClick'");
    unbinder.view2131755183 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DeviceHistoryShareActivity> implements Unbinder {
    private T target;

    View view2131755179;

    View view2131755180;

    View view2131755181;

    View view2131755182;

    View view2131755183;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws instead of touching the cleared
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are cleared through the stored views rather than the target's fields, because the
     * Facebook and Twitter containers have no field. The content image view has no listener, so
     * only its field is nulled.
     */
    protected void unbind(T target) {
      target.mToolbar = null;
      view2131755181.setOnClickListener(null);
      target.mDeviceHistoryShareMomentsContainer = null;
      view2131755180.setOnClickListener(null);
      target.mDeviceHistoryShareWeiboContainer = null;
      view2131755179.setOnClickListener(null);
      target.mDeviceHistoryShareWechatContainer = null;
      target.mDeviceHistoryShareContentImageview = null;
      view2131755182.setOnClickListener(null);
      view2131755183.setOnClickListener(null);
    }
  }
}
