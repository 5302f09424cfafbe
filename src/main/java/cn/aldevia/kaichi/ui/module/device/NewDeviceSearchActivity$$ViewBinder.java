/*
 * Connects each of the eight view fields of NewDeviceSearchActivity to its view in the layout. It
 * finds each view by resource id through the Finder and casts it to the field's type. It then
 * returns an unbinder that sets those same eight fields back to null. Call bind() before the
 * returned Unbinder's unbind(). Only one unbind() call is allowed; a second one throws.
 */
package cn.aldevia.kaichi.ui.module.device;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class NewDeviceSearchActivity$$ViewBinder<T extends NewDeviceSearchActivity> implements ViewBinder<T> {

    /**
     * Holds the activity until unbind() runs; a null target means the bindings were already
     * cleared.
     */
    protected static class InnerUnbinder<T extends NewDeviceSearchActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override // butterknife.Unbinder
        public final void unbind() {
            // Makes unbind() one-shot: a repeated call fails loudly instead of silently clearing
            // fields again.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // Fields are cleared first, then the reference is dropped, so the null check above
            // catches any later call.
            unbind(this.target);
            this.target = null;
        }

        /**
         * This is a separate protected step, so a subclass can clear more fields here while the
         * final unbind() keeps the once-only check.
         */
        protected void unbind(T target) {
            target.mDeviceRecyclerview = null;
            target.mDeviceNotFoundHintImageView = null;
            target.mNextButton = null;
            target.mDeviceSearchingProgressBar = null;
            target.mToolbar = null;
            target.mNewDeviceSearchStateTextview = null;
            target.mNewDeviceSearchStateDetailTextview = null;
            target.mDeviceRecyclerviewContainer = null;
        }
    }

    @Override // butterknife.internal.ViewBinder
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup. If a required view is missing or has the
        // wrong type, the exception propagates and no unbinder is returned.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // The quoted field name is passed along only so a failed lookup or cast can name the field
        // in its error.
        View view = (View) finder.findRequiredView(source, R.id.device_recyclerview, "field 'mDeviceRecyclerview'");
        // castView converts the found view to the field's declared type. Lookup and cast repeat in
        // this pattern for each of the eight fields.
        target.mDeviceRecyclerview = (RecyclerView) finder.castView(view, R.id.device_recyclerview, "field 'mDeviceRecyclerview'");
        View view2 = (View) finder.findRequiredView(source, R.id.device_not_found_hint_imageview, "field 'mDeviceNotFoundHintImageView'");
        target.mDeviceNotFoundHintImageView = (ImageView) finder.castView(view2, R.id.device_not_found_hint_imageview, "field 'mDeviceNotFoundHintImageView'");
        View view3 = (View) finder.findRequiredView(source, R.id.action_button, "field 'mNextButton'");
        target.mNextButton = (Button) finder.castView(view3, R.id.action_button, "field 'mNextButton'");
        View view4 = (View) finder.findRequiredView(source, R.id.device_searching_progressBar, "field 'mDeviceSearchingProgressBar'");
        target.mDeviceSearchingProgressBar = (ProgressBar) finder.castView(view4, R.id.device_searching_progressBar, "field 'mDeviceSearchingProgressBar'");
        View view5 = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view5, R.id.toolbar, "field 'mToolbar'");
        View view6 = (View) finder.findRequiredView(source, R.id.new_device_search_state_textview, "field 'mNewDeviceSearchStateTextview'");
        target.mNewDeviceSearchStateTextview = (TextView) finder.castView(view6, R.id.new_device_search_state_textview, "field 'mNewDeviceSearchStateTextview'");
        View view7 = (View) finder.findRequiredView(source, R.id.new_device_search_state_detail_textview, "field 'mNewDeviceSearchStateDetailTextview'");
        target.mNewDeviceSearchStateDetailTextview = (TextView) finder.castView(view7, R.id.new_device_search_state_detail_textview, "field 'mNewDeviceSearchStateDetailTextview'");
        View view8 = (View) finder.findRequiredView(source, R.id.device_recyclerview_container, "field 'mDeviceRecyclerviewContainer'");
        target.mDeviceRecyclerviewContainer = (RelativeLayout) finder.castView(view8, R.id.device_recyclerview_container, "field 'mDeviceRecyclerviewContainer'");
        return unbinder;
    }

    /**
     * Factory hook: a subclass overrides it to return its own InnerUnbinder subclass.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
