/*
 * Each tap on the right-rotate control asks the crop view to rotate to the activity's rotation
 * value plus 90 degrees.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.ImageCropingActivity;

public class RotateImageRightClickListener implements View.OnClickListener{

	final ImageCropingActivity activity;

	public RotateImageRightClickListener(ImageCropingActivity imageCropingActivity) {
		this.activity = imageCropingActivity;
	}

	@Override
	public void onClick(View v) {
		activity.cropImageView.rotateImage(activity.rotation + 90);
	}

}
