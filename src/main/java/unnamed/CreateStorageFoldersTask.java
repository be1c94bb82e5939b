/*
 * Asks for storage write permission if it is missing. Once the permission is held, it creates the
 * app's external folder and its image, video and audio folders, each only when absent.
 */
package unnamed;

import android.Manifest;

import com.cynevia.im.activity.HomeActivity;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.Utils;

import java.io.File;

/**
 * Creates the app folder and the folders where images, videos and audios are stored
 */
public class CreateStorageFoldersTask implements Runnable {

    final HomeActivity activity;

    public CreateStorageFoldersTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        // If the permission is granted only after this request, the second check below fails and
        // no folders are made on this run.
        if (!PermissionsManager.getInstance(activity).hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 44 is passed as the request code for this permission request.
            PermissionsManager.getInstance(activity).getPermissionifNotAvailble(Manifest.permission.WRITE_EXTERNAL_STORAGE, 44);

        }
        if (PermissionsManager.getInstance(activity).hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File MainAppDir = new File(Utils.appExternalFolder);
            File ImgFolder = new File(Utils.imgFolder);
            File VideoFolder = new File(Utils.videoFolder);
            File AudioFolder = new File(Utils.audioFolder);

            // mkdir makes only the last path element and fails when the parent is missing, so any
            // folder inside the app folder depends on this step coming first.
            if (!MainAppDir.exists()) {
                MainAppDir.mkdir();
            }
            if (!ImgFolder.exists()) {
                ImgFolder.mkdir();
            }
            if (!VideoFolder.exists()) {
                VideoFolder.mkdir();
            }

            if (!AudioFolder.exists()) {
                AudioFolder.mkdir();
            }
        }
    }
}
