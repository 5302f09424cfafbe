/*
 * Binds the two views of a NewDeviceSearchRecyclerViewAdapter.ViewHolder by resource id and
 * returns an Unbinder that clears them again. bind looks each id up in the source with
 * findRequiredView, casts it into the target field, and returns the InnerUnbinder built by
 * createUnbinder.
 */
package cn.aldevia.kaichi.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.aldevia.kaichi.R;

public class NewDeviceSearchRecyclerViewAdapter$ViewHolder$$ViewBinder<T extends NewDeviceSearchRecyclerViewAdapter.ViewHolder>
		implements ViewBinder<T> {

	@Override
	public Unbinder bind(final Finder finder, final T target, Object source) {

		InnerUnbinder<T> unbinder = createUnbinder(target);

		View view;
		// The string names the target field and appears in the error raised when the view is
		// missing.
		view = (View) finder.findRequiredView(source, R.id.device_name_textview, "field 'mDeviceNameTextview'");
		target.mDeviceNameTextview = finder.castView(view, R.id.device_name_textview, "field 'mDeviceNameTextview'");
		view = (View) finder.findRequiredView(source, R.id.checked_imageview, "field 'mCheckedImageview'");
		target.mCheckedImageview = finder.castView(view, R.id.checked_imageview, "field 'mCheckedImageview'");

		return unbinder;
	}

	/**
	 * A subclass can override this to return its own InnerUnbinder that clears extra fields.
	 */
	protected InnerUnbinder<T> createUnbinder(T target) {
		return new InnerUnbinder<T>(target);
	}

	protected static class InnerUnbinder<T extends NewDeviceSearchRecyclerViewAdapter.ViewHolder> implements Unbinder {

		private T target;

		protected InnerUnbinder(T target) {
			this.target = target;
		}

		@Override
		public final void unbind() {
			// A second unbind call fails here because the first one nulled target.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			unbind(target);
			target = null;
		}

		/**
		 * Nulls both bound fields so the holder no longer refers to the views.
		 */
		protected void unbind(T target) {
			target.mDeviceNameTextview = null;
			target.mCheckedImageview = null;
		}
	}
}
