package com.code.filechooser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.code.filechooser.adapter.Cell;
import com.code.filechooser.adapter.CellAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the files of the chooser and loads their thumbnails.
 */
public class FileUtils {

    private static FileUtils instance;

    private final LruCache<String, Bitmap> thumbCache = new LruCache<>(100);

    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    /**
     * With folders: the folders and accepted files directly in root (and extra). Without folders:
     * every accepted file of the MediaStore collection. Files come sorted by the fragment's order
     * type after the folders; in the mixed view a "Current Folder" cell heads
     * the folder list. Cells whose file is in selected are marked and take its place there, so the
     * selection survives a new listing.
     */
    public ArrayList<Cell> listFiles(ContentResolver contentResolver, Uri fileTypeUri, File root, File extra,
                                     ExtenstionFilter filter, boolean folders, ArrayList<Cell> selected, int displayType) {
        ArrayList<Cell> folderCells = new ArrayList<>();
        ArrayList<Cell> fileCells = new ArrayList<>();
        File[] roots = extra != null && extra.exists() ? new File[]{root, extra} : new File[]{root};
        if (folders) {
            for (File dir : roots) {
                File[] children = dir.listFiles(filter);
                if (children == null)
                    continue;
                for (File child : children) {
                    if (child.isHidden())
                        continue;
                    if (child.isDirectory())
                        folderCells.add(new Cell(child, child.getAbsolutePath(), true));
                    else
                        fileCells.add(new Cell(child, child.getAbsolutePath(), false));
                }
            }
        } else {
            Cursor cursor = contentResolver.query(fileTypeUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null)
                            continue;
                        File file = new File(path);
                        if (file.isFile() && filter.accept(file))
                            fileCells.add(new Cell(file, file.getAbsolutePath(), false));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        Collections.sort(fileCells);
        ArrayList<Cell> cells = new ArrayList<>();
        if (folders && displayType == DisplayType.MIXED_VIEW.ordinal())
            cells.add(new Cell(null, root.getAbsolutePath(), true));
        cells.addAll(folderCells);
        cells.addAll(fileCells);
        if (selected != null) {
            for (Cell cell : cells) {
                for (int i = 0; cell.getFile() != null && i < selected.size(); i++) {
                    if (selected.get(i).getFile() != null
                            && selected.get(i).getFile().getAbsolutePath().equals(cell.getFile().getAbsolutePath())) {
                        cell.setSelected(true);
                        selected.set(i, cell);
                    }
                }
            }
        }
        return cells;
    }

    /**
     * Shows the stub at once, then the file's thumbnail (an image scaled down to about size
     * pixels, or a video frame) once it is decoded in the background. Files without a thumbnail
     * keep the stub.
     */
    public void getIcon(Context context, String packageName, File file, ImageView imageView, CellAdapter adapter,
                        int stubThumb, int size) {
        String path = file.getAbsolutePath();
        imageView.setTag(path);
        Bitmap cached = thumbCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(stubThumb);
        new ThumbTask(imageView, path, size).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String path;
        private final int size;

        ThumbTask(ImageView imageView, String path, int size) {
            this.imageView = imageView;
            this.path = path;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = options.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;
            if (bitmap == null)
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null)
                return;
            thumbCache.put(path, bitmap);
            // The view may have been recycled for another file meanwhile.
            if (path.equals(imageView.getTag()))
                imageView.setImageBitmap(bitmap);
        }
    }
}
