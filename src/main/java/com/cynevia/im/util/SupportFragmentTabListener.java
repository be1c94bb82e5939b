package com.cynevia.im.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;

/**
 * Shows one fragment per action bar tab, created on first selection and then kept, hidden by
 * detach and shown again by attach.
 */
public class SupportFragmentTabListener<T extends Fragment> implements ActionBar.TabListener {
	private Fragment fragment;
	private final FragmentActivity activity;
	private final String tag;
	private final Class<T> tabClass;
	private final Bundle arguments;
	private final int containerId;

	public SupportFragmentTabListener(FragmentActivity activity, String tag, Class<T> clz) {
		this.activity = activity;
		this.tag = tag;
		this.tabClass = clz;
		// Without a container id the fragment goes into the activity's root content view.
		this.containerId = android.R.id.content;
		this.arguments = new Bundle();
	}

	public SupportFragmentTabListener(int containerId, FragmentActivity activity,
			String tag, Class<T> clz) {
		this.activity = activity;
		this.tag = tag;
		this.tabClass = clz;
		this.containerId = containerId;
		this.arguments = new Bundle();
	}

	public SupportFragmentTabListener(int containerId, FragmentActivity activity,
			String tag, Class<T> clz, Bundle args) {
		this.activity = activity;
		this.tag = tag;
		this.tabClass = clz;
		this.containerId = containerId;
		this.arguments = args;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ignore) {
		// Check if the fragment is already initialized
		if (fragment == null) {
			// If not, instantiate and add it to the activity
			fragment = Fragment.instantiate(activity, tabClass.getName(), arguments);
			// The tag is given here because the action bar supplies this transaction and commits
			// it after the callback.
			ignore.add(containerId, fragment, tag);
		} else {
			// If it exists, simply attach it in order to show it
			ignore.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ignore) {
		if (fragment != null) {
			// Detach the fragment, because another one is being attached
			ignore.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ignore) {
		// User selected the already selected tab. Do nothing for now.
	}
}
