/*
 * Rotates the image on the crop screen by rotation minus 90 each time it is clicked.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.ImageCropingActivity;

/**
 * {@link android.view.View.OnClickListener} for rotating the image
 */
public class RotateImageClickListener implements View.OnClickListener {

    final ImageCropingActivity activity;

    public RotateImageClickListener(ImageCropingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // rotation is read but not changed here, so with rotation at 0 every click passes -90 to
        // rotateImage.
        activity.cropImageView.rotateImage(activity.rotation - 90);
    }
}
