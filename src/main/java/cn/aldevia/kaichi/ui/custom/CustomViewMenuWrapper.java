/*
 * Wraps a menu item so it is drawn with a custom action view whose text view shows the item's
 * title. A constructor inflates the layout as the item's action view and looks up the title view.
 * A click on the action view then calls onOptionsItemSelected of the owning activity or fragment
 * with the wrapped item. Nearly every MenuItem method passes straight to the wrapped item; the two
 * setTitle overloads and setEnabled also update the title view, so the custom view matches the
 * item.
 */
package cn.aldevia.kaichi.ui.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CustomViewMenuWrapper implements MenuItem {

    /**
     * The item that all calls are passed to; init sets it before anything else in each
     * constructor.
     */
    MenuItem mInternalItem;
    /**
     * Weak references let the activity or fragment be collected instead of being kept alive by the
     * wrapper. Each constructor sets only one of the two fields and leaves the other null.
     */
    WeakReference<Activity> mActivity;
    WeakReference<Fragment> mFragment;
    /**
     * Title view inside the inflated action view; it is the only view in the custom layout that
     * this class updates.
     */
    TextView mTitleTextView;

    /**
     * The layout given by layoutRes must contain a TextView with id titleViewId, since init casts
     * the found view and sets its text at once.
     */
    public CustomViewMenuWrapper(MenuItem internalItem, Activity activity, @LayoutRes int layoutRes, @IdRes int titleViewId) {
        View actionView = init(internalItem, layoutRes, titleViewId);

        mActivity = new WeakReference(activity);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is dropped when the activity has been collected or the wrapped item is
                // disabled. Otherwise the activity handles it as if the menu item itself had been
                // selected.
                if (mActivity.get() != null && mInternalItem.isEnabled()) {
                    mActivity.get().onOptionsItemSelected(mInternalItem);
                }
            }
        });
    }

    /**
     * Works like the activity constructor, but clicks go to the fragment's onOptionsItemSelected.
     */
    public CustomViewMenuWrapper(MenuItem internalItem, Fragment fragment, @LayoutRes int layoutRes, @IdRes int titleViewId) {
        View actionView = init(internalItem, layoutRes, titleViewId);

        mFragment = new WeakReference(fragment);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment.get() != null && mInternalItem.isEnabled()) {
                    mFragment.get().onOptionsItemSelected(mInternalItem);
                }
            }
        });
    }

    @NonNull
    private View init(MenuItem internalItem, @LayoutRes int layoutRes, @IdRes int titleViewId) {
        mInternalItem = internalItem;
        View actionView = mInternalItem.setActionView(layoutRes).getActionView();
        mTitleTextView = (TextView) actionView.findViewById(titleViewId);
        mTitleTextView.setText(internalItem.getTitle());
        return actionView;
    }

    @Override
    public int getItemId() {
        return mInternalItem.getItemId();
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mTitleTextView.setText(title);
        return mInternalItem.setTitle(title);
    }

    @Override
    public boolean isChecked() {
        return mInternalItem.isChecked();
    }

    @Override
    public boolean expandActionView() {
        return mInternalItem.expandActionView();
    }

    @Override
    public MenuItem setOnActionExpandListener(final OnActionExpandListener onActionExpandListener) {
        return mInternalItem.setOnActionExpandListener(onActionExpandListener);
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return mInternalItem.getMenuInfo();
    }

    @Override
    public int getOrder() {
        return mInternalItem.getOrder();
    }

    @Override
    public char getNumericShortcut() {
        return mInternalItem.getNumericShortcut();
    }

    @Override
    public MenuItem setActionProvider(final ActionProvider actionProvider) {
        return mInternalItem.setActionProvider(actionProvider);
    }

    @Override
    public boolean hasSubMenu() {
        return mInternalItem.hasSubMenu();
    }

    @Override
    public MenuItem setActionView(final View view) {
        return mInternalItem.setActionView(view);
    }

    @Override
    public boolean isEnabled() {
        return mInternalItem.isEnabled();
    }

    @Override
    public Intent getIntent() {
        return mInternalItem.getIntent();
    }

    @Override
    public void setShowAsAction(final int i) {
        mInternalItem.setShowAsAction(i);
    }

    @Override
    public MenuItem setTitleCondensed(final CharSequence charSequence) {
        return mInternalItem.setTitleCondensed(charSequence);
    }

    @Override
    public MenuItem setEnabled(final boolean b) {
        // Sets the title view's enabled state as well as the item's. The click listeners check the
        // item's state, so a disabled item also stops forwarding clicks.
        mTitleTextView.setEnabled(b);
        return mInternalItem.setEnabled(b);
    }

    @Override
    public boolean isCheckable() {
        return mInternalItem.isCheckable();
    }

    @Override
    public char getAlphabeticShortcut() {
        return mInternalItem.getAlphabeticShortcut();
    }

    @Override
    public CharSequence getTitleCondensed() {
        return mInternalItem.getTitleCondensed();
    }

    @Override
    public boolean isVisible() {
        return mInternalItem.isVisible();
    }

    @Override
    public MenuItem setShowAsActionFlags(final int i) {
        return mInternalItem.setShowAsActionFlags(i);
    }

    @Override
    public MenuItem setIntent(final Intent intent) {
        return mInternalItem.setIntent(intent);
    }

    @Override
    public android.graphics.drawable.Drawable getIcon() {
        return mInternalItem.getIcon();
    }

    @Override
    public MenuItem setActionView(final int i) {
        return mInternalItem.setActionView(i);
    }

    @Override
    public MenuItem setCheckable(final boolean b) {
        return mInternalItem.setCheckable(b);
    }

    @Override
    public MenuItem setIcon(final int i) {
        return mInternalItem.setIcon(i);
    }

    @Override
    public MenuItem setTitle(final int i) {
        // The int overload takes a string resource id, which both the text view and the item
        // resolve.
        mTitleTextView.setText(i);
        return mInternalItem.setTitle(i);
    }

    @Override
    public MenuItem setAlphabeticShortcut(final char c) {
        return mInternalItem.setAlphabeticShortcut(c);
    }

    @Override
    public SubMenu getSubMenu() {
        return mInternalItem.getSubMenu();
    }

    @Override
    public ActionProvider getActionProvider() {
        return mInternalItem.getActionProvider();
    }

    @Override
    public MenuItem setNumericShortcut(final char c) {
        return mInternalItem.setNumericShortcut(c);
    }

    @Override
    public MenuItem setChecked(final boolean b) {
        return mInternalItem.setChecked(b);
    }

    @Override
    public boolean isActionViewExpanded() {
        return mInternalItem.isActionViewExpanded();
    }

    @Override
    public View getActionView() {
        return mInternalItem.getActionView();
    }

    @Override
    public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener onMenuItemClickListener) {
        return mInternalItem.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    public int getGroupId() {
        return mInternalItem.getGroupId();
    }

    @Override
    public boolean collapseActionView() {
        return mInternalItem.collapseActionView();
    }

    @Override
    public MenuItem setIcon(final Drawable drawable) {
        return mInternalItem.setIcon(drawable);
    }

    @Override
    public MenuItem setShortcut(final char c, final char c1) {
        return mInternalItem.setShortcut(c, c1);
    }

    @Override
    public CharSequence getTitle() {
        // Reads from the wrapped item, which setTitle keeps in step with the title view.
        return mInternalItem.getTitle();
    }

    @Override
    public MenuItem setVisible(final boolean b) {
        // Only the wrapped item changes; visibility, like the icon, checked state and shortcuts,
        // is not mirrored on the custom view.
        return mInternalItem.setVisible(b);
    }

}
