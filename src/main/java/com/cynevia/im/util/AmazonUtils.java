package com.cynevia.im.util;

import android.content.Context;

import application.AppSession;
import application.MainApplication;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.UploadPartRequest;
import com.cynevia.im.R;
import com.cynevia.im.listener.ProgressListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * S3 access for attachments and profile pictures: the client, multipart uploads with progress, and
 * presigned download URLs. Endpoint and bucket come from the string resources s3_endpoint and
 * s3_bucket; the keys are those the sign-in answer stored in the session.
 */
public class AmazonUtils {

    /**
     * Session keys of the S3 access and secret key.
     */
    public static final String ACCESS_KEY = "amazon_access_key";
    public static final String SECRET_KEY = "amazon_secret_key";

    private static final long PART_SIZE = 5L * 1024L * 1024L;
    /**
     * A SigV4 presigned URL is valid for 7 days at most.
     */
    private static final long MAX_URL_SECONDS = 7L * 24L * 60L * 60L;

    /**
     * Lifetime of presigned URLs in seconds.
     */
    private static long cacheTime = MAX_URL_SECONDS;
    /**
     * Bytes of the current upload sent so far; UploadTask resets it around each upload.
     */
    private static long bytesUploaded = 0;
    private static AmazonS3Client client;
    private static String clientSettings;
    private static boolean bucketChecked = false;

    /**
     * Client for the endpoint with path-style access and the session's keys. It is built again
     * when the keys or the endpoint change.
     */
    public static synchronized AmazonS3Client getAWSInstance(Context context) {
        String accessKey = AppSession.get(ACCESS_KEY);
        String secretKey = AppSession.get(SECRET_KEY);
        String endpoint = context.getString(R.string.s3_endpoint);
        String settings = accessKey + "\n" + secretKey + "\n" + endpoint;
        if (client == null || !settings.equals(clientSettings)) {
            client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
            client.setEndpoint(endpoint);
            S3ClientOptions options = new S3ClientOptions();
            options.setPathStyleAccess(true);
            client.setS3ClientOptions(options);
            clientSettings = settings;
            bucketChecked = false;
        }
        return client;
    }

    /**
     * Presigned GET URL of the key, valid for the cache time (7 days at most).
     */
    public static URL createAttachmentUrl(Context context, String key) {
        long seconds = Math.min(cacheTime, MAX_URL_SECONDS);
        return getAWSInstance(context).generatePresignedUrl(context.getString(R.string.s3_bucket), key,
                new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    /**
     * Lifetime of presigned URLs in seconds; above 7 days the URLs last 7 days.
     */
    public static void setCacheTime(long seconds) {
        cacheTime = seconds;
    }

    public static void resetBytesUploded() {
        bytesUploaded = 0;
    }

    /**
     * Uploads the file at path to key in parts of 5 MiB, creating the bucket first if it does not
     * exist. While an attachment (not a thumbnail) is sent, progressListener gets
     * onProgressReceived(index, percent). Returns the request that completes the upload; the
     * caller sends it with completeMultipartUpload. Failures are thrown as AmazonClientException.
     */
    public static CompleteMultipartUploadRequest uploadMultiPartAttachment(String path, String key,
                                                                           AmazonS3Client s3Client,
                                                                           final ProgressListener progressListener,
                                                                           final int index, boolean thumb) {
        String bucket = MainApplication.getAppContext().getString(R.string.s3_bucket);
        synchronized (AmazonUtils.class) {
            if (!bucketChecked && !s3Client.doesBucketExist(bucket))
                s3Client.createBucket(bucket);
            bucketChecked = true;
        }
        File file = new File(path);
        if (!file.isFile())
            throw new AmazonClientException("No file to upload at " + path);
        final long length = file.length();
        String uploadId = s3Client.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucket, key)).getUploadId();
        List<PartETag> partETags = new ArrayList<>();
        com.amazonaws.event.ProgressListener partListener = null;
        if (!thumb && progressListener != null) {
            partListener = new com.amazonaws.event.ProgressListener() {
                private int lastPercent = -1;

                @Override
                public void progressChanged(ProgressEvent event) {
                    if (event.getEventCode() != 0)
                        return;
                    bytesUploaded += event.getBytesTransferred();
                    int percent = length > 0 ? (int) Math.min(100, bytesUploaded * 100 / length) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progressListener.onProgressReceived(index, percent);
                    }
                }
            };
        }
        long offset = 0;
        int partNumber = 1;
        try {
            do {
                long partSize = Math.min(PART_SIZE, length - offset);
                UploadPartRequest request = new UploadPartRequest()
                        .withBucketName(bucket)
                        .withKey(key)
                        .withUploadId(uploadId)
                        .withPartNumber(partNumber)
                        .withFile(file)
                        .withFileOffset(offset)
                        .withPartSize(partSize)
                        .withLastPart(offset + partSize >= length);
                request.setGeneralProgressListener(partListener);
                partETags.add(s3Client.uploadPart(request).getPartETag());
                offset += partSize;
                partNumber++;
            } while (offset < length);
        } catch (RuntimeException e) {
            // The parts sent so far are dropped on the server. Every failure, a missing file too,
            // reaches the caller as an AmazonClientException.
            s3Client.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, key, uploadId));
            throw e instanceof AmazonClientException ? (AmazonClientException) e : new AmazonClientException(e.getMessage(), e);
        }
        return new CompleteMultipartUploadRequest(bucket, key, uploadId, partETags);
    }
}
