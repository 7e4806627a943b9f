package com.dorritia.yibengbeng.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder used by {@link com.dorritia.yibengbeng.adapter.CommAdapter}. It is stored as the tag
 * of the row view and caches the row's child views by id.
 */
public class CommViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;
	private int mPosition;

	private CommViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
		// Inflated with the parent for its layout params but not attached; the list attaches the
		// row itself.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		this.mConvertView.setTag(this);
	}

	/**
	 * Returns the holder of a recycled row, or inflates a new row when there is none. In both
	 * cases the holder's position is set to the given one.
	 */
	public static CommViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		// A recycled view whose tag is not a holder is not reused, and a new row is inflated
		// instead.
		if (convertView == null || !(convertView.getTag() instanceof CommViewHolder)) {
			return new CommViewHolder(context, parent, layoutId, position);
		}
		CommViewHolder holder = (CommViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * Finds a child view of the row by id, looking it up only once per row.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// An id that is not found stores null and is looked up again on the next call.
			mViews.put(viewId, view);
		}
		// Unchecked: the caller's target type must match the view's class, or the assignment
		// throws ClassCastException.
		return (T) view;
	}

	/**
	 * Sets the text of a TextView in the row.
	 */
	public CommViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	/**
	 * The adapter position this row was last bound to.
	 */
	public int getPosition() {
		return mPosition;
	}
}
