/*
 * A deferred fragment swap. When run, it replaces whatever fills the library activity's container
 * with the given fragment in one committed transaction. Because it is a Runnable, the swap can be
 * scheduled to run later.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.cynevia.im.activity.LibraryAttachmentActivity;

public class LibraryFragmentReplacer implements Runnable{

	final Fragment fragment;
	final LibraryAttachmentActivity activity;

	public LibraryFragmentReplacer(LibraryAttachmentActivity libraryAttachmentActivity, Fragment fragment) {
		this.activity = libraryAttachmentActivity;
		this.fragment = fragment;
	}

	@Override
	public void run() {
		FragmentTransaction transaction = LibraryAttachmentActivity.fragmentManagerOf(activity).beginTransaction();
		transaction.replace(LibraryAttachmentActivity.fragmentContainerOf(activity), fragment);
		transaction.commit();
	}
}
