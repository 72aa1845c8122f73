/*
 * Gives each Coral screen fragment a shared frame. onCreateView wraps the subclass's own layout,
 * found from its class name, in a new coral_base_fragment FrameLayout. It keeps that inner view
 * when the fragment's view is rebuilt, so initializeViews runs once per instance. Subclasses
 * override initializeViews, the data hooks and updateOrientation, which runs after each view
 * creation and on configuration changes. The push/present and pop/dismiss helpers swap fragments
 * in the realtabcontent container through the activity's back stack and pair entries by tag.
 */
package com.elnotor.coral.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.nortevel.coral.R;

public class CoralBaseFragment extends Fragment {

	protected String TAG = this.getClass().getSimpleName();
	/**
	 * Applied to the title view only inside initializeViews, so setTitle must be called before the
	 * view is first built for the text to appear.
	 */
	protected CharSequence mTitle;
	protected View mRootView;
	protected FrameLayout mRootFrameLayout;
	protected TextView mTitleTextView;
	protected boolean mReloadedData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout view = (FrameLayout) inflater.inflate(
				R.layout.coral_base_fragment, container, false);

		// mRootView outlives the fragment's view, for example after a back-stack replace, so
		// inflation and initializeViews happen only the first time and later calls reuse the same
		// view.
		if (mRootView == null) {
			mRootView = inflateView(inflater, container);
			initializeViews(mRootView);
		} else if(mRootFrameLayout != null) {
			// A view can have only one parent and addView throws if mRootView is still inside the
			// previous wrapper, so it is detached from the old FrameLayout first.
			mRootFrameLayout.removeAllViews();
			mRootFrameLayout = null;
		}
		view.addView(mRootView);
		// Set before updateOrientation runs, because overrides such as CoralHotelInfoFragment's
		// change this wrapper's background.
		mRootFrameLayout = view;
		
		updateOrientation(getResources().getConfiguration());

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReloadedData = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateOrientation(newConfig);
	}

	private View inflateView(LayoutInflater inflater, ViewGroup container) {

		// The class name is split before each uppercase letter. Every element is lowercased and
		// joined with "_" to form the layout name (CoralCatalogFragment gives coral_catalog_fragment).
		String[] nameParts = this.getClass().getSimpleName()
				.split("(?=\\p{Upper})");
		String layoutName = nameParts[0].toLowerCase();
		for (int i = 1; i < nameParts.length; i++) {
			layoutName += "_" + nameParts[i].toLowerCase();
		}
		// getIdentifier returns 0 when the app package has no layout of that name;
		// CoralHotelInfoFragment, for instance, looks up coral_hotel_info_fragment.
		int layoutId = getResources().getIdentifier(layoutName, "layout",
				getActivity().getPackageName());

		if (layoutId == 0) {
			throw new RuntimeException("layout " + layoutName
					+ " doesn't exist");
		}

		View view = null;
		try {
			view = inflater.inflate(layoutId, container, false);
		} catch (Exception e) {
			throw new RuntimeException("layout " + layoutName
					+ " can't be inflated", e);
		}

		return view;
	}

	/**
	 * Runs once per instance, right after the layout is inflated; overrides call super first so
	 * mTitleTextView is set before they use the view.
	 */
	protected void initializeViews(View view) {
		mTitleTextView = (TextView)view.findViewById(R.id.title_text_view);
	
		if (mTitle != null) {
			mTitleTextView.setText(mTitle);
		}
	}

	public void refreshData() {

	}
	
	public void reloadData() {
		
	}
	
	public void reloadData(boolean cache) {
		
	}
	
	/**
	 * Replaces the content of realtabcontent and records the change under tag, so popping that tag
	 * brings this screen back; the four animations are enter, exit and their back-stack reversals.
	 */
	public void pushCoralFragment(CoralBaseFragment coralBaseFragment, String tag) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
	    fragmentTransaction.replace(R.id.realtabcontent, coralBaseFragment);
	    fragmentTransaction.addToBackStack(tag);
	    fragmentTransaction.commit();
	}
	
	/**
	 * popBackStack with flags 0 pops the entries above the one named tag and keeps that entry; a
	 * null name pops only the top entry. The pop is queued on the FragmentManager rather than run
	 * at once.
	 */
	public void popCoralFragment(String tag) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(tag != null) {
			fragmentManager.popBackStack(tag, 0);
		} else {
			fragmentManager.popBackStack(null, 0);
		}
		
	    fragmentTransaction.commit();
	}
	
	/**
	 * With inclusive true, the entry named tag is popped as well as everything above it.
	 */
	public void popCoralFragment(String tag, boolean inclusive) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(inclusive) {
			fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			fragmentManager.popBackStack(tag, 0);
		}
		
	    fragmentTransaction.commit();
	}
	
	/**
	 * Like pushCoralFragment but with present on enter and dismiss on pop exit, so
	 * dismissCoralFragment on the same tag plays the reverse.
	 */
	public void presentCoralFragment(CoralBaseFragment coralBaseFragment, String tag) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.present, R.anim.fade_out, R.anim.fade_in, R.anim.dismiss);
	    fragmentTransaction.replace(R.id.realtabcontent, coralBaseFragment);
	    fragmentTransaction.addToBackStack(tag);
	    fragmentTransaction.commit();
	}
	
	public void dismissCoralFragment(String tag, boolean inclusive) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if(inclusive) {
			fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			fragmentManager.popBackStack(tag, 0);
		}
	    fragmentTransaction.commit();
	}
	
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	
	/**
	 * Any orientation other than portrait, including landscape and undefined, maps to false.
	 */
	private void updateOrientation(Configuration newConfig) {
		updateOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
	protected void updateOrientation(boolean isPortrait) {

	}
}
