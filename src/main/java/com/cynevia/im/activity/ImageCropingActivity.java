/*
 * Lets the user crop the image at the path given in the "image" extra to a fixed aspect ratio,
 * then writes the crop back over that same path as PNG. The crop and rotate buttons use listener
 * classes that get the activity itself, and they reach its state through the public fields and the
 * static saveCroppedImage bridge. Every outcome reports RESULT_OK with "path" and "success"
 * extras, so callers must check "success" rather than the result code. A result for permission
 * request 45 either saves the crop or finishes with a failed result.
 */
package com.cynevia.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.cynevia.im.R;
import com.cynevia.im.util.FileManager;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RippleEffect;

import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.CropImageClickListener;
import unnamed.RotateImageClickListener;
import unnamed.RotateImageRightClickListener;

public class ImageCropingActivity extends AppCompatActivity {

    public Button cropButton;
    public Bitmap croppedImage;
    ImageView leftImageView;
    ImageView rightImageView;
    public int rotation = 0;
    /**
     * This path is both the source that is decoded and the destination the crop overwrites.
     */
    String imagePath;
    public CropImageView cropImageView;
    public PermissionsManager permissionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_croping);

        imagePath = getIntent().getStringExtra("image");
        // An OutOfMemoryError from decoding is retried once with a compressed copy, and a second
        // one only shows a toast. Other exceptions are ignored, and the buttons are still wired up
        // below.
        try {
            setupCropView();
        } catch (Exception ex) {

        } catch (OutOfMemoryError ofme) {
            try {
                // compressImage returns the path of the compressed copy, so imagePath now points
                // there, and a later save writes to that file.
                imagePath = FileManager.compressImage(imagePath);
                setupCropView();
            } catch (OutOfMemoryError ofme2) {
                Toast.makeText(this, "Image Size too larg!", Toast.LENGTH_SHORT).show();
            }
        }
        permissionsManager = PermissionsManager.getInstance(this);
        cropButton = (Button) findViewById(R.id.cropButton);
        RippleEffect.applyRippleEffect(cropButton, "#88A9F5F2");
        cropButton.setOnClickListener(new CropImageClickListener(this));
        leftImageView = (ImageView) findViewById(R.id.rotate_left);
        rightImageView = (ImageView) findViewById(R.id.rotate_right);
        RippleEffect.applyRippleEffect(leftImageView, "#88A9F5F2");
        RippleEffect.applyRippleEffect(rightImageView, "#88A9F5F2");
        leftImageView.setOnClickListener(new RotateImageClickListener(this));
        rightImageView.setOnClickListener(new RotateImageRightClickListener(this));


    }

    /**
     * Static entry point that lets outside listeners trigger the private saveImage.
     */
    public static void saveCroppedImage(ImageCropingActivity activity) {
        activity.saveImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is reported as RESULT_OK with an empty path and success false, not as
        // RESULT_CANCELED.
        Intent i = new Intent();
        i.putExtra("path", "");
        i.putExtra("success", false);
        setResult(Activity.RESULT_OK, i);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 45 is the only one handled; results for any other code are ignored.
            case 45:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Permission granted, so the pending crop is written now.
                        saveImage();
                    } else {
                        Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent();
                        i.putExtra("path", "");
                        i.putExtra("success", false);
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    }
                } else {
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent();
                    i.putExtra("path", "");
                    i.putExtra("success", false);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }

                break;

        }
    }

    private void saveImage() {
        // With an empty path or no crop yet, the activity finishes without calling setResult, so
        // the caller gets RESULT_CANCELED with no data.
        if (imagePath.length() > 0 && croppedImage != null) {
            FileOutputStream fos = null;
            try {
                // FileOutputStream truncates the source file, so the original image at this path
                // is replaced.
                fos = new FileOutputStream(imagePath);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Intent i = new Intent();
                i.putExtra("path", imagePath);
                i.putExtra("success", true);
                setResult(Activity.RESULT_OK, i);

            } catch (Exception e) {
                e.printStackTrace();
                Intent i = new Intent();
                i.putExtra("path", imagePath);
                i.putExtra("success", false);
                setResult(Activity.RESULT_OK, i);

            } finally {
                // Runs in the finally block, so Loading is cancelled whether the write succeeds or
                // fails.
                Loading.cancel();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            finish();
        } else {
            finish();
        }
    }


    /**
     * Decodes the whole file at full resolution; this is where the OutOfMemoryError handled in
     * onCreate comes from.
     */
    private void setupCropView() throws OutOfMemoryError {
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(1);
        // BitmapFactory.decodeFile returns null for an unreadable or undecodable file, and that
        // null is passed straight to the view.
        Bitmap b = BitmapFactory.decodeFile(imagePath);
        cropImageView.setImageBitmap(b);
    }


}
