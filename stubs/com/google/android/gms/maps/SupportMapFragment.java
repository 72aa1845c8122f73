// Stand-in for Google Play Services' SupportMapFragment: a support Fragment whose view is a plain
// light FrameLayout, holding one GoogleMap that keeps its camera and markers while the fragment
// lives.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private static final int MAP_COLOR = 0xFFE8E4DA;

	private GoogleMap mMap;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(MAP_COLOR);
		return view;
	}

	/** Null until the fragment's view exists, like the real one; then always the same map. */
	public GoogleMap getMap() {
		if (getView() == null)
			return null;
		if (mMap == null)
			mMap = new GoogleMap(this);
		return mMap;
	}
}
