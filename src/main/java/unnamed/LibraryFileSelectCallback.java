/*
 * Returns the files picked in the library chooser to the caller through the activity's own Intent.
 * onSelected shows the Done menu item, and callback writes the choice into extras and finishes
 * with RESULT_OK.
 */
package unnamed;

import android.app.Activity;

import com.code.filechooser.OnCompleteCallback;
import com.code.filechooser.adapter.Cell;
import com.cynevia.im.activity.LibraryAttachmentActivity;

import java.util.ArrayList;

public class LibraryFileSelectCallback implements OnCompleteCallback{
	final LibraryAttachmentActivity activity;

	public LibraryFileSelectCallback(LibraryAttachmentActivity libraryAttachmentActivity) {
		super();
		this.activity = libraryAttachmentActivity;
	}

	@Override
	public void onSelected() {
		activity.doneMenuItem.setVisible(true);
	}

	@Override
	public void callback(ArrayList<Cell> array) {

		// One file goes in "path". Several go in "pathslist", each followed by a comma, as in
		// "/a.jpg,/b.jpg,". A null or empty array adds no extras but still returns RESULT_OK.
		if(array != null && array.size() == 1){
			activity.getIntent().putExtra("path", array.get(0).getFile().getAbsolutePath());
			activity.getIntent().putExtra("pathslist", "");
		}else if(array != null && array.size() > 1){
			String pathlist = "";
			for(Cell c : array){
				pathlist = pathlist+c.getFile().getAbsolutePath()+",";
			}
			activity.getIntent().putExtra("path", "");
			activity.getIntent().putExtra("pathslist", pathlist);
		}
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
		activity.finish();
	}
}
