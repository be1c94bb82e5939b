/*
 * Serves three fragments, built by the caller, to a pager by position: chats at 0, contacts at 1
 * and followers at 2. The page count also comes from the caller, so a count below 3 leaves the
 * later tabs out.
 */
package com.cynevia.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cynevia.im.fragment.ChatsFragment;
import com.cynevia.im.fragment.ContactsFragment;
import com.cynevia.im.fragment.FollowersFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	int count;
	ChatsFragment chatsFragment;
	ContactsFragment contactsFragment;
	FollowersFragment followersFragment;

	public TabsPagerAdapter(FragmentManager fm, int count,
			ChatsFragment chatsFragment, ContactsFragment contactsFragment,
			FollowersFragment followersFragment) {
		super(fm);
		this.count = count;
		this.chatsFragment = chatsFragment;
		this.contactsFragment = contactsFragment;
		this.followersFragment = followersFragment;
	}

	@Override
	public Fragment getItem(int index) {
		// Any index outside 0 to 2 returns null; getCount bounds which indexes the pager asks for.
		Fragment fragment = null;
		switch (index) {
		case 0:
			fragment = chatsFragment;
			break;
		case 1:
			fragment = contactsFragment;
			break;
		case 2:
			fragment = followersFragment;
			break;
		}
		return fragment;

	}

	@Override
	public int getCount() {
		return count;
	}

}
