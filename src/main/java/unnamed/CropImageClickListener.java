/*
 * Handles the crop button. It shows a loading dialog and disables the button against repeat taps,
 * then stores the cropped bitmap on the activity. The image is saved if storage write permission
 * is held; otherwise the permission is requested.
 */
package unnamed;

import android.Manifest;
import android.view.View;
import android.widget.Toast;

import com.cynevia.im.activity.ImageCropingActivity;
import com.cynevia.im.util.Loading;

public class CropImageClickListener implements View.OnClickListener {

    final ImageCropingActivity activity;

    public CropImageClickListener(ImageCropingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Loading.show(activity, false, "Croping Image ...");
        activity.cropButton.setEnabled(false);
        try {
            // The bitmap is kept in an activity field, not a local variable, so it outlives this
            // click while permission is requested.
            activity.croppedImage = activity.cropImageView.getCroppedImage();
            if (activity.permissionsManager.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ImageCropingActivity.saveCroppedImage(activity);
            } else {
                // On this path the button stays disabled and the loading dialog stays open.
                activity.permissionsManager.getPermissionifNotAvailble(Manifest.permission.WRITE_EXTERNAL_STORAGE, 45);
            }
        } catch (IllegalArgumentException e) {
            // getCroppedImage can throw IllegalArgumentException; the user is then asked to resize
            // the image, and the button takes a new try.
            Loading.cancel();
            // The button is enabled again only on the exception path; a successful crop leaves it
            // disabled here.
            activity.cropButton.setEnabled(true);
            Toast.makeText(activity, "please resize image!", Toast.LENGTH_SHORT).show();
        }
    }
}
