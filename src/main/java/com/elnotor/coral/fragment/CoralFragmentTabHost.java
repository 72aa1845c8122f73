/*
 * Tab host that clears the fragment back stack around tab selection. Switching tabs first pops
 * every entry (a null name with POP_BACK_STACK_INCLUSIVE), and selecting the current tab again
 * does that pop instead of switching, returning the tab to its first screen.
 */
package com.elnotor.coral.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class CoralFragmentTabHost extends FragmentTabHost {

	/**
	 * Assigned only in setup, which must run before onTabChanged or setCurrentTab can use it.
	 */
	private FragmentManager mFragmentManager;

	public CoralFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralFragmentTabHost(Context context) {
		super(context);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		mFragmentManager = manager;
		super.setup(context, manager, containerId);
	}

	@Override
	public void onTabChanged(String tabId) {
		mFragmentManager.popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		super.onTabChanged(tabId);
	}

	@Override
	public void setCurrentTab(int index) {
		if (index == getCurrentTab()) {
			mFragmentManager.popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			super.setCurrentTab(index);
		}
	}
}
