/*
 * Uploads one chat attachment to Amazon S3 in the background and reports the result to the open
 * chat and the local database. doInBackground prepares a file by type: a transcoded video, a
 * compressed image or the raw audio. uploadAttachment sends it as a multipart upload, plus a
 * thumbnail for video. onPostExecute then deletes temporary copies, marks the message row sent and
 * calls the AsyncListener. Background tasks (isForeground false) are tracked by taskId through
 * TaskHelper.
 */
package com.cynevia.im.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import application.AppSession;
import application.MainApplication;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.compression.library.VideoResolutionChanger;
import com.cynevia.im.R;
import com.cynevia.im.listener.AsyncListener;
import com.cynevia.im.listener.ProgressListener;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.DebugHelper;
import com.cynevia.im.util.FileManager;
import com.cynevia.im.util.TaskHelper;
import com.cynevia.im.util.Utils;

import java.io.File;
import java.io.IOException;

public class UploadTask extends AsyncTask<File, Void, Boolean> {

    /**
     * Must be non-null: onPostExecute and onCancelled call it without a null check; only
     * onPreExecute tests for null.
     */
    private AsyncListener asyncListener;
    private Context context;
    /**
     * userId is compared with the session's CURRENT_OTHER_USER to decide whether callbacks go to
     * the listener; equals is called on it, so it must be non-null.
     */
    private String sourcePath, remoteKey, type, userId, taskId;
    private int index, rowId;
    private ProgressListener progressListener;
    private File outputFile;
    private CompleteMultipartUploadRequest multipartRequest;
    private AmazonS3Client s3Client;
    private boolean isForeground = false;

    /**
     * This constructor takes the application context and the open chat's user, leaves taskId
     * unset and isForeground false.
     */
    public UploadTask(String type, String remoteKey, ProgressListener progressListener, AsyncListener asyncListener, String path, int rowid, int index) {
        AmazonUtils.resetBytesUploded();
        this.context = MainApplication.getAppContext();
        this.userId = AppSession.get(Constants.CURRENT_OTHER_USER);
        this.type = type;
        this.remoteKey = remoteKey;
        this.asyncListener = asyncListener;
        this.rowId = rowid;
        this.index = index;
        this.progressListener = progressListener;
        this.outputFile = null;
        this.sourcePath = path;
    }

    /**
     * With isForeground false, taskId names the task for TaskHelper and path is the file uploaded;
     * with it true, doInBackground replaces sourcePath by the File argument.
     */
    public UploadTask(String type, String remoteKey, Context context, ProgressListener progressListener,
                      AsyncListener asyncListener, String path, int rowid, int index,
                      boolean isForeground, String taskid, String userid) {
        AmazonUtils.resetBytesUploded();
        this.type = type;
        this.remoteKey = remoteKey;
        this.asyncListener = asyncListener;
        this.rowId = rowid;
        this.index = index;
        this.progressListener = progressListener;
        this.context = context;
        this.taskId = taskid;
        this.outputFile = null;
        this.sourcePath = path;
        this.userId = userid;
        this.isForeground = isForeground;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The start callback needs all three: a listener, a user matching CURRENT_OTHER_USER and a
        // foreground task.
        if (asyncListener != null && (userId.equals(AppSession.get(Constants.CURRENT_OTHER_USER))) && isForeground)
            asyncListener.onStarted(index);
        if (!isForeground) {
            TaskHelper.UpdateTask(taskId);
        }
        Log.d("Upload", "" + index);
    }

    protected synchronized boolean uploadAttachment(File file, String remoteKey) {
        boolean success = false;
        s3Client = AmazonUtils.getAWSInstance(MainApplication.getAppContext());
        // Names the SAX driver class that XMLReaderFactory loads when it creates a parser.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        try {
            // Both branches run the same multipart upload; only the non-image branch keeps the
            // request in multipartRequest.
            if (type.equals(context.getString(R.string.image))) {
                CompleteMultipartUploadRequest completeMultipartRequest =
                        AmazonUtils.uploadMultiPartAttachment(file.getPath(), remoteKey,
                                s3Client, progressListener, index, false);
                s3Client.completeMultipartUpload(completeMultipartRequest);
            } else {
                multipartRequest = AmazonUtils.uploadMultiPartAttachment(file.getPath(), remoteKey,
                        s3Client, progressListener, index, false);
                s3Client.completeMultipartUpload(multipartRequest);
            }
            AmazonUtils.resetBytesUploded();
            if (type.equals(context.getString(R.string.video))) {
                if(file!=null){
                   uploadThumbnail(file,remoteKey,s3Client);

                    AmazonUtils.resetBytesUploded();}

                }

            success = true;
        } catch (AmazonServiceException e) {
            DebugHelper.trackException(e);
        } catch (AmazonClientException e) {
            DebugHelper.trackException(e);
        } catch (IOException e) {
            DebugHelper.trackException(e);
        }
        return success;
    }

    /**
     * Uploads the stored thumbnail: for file "clip.mp4" and remoteKey "abc" it reads
     * appInternalFolderPath + "/.thumb/clip" plus thumb_extension and stores it under "thumb_abc"
     * plus thumb_extension.
     */
    private  synchronized void uploadThumbnail(File file, String remoteKey, AmazonS3Client s3Client) throws IOException {
        if (type.equals(context.getString(R.string.video)) || type.equals(context.getString(R.string.image))) {

            CompleteMultipartUploadRequest thumbmultipartRequest = AmazonUtils.uploadMultiPartAttachment(Utils.appInternalFolderPath + "/.thumb/" +
                    com.code.filechooser.utils.Utils.removeExtension(file.getName()) + context.getString(R.string.thumb_extension),
                    "thumb_" + remoteKey + context.getString(R.string.thumb_extension),
                    s3Client, progressListener, index, true);
            s3Client.completeMultipartUpload(thumbmultipartRequest);
            Log.d("UploadTaskl", "Thumbnil: thumb_" + remoteKey);
        }
    }

    @Override
    protected  synchronized Boolean doInBackground(File... params) {
        Boolean isEnabled = true;
        // A foreground task takes its source from the execute argument, so params must hold at
        // least one file.
        if (!isForeground) {
            TaskHelper.UpdateTask(taskId);
        } else {
            sourcePath = params[0].getPath();
        }
        // Video is transcoded only on API 18 and above; older versions fall to the last else
        // branch, get no output file and the task returns false.
        if (type.equals(context.getString(R.string.video)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                VideoResolutionChanger changer = new VideoResolutionChanger(640, 1000, Utils.appInternalFolderPath);
                File inputFile = new File(sourcePath);
                String outputPath = changer.changeResolution(inputFile, com.code.filechooser.utils.Utils.removeExtension(inputFile.getName()) + ".mp4");
                outputFile = new File(outputPath);
            } catch (Throwable t) {
                // do nothing
            }
        } else if (type.equals(context.getString(R.string.image))) {
            String outputPath = FileManager.compressImage(sourcePath);
            outputFile = new File(outputPath);
        } else if (type.equals(context.getString(R.string.audio))) {
            // Audio is uploaded from the original file with no copy.
            outputFile = new File(sourcePath);
        } else {
            // Types other than video, image and audio set no output file; they only signal
            // progress start, then the task returns false.
            if ((userId.equals(AppSession.get(Constants.CURRENT_OTHER_USER))) || !isForeground)
                progressListener.onProgressStart(index);
        }
        // && binds tighter than ?:, so the upload runs only when outputFile was set; a failed
        // transcode leaves it null.
        return isEnabled &&outputFile!= null ? uploadAttachment(outputFile, remoteKey) : false;
    }

    @Override
    protected synchronized void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (!isForeground) {
            TaskHelper.RemoveTask(taskId);
        }
        if (context.getString(R.string.video).equals(type) || context.getString(R.string.image).equals(type)) {

         // The prepared file is deleted when it is a separate copy (path differs from sourcePath,
         // ignoring case) or lies in the app's internal folder, so an original elsewhere is kept.
         if(outputFile!=null&& (!outputFile.getPath().equalsIgnoreCase(sourcePath)||outputFile.getPath().contains(Utils.appInternalFolderPath)))
            outputFile.delete();
        }
        if (aBoolean) {
            DBUtils dbUtils = DBUtils.getInstance();
            dbUtils.openDatabase();
            dbUtils.setSentStatus(rowId, Constants.SENT);
        }
        AmazonUtils.resetBytesUploded();

        // A cancelled task reports failure with no toast and leaves the "upload_queue" count
        // unchanged.
        if (isCancelled()) {
            if ((userId.equals(AppSession.get(Constants.CURRENT_OTHER_USER))) ||
                    isForeground)
                asyncListener.onDone(false, type, remoteKey, index);
        } else {
            if (!aBoolean) {
                Toast.makeText(MainApplication.getAppContext(),
                        MainApplication.getAppContext().getString(R.string.upload_failed),
                        Toast.LENGTH_SHORT).show();
            }
            // Here a matching user or a foreground task is enough, a looser test than in
            // onPreExecute.
            if ((userId.equals(AppSession.get(Constants.CURRENT_OTHER_USER))) ||
                    isForeground)
                asyncListener.onDone(aBoolean, type, remoteKey, index);
            // Each finished upload lowers the queue count by one, e.g. from 3 to 2.
            AppSession.put("upload_queue", AppSession.getInt("upload_queue") - 1);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Reports failure with no user check, so the listener must be set even for background
        // tasks.
        asyncListener.onDone(false, type, remoteKey, index);
    }
}
