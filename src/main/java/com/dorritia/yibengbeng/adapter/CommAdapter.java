package com.dorritia.yibengbeng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorritia.yibengbeng.adapter.holder.CommViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Generic list adapter over rows of parsed JSON maps. Subclasses only fill a row in
 * {@link #convert(CommViewHolder, Map)}.
 * <p>
 * The list passed in is kept by reference, so callers change it in place and then call
 * notifyDataSetChanged. A null list counts as empty.
 * <p>
 * Subclasses are anonymous classes inside activities and fragments, so apart from mContext this
 * class keeps its members private to avoid hiding the names of the enclosing class.
 *
 * @param <T> not used; kept for the callers' declarations
 */
public abstract class CommAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private List<Map<String, Object>> mDatas;
	private final int mItemLayoutId;

	public CommAdapter(Context context, List<Map<String, Object>> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Map<String, Object> getItem(int pos) {
		// The list asks only for positions below getCount, so a null list is never read here.
		return mDatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids are positions, so they change when rows are inserted or removed.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Without a context, rows are inflated with the list's own context.
		Context ctx = mContext != null ? mContext : parent.getContext();
		final CommViewHolder viewHolder = CommViewHolder.get(ctx, convertView, parent,
				mItemLayoutId, pos);
		// Recycled rows keep the views set by the previous bind, so convert must set every view
		// (and listener) again.
		convert(viewHolder, getItem(pos));
		return viewHolder.getConvertView();
	}

	/**
	 * Fills one row. The holder's getPosition() is the row being bound.
	 */
	public abstract void convert(CommViewHolder holder, Map<String, Object> item);
}
