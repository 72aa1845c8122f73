/*
 * Stand-in for the horizontal list view library's it.sephiroth.android.library.widget.HListView
 * (not served): a HorizontalScrollView holding a horizontal LinearLayout that shows every view of
 * its ListAdapter in a row, refilled when the adapter's data changes. A click on a child is
 * reported to the OnItemClickListener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView implements AdapterView<ListAdapter> {

	private LinearLayout mLinearLayout;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			fillViews();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mLinearLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		fillViews();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Builds one child per adapter position, each made anew (no views are recycled).
	 */
	private void fillViews() {
		mLinearLayout.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View child = mAdapter.getView(position, null, mLinearLayout);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(HListView.this, v, position, mAdapter.getItemId(position));
					}
				}
			});
			mLinearLayout.addView(child);
		}
	}
}
