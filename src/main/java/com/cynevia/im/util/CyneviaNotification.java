/*
 * Builds and posts system notifications for chat and push messages through a lazily created
 * singleton. CustomNotification opens ChatActivity with the given user. sendPushNotification first
 * checks whether the sender's chat is already on screen; if not, it reads the sender from the
 * local database and opens PushActivity. Both methods use Notification.Builder on Jelly Bean and
 * later, and NotificationCompat.Builder below that. Both fill their RemoteViews layout after
 * attaching it, and both hold the shared wake lock only around the notify call.
 */
package com.cynevia.im.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.PushActivity;
import com.cynevia.im.model.User;


public class CyneviaNotification {

    /**
     * Created on the first getInstance call and reused for every later call, together with its
     * wake lock fields.
     */
    private static CyneviaNotification ourInstance;
    private CyneviaNotification() {

    }
    public static CyneviaNotification getInstance(){
        if(ourInstance==null){
            ourInstance=new CyneviaNotification();
        }
        return ourInstance;
    }
  
  /**
   * Posts a notification for a message from user, with a fixed title and text as the body. Posting
   * again with the same notificationID replaces the earlier notification with that id.
   */
  public void CustomNotification(Context context, int notificationID, String title, String text, User user) {
      Bitmap pictureBitmap = null;
      RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);

      Intent notificationIntent = new Intent(context, ChatActivity.class);
      notificationIntent.putExtra("user", user);
      try {
          // If the profile picture cannot be loaded, the exception is only logged and
          // pictureBitmap stays null, so the bundled ic_user image becomes the large icon.
          pictureBitmap = Utils.getBitmap(user.getProfile_picture_url());
      } catch (Exception e) {
          Log.d("Bitmap", e.getMessage().toLowerCase());
      }
      Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
              R.drawable.ic_user);

      // The notification id is the request code, so each notification keeps its own user extra.
      PendingIntent intent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      Notification notification = null;

      android.app.Notification.Builder builder = new android.app.Notification.Builder(context);
     
      NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(context);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          notification = builder.setContentTitle("Cynevia")
                  .setContentText(text)
                  .setSmallIcon(R.drawable.ic_launcher)
                  .setContentIntent(intent)
                  .setAutoCancel(true)
                  .setLargeIcon(pictureBitmap == null ? photo : pictureBitmap).build();

          notification.bigContentView = remoteView;//Set the bigContentView from remoteView object
      } else {
          // Older devices post compatBuilder, so it is the one configured here.
          compatBuilder.setSmallIcon(R.drawable.ic_launcher)
                  .setLargeIcon(pictureBitmap == null ? photo : pictureBitmap)
                  .setTicker("Your friend is on Cynevia")
                  .setAutoCancel(true)
                  .setContentIntent(intent)
                  .setContent(remoteView);
      }
      // These values are set after remoteView was handed to the notification or builder. They
      // still show because the same object is referenced and nothing is built or posted until
      // below.
      remoteView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_launcher);
      remoteView.setImageViewResource(R.id.headerImage, R.drawable.ic_launcher);
      remoteView.setTextViewText(R.id.titlenoti, "Cynevia");

      remoteView.setTextViewText(R.id.textnoti, text);
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // The lock combines FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP, so the screen is turned on
      // while the notification is posted. The lock is released as soon as notify returns.
      wakeLock.acquire();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          notificationManager.notify(notificationID, notification);
      }else{
          notificationManager.notify(notificationID,compatBuilder.build());
      }
      wakeLock.release();
  }
  /**
   * Both fields are created when the singleton is constructed, using the application context, so
   * MainApplication must already hold its context by the first getInstance call. Both methods
   * share the one lock object.
   */
  PowerManager powerManager=(PowerManager) MainApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
  PowerManager.WakeLock wakeLock= powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");

    /**
     * notificationID is both the notification id and the PendingIntent request code. For corporate
     * messages it also becomes the primary id of the user handed to PushActivity.
     */
    public void sendPushNotification(int notificationID, String userSource, String from, String message, Boolean corporate){
        String currentchat= AppSession.get(Constants.CURRENT_OTHER_USER); // Get current chat session id
        // Posts when ChatActivity is hidden, or when it is visible but the stored current chat id
        // is non-empty and differs from userSource. Example: the chat with A is open and B writes,
        // so a notification is posted; a message from A is skipped. If the activity is visible and
        // the stored id is null or empty, nothing is posted.
        if(ChatActivity.isActivityVisible()==false||(currentchat!=null&&currentchat.isEmpty()==false&&currentchat.equals(userSource)==false))
        {
            // The database is opened only for these reads and is closed again before any
            // notification work.
            DBUtils dBhandler = DBUtils.getInstance();
            dBhandler.openDatabase();
            dBhandler.getUnreadCount(userSource);
            User user = dBhandler.getUser(userSource);
            dBhandler.closeDatabase();
            RemoteViews remoteView = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification1);
            Intent notificationIntent = new Intent(MainApplication.getAppContext(), PushActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The user placed in the intent is built from the message fields, not taken from the
            // database. Its second argument joins the id to a string resource: with notificationID
            // 42 and resource text S it reads "42S".
            User puffitofficial = new User(from, notificationID+(MainApplication.getAppContext().getString(R.string.puffitconnecturl)), userSource, "", "", false, false);
            notificationIntent.putExtra("user", puffitofficial);
            notificationIntent.putExtra("corporate", corporate);
            // Corporate messages take the primary id from notificationID. Other messages copy it
            // from the stored user for userSource, so that user must exist in the database.
            if(corporate) {
                puffitofficial.setPrimary_id(notificationID);
                notificationIntent.putExtra("user", puffitofficial);
            }
            else {
                puffitofficial.setPrimary_id(user.getPrimary_id());
            }
            PendingIntent intent = PendingIntent.getActivity(MainApplication.getAppContext(), notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = null;

            Notification.Builder builder = new Notification.Builder(MainApplication.getAppContext());
            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(MainApplication.getAppContext().getApplicationContext());
            // The default notification sound is attached only on the Jelly Bean builder path.
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            try {
                Utils.getBitmap(user.getProfile_picture_url());
            } catch (Exception e) {
                Log.d("Bitmap", e.getMessage().toLowerCase());
            }
            // The large icon on both paths is this launcher image, not a profile picture.
            Bitmap photo = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(),
                    R.drawable.ic_launcher);

            // Set before the build below, or the built notification would not carry it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                compatBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.setContentTitle(from)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(photo)
                        .setContentText(message)
                        .setContentIntent(intent)
                        .setAutoCancel(true)
                        .setSound(alert)
                        .build();

                notification.bigContentView = remoteView;//Set the bigContentView from remoteView object
            } else {
                // Older devices post compatBuilder, so it is the one configured here.
                compatBuilder.setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setLargeIcon(photo)
                        .setContentIntent(intent)
                        .setContent(remoteView);
            }
            remoteView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_launcher);
            remoteView.setTextViewText(R.id.titlenoti, from);
            remoteView.setTextViewText(R.id.textnoti, message);

            // The right-hand text shows the current time in the device time zone.
            remoteView.setTextViewText(R.id.textnotiright, "" + TimeUtil.displayTime(TimeUtil.getCurrentTime()));

            builder.setAutoCancel(true);

            wakeLock.acquire();
            NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationManager.notify(notificationID, notification);
            } else {
                // On older devices the posted id is notificationID + 1, so that is the id to
                // cancel or replace there.
                notificationManager.notify(notificationID + 1, compatBuilder.build());
            }
            wakeLock.release();
        }
    }
}
