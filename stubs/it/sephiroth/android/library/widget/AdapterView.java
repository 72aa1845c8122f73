/*
 * Stand-in for the horizontal list view library's it.sephiroth.android.library.widget.AdapterView
 * (not served): only the item click listener that HListView reports through.
 */
package it.sephiroth.android.library.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
