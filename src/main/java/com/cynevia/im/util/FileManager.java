package com.cynevia.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Local-file helpers for attachments: image compression and lookups of the local copy of a
 * message's file.
 */
public class FileManager {

    /**
     * Longest side of a compressed image, in pixels.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    /**
     * Writes a JPEG copy of the image, scaled down to about MAX_IMAGE_SIDE and turned upright by
     * its EXIF orientation, into Utils.appInternalFolderPath and returns its path. The original
     * path comes back when the image cannot be decoded or written.
     */
    public static String compressImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE
                || options.outHeight / (options.inSampleSize * 2) >= MAX_IMAGE_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null)
            return filePath;
        float scale = Math.min(1f, (float) MAX_IMAGE_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
        } catch (IOException e) {
            // no EXIF: keep the orientation as decoded
        }
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File folder = new File(Utils.appInternalFolderPath);
        if (!folder.exists())
            folder.mkdirs();
        File outFile = new File(folder, System.currentTimeMillis() + "_"
                + com.code.filechooser.utils.Utils.removeExtension(new File(filePath).getName()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile);
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return filePath;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                // nothing left to do
            }
            if (scaled != bitmap)
                scaled.recycle();
            bitmap.recycle();
        }
        return outFile.getPath();
    }

    /**
     * The file at basePath when it exists, otherwise the file at fallbackPath (which need not
     * exist), or null when fallbackPath is null too.
     */
    public static File getFile(String basePath, String fallbackPath) {
        if (fileExist(basePath))
            return new File(basePath);
        return fallbackPath != null ? new File(fallbackPath) : null;
    }

    public static boolean fileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * True when the local file at basePath exists, or the downloaded copy in Utils.audioFolder.
     */
    public static boolean fileExistAudio(String basePath, String amazonName) {
        return fileExist(basePath) || (amazonName != null && fileExist(Utils.audioFolder + "/" + amazonName));
    }

    /**
     * True when the local file at basePath exists, or the downloaded copy in Utils.videoFolder.
     */
    public static boolean fileExistVideo(String basePath, String amazonName) {
        return fileExist(basePath) || (amazonName != null && fileExist(Utils.videoFolder + "/" + amazonName));
    }
}
