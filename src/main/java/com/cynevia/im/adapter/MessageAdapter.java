/*
 * Renders a chat as a RecyclerView list from a static list of message models, picking a row layout
 * from each model's type string and binding text, image, video, audio, gap, load-button and
 * notification rows. For media rows it shows a thumbnail from a local file or a remote attachment
 * URL through AQuery. On first bind it starts the upload of an unsent outgoing message, and on
 * click it downloads audio or video into the app folders. The adapter is also the listener for its
 * own upload and download tasks: callbacks arrive with a row position, are pushed to the UI thread
 * as runnables, and those runnables reach back through the static helpers resetItemView,
 * updateItemProgress and cancelItemTask. Running tasks are tracked in TaskHelper under the key
 * receiver + position, which binding, progress updates and cancellation all share, so a row's
 * position must stay stable while its transfer runs.
 */
package com.cynevia.im.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import application.AppSession;
import application.MainApplication;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.ImageActivity;
import com.cynevia.im.activity.VideoActivity;
import com.cynevia.im.async.DownloadHTTP;
import com.cynevia.im.async.ThumbnilGenerator;
import com.cynevia.im.async.UploadTask;
import com.cynevia.im.holder.chatholder.ViewHolderAudio;
import com.cynevia.im.holder.chatholder.ViewHolderGap;
import com.cynevia.im.holder.chatholder.ViewHolderImage;
import com.cynevia.im.holder.chatholder.ViewHolderLoadBtn;
import com.cynevia.im.holder.chatholder.ViewHolderNotification;
import com.cynevia.im.holder.chatholder.ViewHolderRootMSG;
import com.cynevia.im.holder.chatholder.ViewHolderText;
import com.cynevia.im.holder.chatholder.ViewHolderVideo;
import com.cynevia.im.listener.AsyncListener;
import com.cynevia.im.listener.ProgressListener;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.ButtonModel;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.model.ChatMsgModels.NotificationMsg;
import com.cynevia.im.model.ChatMsgModels.RichMediaMsg;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;
import com.cynevia.im.model.GapModel;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.FileManager;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RecordedAudio;
import com.cynevia.im.util.TaskHelper;
import com.cynevia.im.util.TimeUtil;
import com.cynevia.im.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import unnamed.MessageImageClickListener;
import unnamed.VideoProgressRunnable;
import unnamed.AudioProgressUpdater;
import unnamed.VideoProgressHider;
import unnamed.AudioProgressHider;
import unnamed.ShowToastRunnable;
import unnamed.VideoErrorHandler;
import unnamed.AudioErrorHandler;
import unnamed.VideoClickListener;
import unnamed.AudioClickListener;
import unnamed.ButtonClickListener;
import unnamed.RichMediaSendRunnable;
import unnamed.ItemRefreshRunnable;
import unnamed.ItemUpdateRunnable;
import unnamed.VideoSpinnerHider;
import unnamed.AudioSpinnerHider;

/**
 * Acts as the adapter for the chat list and, at the same time, as the callback target for uploads
 * (AsyncListener, ProgressListener) and downloads (DownloadHTTP.DownloadStats), so every transfer
 * event is mapped back to a row by list position.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadHTTP.DownloadStats, AsyncListener, ProgressListener {

    /**
     * Static, so every adapter instance reads the list handed to the most recently constructed
     * one; callback positions index this list, so inserting or removing entries while a transfer
     * runs makes later callbacks land on a different model.
     */
    public static ArrayList<BaseMessageModel> messages;
    /**
     * When true, showUploadSpinner neither shows a spinner nor starts an upload, so unsent
     * outgoing media is not uploaded automatically from binding.
     */
    public static boolean isCorporate;
    public Context context;
    public Activity activity;
    /**
     * Holds the view of the most recently created button row; each new button holder overwrites
     * it.
     */
    public View loadButtonView;
    final AQuery aQuery;
    /**
     * Set to the attachment name of the audio or video being downloaded and cleared by openVideo.
     */
    String currentAmazonName;
    /**
     * abort() calls abort on this callback only when it is non-null.
     */
    AjaxCallback<File> downloadCallback;
    View.OnLongClickListener longClickListener;
    MediaPlayer mediaPlayer;
    /**
     * Remembers the last parent passed to onCreateViewHolder.
     */
    ViewGroup parentView;
    private int lastIndex = -1;
    private PermissionsManager permissionsManager;
    /**
     * Set by cancelTransfer and read, then cleared, by downloadCancelled, so a cancel made through
     * cancelTransfer does not also show the failure toast.
     */
    private boolean cancelled = false;

    /**
     * Static bridge to the private resetTransferState, so code outside the class can put a row
     * back into its idle, clickable state by position.
     */
    public static void resetItemView(MessageAdapter msgAdapter, int position) {
        msgAdapter.resetTransferState(position);
    }

    /**
     * Static bridge to the private updateProgress, so code outside the class can push a progress
     * value to a row by position.
     */
    public static void updateItemProgress(MessageAdapter msgAdapter, int position, int progress) {
        msgAdapter.updateProgress(position, progress);
    }

    /**
     * Static bridge to the private cancelTransfer, so code outside the class can stop a row's
     * upload or download by type and position.
     */
    public static void cancelItemTask(MessageAdapter msgAdapter, String msgtype, int position) {
        msgAdapter.cancelTransfer(msgtype, position);
    }

    /**
     * Stores the list into the static messages field, replacing whatever list a previous adapter
     * set, and takes the PermissionsManager from the activity for the storage checks done during
     * binding and downloads.
     */
    public MessageAdapter(Context con, Activity act, ArrayList<BaseMessageModel> msgs, View.OnLongClickListener longclick) {
        this.context = con;
        this.activity = act;
        messages = msgs;
        this.aQuery = new AQuery(con);
        this.longClickListener = longclick;
        this.permissionsManager = PermissionsManager.getInstance(act);
        this.mediaPlayer = new MediaPlayer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parentView = parent;
        // The view type numbers here must match getItemViewType: 0 text, 1 image, 2 video, 3
        // audio, 4 gap, 5 button, 6 notification; the default branch only runs for a number
        // outside 0 to 6, which getItemViewType never returns.
        switch (viewType) {
            case 0:
                View textHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_text, parent, false);
                // The row root gets no long-click listener of its own; onBindViewHolder attaches
                // the long-click listener to the message bubble view instead.
                textHolderView.setOnLongClickListener(null);
                return new ViewHolderText(textHolderView);
            case 1:
                View imageattachHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_image, parent, false);
                imageattachHolderView.setOnLongClickListener(null);
                return new ViewHolderImage(imageattachHolderView);
            case 2:
                View videoHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_video, parent, false);
                videoHolderView.setOnLongClickListener(null);
                return new ViewHolderVideo(videoHolderView);
            case 3:
                View audioHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_audio, parent, false);
                audioHolderView.setOnLongClickListener(null);
                return new ViewHolderAudio(audioHolderView);
            case 4:
                View gapHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_gap, parent, false);
                gapHolderView.setOnLongClickListener(null);
                return new ViewHolderGap(gapHolderView);
            case 5:
                // Each new button row replaces the stored loadButtonView.
                this.loadButtonView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_button, parent, false);
                this.loadButtonView.setOnLongClickListener(null);
                return new ViewHolderLoadBtn(this.loadButtonView);
            case 6:
                View nortificationHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_notification, parent, false);
                nortificationHolderView.setOnLongClickListener(null);
                return new ViewHolderNotification(nortificationHolderView);
            default:
                return new ViewHolderRootMSG(parent);
        }
    }

    // True when the next message has another receiver or falls into another displayed time slot.
    private boolean isNewGroupAfter(int position) {
        // Both checks run independently and their results are combined with OR, so either a
        // receiver change or a change in the displayed time starts a new group.
        boolean res = false;
        boolean differentSender = true;
        // At the last position get(position + 1) throws IndexOutOfBoundsException, which is
        // caught, so differentSender keeps its initial true and the last row is always treated as
        // the end of a group.
        try {
            if (messages.get(position + 1) == null || (messages.get(position + 1) != null && !messages.get(position).getReciever().equals(messages.get(position + 1).getReciever()))) {
                differentSender = true;
            } else {
                differentSender = false;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        // Times are compared through the formatted display string, so two messages whose
        // timestamps format to the same text count as one slot even when their millisecond values
        // differ; a timestamp that does not parse as a long counts as the same slot.
        try {
            if (!TimeUtil.displayTime(Long.parseLong(messages.get(position).getMsgtime())).equalsIgnoreCase(TimeUtil.displayTime(Long.parseLong(messages.get(position + 1).getMsgtime())))) {
                res = true;
            }
        } catch (IndexOutOfBoundsException e) {
        } catch (NumberFormatException e) {
            res = false;
        }
        if (differentSender || res) {
            return true;
        }
        return false;
    }

    // True when the previous message has another receiver or falls into another displayed time slot.
    private boolean isNewGroupBefore(int position) {
        // Mirror of isNewGroupAfter looking at position - 1; it also catches NullPointerException,
        // so a null previous entry or a null time string counts as the same time slot.
        boolean res = false;
        boolean differentSender = true;
        // At position 0 get(-1) throws IndexOutOfBoundsException, which is caught, so
        // differentSender stays true and the first row always shows its nib.
        try {
            if (messages.get(position - 1) == null || (messages.get(position - 1) != null && !messages.get(position).getReciever().equals(messages.get(position - 1).getReciever()))) {
                differentSender = true;
            } else {
                differentSender = false;
            }
        } catch (IndexOutOfBoundsException e) {
        }
        try {
            if (!TimeUtil.displayTime(Long.parseLong(messages.get(position).getMsgtime())).equalsIgnoreCase(TimeUtil.displayTime(Long.parseLong(messages.get(position - 1).getMsgtime())))) {
                res = true;
            }
        } catch (IndexOutOfBoundsException e) {
        } catch (NumberFormatException | NullPointerException e) {
            res = false;
        }
        if (differentSender || res) {
            return true;
        }
        return false;
    }

    /**
     * Binding first makes sure the media folders exist, then switches on the message type; each
     * case casts the model to the class matching that type, so a model whose type string and class
     * disagree fails with a ClassCastException.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String msgtype = messages.get(position).getMsgtype();
        // Folder creation only happens for media rows and only with write permission; without it
        // the permission is requested with request code 44, the same code the download methods
        // use, and binding goes on, so later file checks may find nothing.
        if (("video".equalsIgnoreCase(msgtype) || "audio".equalsIgnoreCase(msgtype) || "image".equalsIgnoreCase(msgtype)) && messages.size() > 0) {
            if (this.permissionsManager.hasPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                File internelFolder = new File(Utils.appInternalFolderPath);
                if (!internelFolder.exists()) {
                    internelFolder.mkdirs();
                }
                File localvideoFolder = new File(Utils.videoFolder);
                if (!localvideoFolder.exists()) {
                    localvideoFolder.mkdirs();
                }
                File newFolder = new File(Utils.audioFolder);
                if (!newFolder.exists()) {
                    newFolder.mkdirs();
                }
                File imageFolder = new File(Utils.imgFolder);
                if (!imageFolder.exists()) {
                    imageFolder.mkdirs();
                }
            } else {
                this.permissionsManager.getPermissionifNotAvailble(Manifest.permission.WRITE_EXTERNAL_STORAGE, 44);
            }
        }
        // Case labels must match the type strings used in getItemViewType; an unknown type falls
        // to default and binds nothing.
        switch (msgtype) {
            case "notify": {
                NotificationMsg nMsg = (NotificationMsg) messages.get(position);
                ((ViewHolderNotification) holder).getNotificationTextView().setText(nMsg.getNotificationContent());
                break;
            }
            case "text": {
                final TextMsg tMsg = (TextMsg) messages.get(position);
                final ViewHolderText textHolder = (ViewHolderText) holder;
                // setModel runs before resetHolder, and the time and nib views are only ever set
                // VISIBLE further down; nothing in this method hides them again for a recycled
                // holder.
                textHolder.setModel(tMsg);
                textHolder.resetHolder();
                textHolder.getMSGParentView().setClickable(true);
                textHolder.getMSGParentView().setOnLongClickListener(this.longClickListener);
                // The holder is stored as the bubble's tag, so a long-click listener that receives
                // only the view can get back to the holder and its model.
                textHolder.getMSGParentView().setTag(holder);
                // The time is shown on the last row of a group and the nib on the first, as
                // decided by isNewGroupAfter and isNewGroupBefore.
                if (isNewGroupAfter(position)) {
                    textHolder.getTxt_message_time().setVisibility(View.VISIBLE);
                }
                if (isNewGroupBefore(position)) {
                    textHolder.getMsgNibView().setVisibility(View.VISIBLE);
                }
                break;
            }
            case "image": {
                final ImageMsg iMsg = (ImageMsg) messages.get(position);
                final ViewHolderImage imageHolder = (ViewHolderImage) holder;
                // The model keeps a reference to this holder, so later asynchronous callbacks such
                // as onStarted, updateProgress and resetTransferState can reach the row's views by
                // position.
                iMsg.setHolder(imageHolder);
                imageHolder.setModel(iMsg);
                imageHolder.resetHolder();
                // FileManager.getFile receives the base path and the internal-folder copy named
                // after the attachment name; a null or missing result falls back to the remote
                // attachment URL. Appending an empty string turns a null attachment name into the
                // text "null" instead of passing null.
                File imageFile = FileManager.getFile(iMsg.getBasepath(), Utils.appInternalFolderPath + "/" + iMsg.getAmazonName());
                if (imageFile == null || !imageFile.exists()) {
                    loadImage(imageHolder.getImageView(), AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), iMsg.getAmazonName() + "").toString(), msgtype);
                } else {
                    loadImage(imageHolder.getImageView(), imageFile.getPath(), msgtype);
                }
                // Starts the upload for an unsent outgoing image only once: markFirstCallDone
                // clears the flag before showUploadSpinner starts the upload. If the database
                // update fails, the model keeps its flag and the next bind of this row starts the
                // upload again.
                if (messages.get(position).isFirstCall() && messages.get(position).getMsgStatus() < Constants.SENT && messages.get(position).isSender()) {
                    markFirstCallDone(position);
                    imageHolder.getSpinBar().setVisibility(View.VISIBLE);
                    showUploadSpinner(position, iMsg.isSender(), holder, msgtype);
                }
                imageHolder.getMSGParentView().setClickable(true);
                // Click handling goes to a listener that is given this adapter, the model and the
                // position.
                imageHolder.getMSGParentView().setOnClickListener(new MessageImageClickListener(this, iMsg, position));
                imageHolder.getMSGParentView().setOnLongClickListener(this.longClickListener);
                imageHolder.getMSGParentView().setTag(holder);
                if (isNewGroupAfter(position)) {
                    imageHolder.getTimeText().setVisibility(View.VISIBLE);
                }
                if (isNewGroupBefore(position)) {
                    imageHolder.getMsgNibView().setVisibility(View.VISIBLE);
                }
                break;
            }
            case "video": {
                final VideoMsg vMsg = (VideoMsg) messages.get(position);
                final ViewHolderVideo videoHolder = (ViewHolderVideo) holder;
                vMsg.setHolder(videoHolder);
                videoHolder.setModel(vMsg);
                videoHolder.resetHolder();
                // The video is looked up in the video folder under its attachment name, which is
                // the same path that downloadVide writes and cancelTransfer deletes.
                File file = FileManager.getFile(vMsg.getBasepath(), Utils.videoFolder + "/" + vMsg.getAmazonName());
                // Without a local video the thumbnail comes from the remote name "thumb_" +
                // attachment name + the thumb_extension resource, and the bubble is not made
                // clickable here.
                if (file == null || !file.exists()) {
                    loadImage(videoHolder.getAttachSource(), AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), "thumb_" + vMsg.getAmazonName() + this.context.getString(R.string.thumb_extension)).toString(), msgtype);
                } else {
                    // Thumbnail order for a local video: the cached copy in the internal folder
                    // first; then, for outgoing messages only, the generated file from
                    // getThumbFile, decoded synchronously with BitmapFactory; otherwise the remote
                    // thumbnail.
                    videoHolder.getMSGParentView().setClickable(true);
                    File cachedThumbFile = new File(Utils.appInternalFolderPath + "/thumb_" + vMsg.getAmazonName() + this.context.getString(R.string.thumb_extension));
                    if (cachedThumbFile == null || !cachedThumbFile.exists()) {
                        if (messages.get(position).isSender()) {
                            File thumbFile = getThumbFile(file);
                            if (thumbFile != null && thumbFile.exists()) {
                                videoHolder.getAttachSource().setImageBitmap(BitmapFactory.decodeFile(thumbFile.getPath()));
                            } else {
                                loadImage(videoHolder.getAttachSource(), AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), "thumb_" + vMsg.getAmazonName() + this.context.getString(R.string.thumb_extension)).toString(), msgtype);
                            }
                        } else {
                            loadImage(videoHolder.getAttachSource(), AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), "thumb_" + vMsg.getAmazonName() + this.context.getString(R.string.thumb_extension)).toString(), msgtype);
                        }
                    } else {
                        loadImage(videoHolder.getAttachSource(), cachedThumbFile.getPath(), "image");
                    }
                }
                // The task state is looked up under the receiver string with the position
                // appended, for example receiver "abc" at position 7 gives "abc7". A key mapped to
                // true shows circular progress and reattaches the running task to the model; a
                // missing key shows the idle thumbnail; a key mapped to false shows the spinner.
                if (TaskHelper.taskList.containsKey(messages.get(position).getReciever() + position) && TaskHelper.taskList.get(messages.get(position).getReciever() + position).booleanValue()) {
                    videoHolder.getCircularProgressBar().setVisibility(View.VISIBLE);
                    videoHolder.getAttachthumb().setVisibility(View.INVISIBLE);
                    ((VideoMsg) messages.get(position)).setTask(TaskHelper.taskListAsync.get(messages.get(position).getReciever() + position));
                } else if (!TaskHelper.taskList.containsKey(messages.get(position).getReciever() + position) || TaskHelper.taskList.get(messages.get(position).getReciever() + position).booleanValue()) {
                    // This can only be reached when the key is missing, because a key mapped to
                    // true is taken by the first branch, so the inner check always holds here.
                    if (!TaskHelper.taskList.containsKey(messages.get(position).getReciever() + position)) {
                        videoHolder.getAttachthumb().setVisibility(View.VISIBLE);
                        videoHolder.getCircularProgressBar().setVisibility(View.GONE);
                        videoHolder.getSpingBar().setVisibility(View.GONE);
                    }
                } else {
                    videoHolder.getSpingBar().setVisibility(View.VISIBLE);
                }
                // Runs after the task-state block, so outside the first-call upload case it sets
                // the spinner invisible and the thumbnail visible whatever that block chose.
                // markFirstCallDone also runs in that else branch, so every video bind opens the
                // database.
                if (messages.get(position).isFirstCall() && messages.get(position).getMsgStatus() < Constants.SENT && messages.get(position).isSender()) {
                    markFirstCallDone(position);
                    videoHolder.getSpingBar().setVisibility(View.VISIBLE);
                    showUploadSpinner(position, vMsg.isSender(), holder, msgtype);
                } else {
                    videoHolder.getSpingBar().setVisibility(View.INVISIBLE);
                    videoHolder.getAttachthumb().setVisibility(View.VISIBLE);
                    markFirstCallDone(position);
                }
                // Click handling is given the adapter, the position and the model; onItemClick
                // decides between upload, playback and download.
                videoHolder.getMSGParentView().setOnClickListener(new VideoClickListener(this, position, vMsg));
                videoHolder.getMSGParentView().setOnLongClickListener(this.longClickListener);
                videoHolder.getMSGParentView().setTag(holder);
                if (isNewGroupAfter(position)) {
                    videoHolder.getTimeText().setVisibility(View.VISIBLE);
                }
                if (isNewGroupBefore(position)) {
                    videoHolder.getMsgNibView().setVisibility(View.VISIBLE);
                }
                break;
            }
            case "audio": {
                final AudioMsg messageItem = (AudioMsg) messages.get(position);
                final ViewHolderAudio audioHolder = (ViewHolderAudio) holder;
                audioHolder.setModel(messageItem);
                messageItem.setHolder(audioHolder);
                audioHolder.resetHolder();
                // Received audio is expected in the audio folder under its attachment name, the
                // path downloadAudio writes and cancelTransfer deletes.
                File audFile = new File(Utils.audioFolder + "/" + messageItem.getAmazonName());
                if (audFile != null && audFile.exists() || messageItem.getLocalPath() != null || messageItem.isSender() || !messageItem.isSender()) {
                    audioHolder.getAttachSource().setVisibility(View.VISIBLE);
                    audioHolder.getMSGParentView().setClickable(true);
                }
                try {
                    // A stored length is preferred. Otherwise the length is measured with a
                    // MediaPlayer, released at once: from the base path for the sender and from the
                    // downloaded file for the receiver. MediaPlayer.create returns null when the
                    // file cannot be opened, and the resulting NullPointerException hides the
                    // length text.
                    if (messageItem.getAudioLength() == null || messageItem.getAudioLength().length() <= 0) {
                        // The measured length is only shown and not stored in the model, so a row
                        // without a stored length is measured again, on the UI thread, each time
                        // it is bound.
                        MediaPlayer player;
                        if (messageItem.isSender()) {
                            player = MediaPlayer.create(this.activity, Uri.parse(messageItem.getBasepath()));
                        } else {
                            player = MediaPlayer.create(this.activity, Uri.parse(Utils.audioFolder + "/" + messageItem.getAmazonName()));
                        }
                        String duration = TimeUtil.milistoms(player.getDuration());
                        player.release();
                        audioHolder.getLengthText().setText(duration);
                    } else {
                        audioHolder.getLengthText().setText(messageItem.getAudioLength());
                    }
                    audioHolder.getLengthText().setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    audioHolder.getLengthText().setVisibility(View.INVISIBLE);
                }
                // Unlike image and video this check has no sender test, but showUploadSpinner
                // itself requires the sender, so incoming rows only get their flag cleared; here
                // the flag is cleared after the upload call rather than before it.
                if (messages.get(position).isFirstCall() && messages.get(position).getMsgStatus() < Constants.SENT) {
                    showUploadSpinner(position, messageItem.isSender(), holder, msgtype);
                    markFirstCallDone(position);
                }
                audioHolder.getMSGParentView().setOnClickListener(new AudioClickListener(this, position, messageItem));
                audioHolder.getMSGParentView().setOnLongClickListener(this.longClickListener);
                audioHolder.getMSGParentView().setTag(holder);
                if (isNewGroupAfter(position)) {
                    audioHolder.getTimeText().setVisibility(View.VISIBLE);
                }
                if (isNewGroupBefore(position)) {
                    audioHolder.getMsgNibView().setVisibility(View.VISIBLE);
                }
                // Same three-way task-state logic as for video, keyed by receiver + position;
                // unlike the video case nothing later in this branch overrides the chosen
                // visibility.
                if (TaskHelper.taskList.containsKey(messages.get(position).getReciever() + position) && TaskHelper.taskList.get(messages.get(position).getReciever() + position).booleanValue()) {
                    audioHolder.getCircularProgressBar().setVisibility(View.VISIBLE);
                    ((AudioMsg) messages.get(position)).setTask(TaskHelper.taskListAsync.get(messages.get(position).getReciever() + position));
                } else if (!TaskHelper.taskList.containsKey(messages.get(position).getReciever() + position) || TaskHelper.taskList.get(messages.get(position).getReciever() + position).booleanValue()) {
                    if (!TaskHelper.taskList.containsKey(messages.get(position).getReciever() + position)) {
                        audioHolder.getAttachSource().setVisibility(View.VISIBLE);
                        audioHolder.getCircularProgressBar().setVisibility(View.GONE);
                        audioHolder.getSpinBar().setVisibility(View.GONE);
                    }
                } else {
                    audioHolder.getSpinBar().setVisibility(View.VISIBLE);
                }
                break;
            }
            case "gap": {
                // A gap row shows the model's time string as stored, with no formatting.
                GapModel gModel = (GapModel) messages.get(position);
                ViewHolderGap gapHolder = (ViewHolderGap) holder;
                gapHolder.resetHolder();
                gapHolder.getGapTextView().setText(gModel.getMsgtime());
                break;
            }
            case "button":
                // The button is only bound when the list holds more than 50 entries; with 50 or
                // fewer, the holder gets no click listener and no text set here.
                if (messages.size() > 50) {
                    final ButtonModel bModel = (ButtonModel) messages.get(position);
                    ViewHolderLoadBtn buttonHolder = (ViewHolderLoadBtn) holder;
                    buttonHolder.getMSGParentView().setClickable(true);
                    // The click listener gets the adapter, the button model and the position;
                    // onItemClick handles a "button" model by calling the chat activity's
                    // onRefresh.
                    buttonHolder.getMSGParentView().setOnClickListener(new ButtonClickListener(this, bModel, position));
                    buttonHolder.resetHolder();
                    buttonHolder.getButtonTextView().setText(bModel.getBody());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the first-call flag in the database by message id and mirrors it into the model only
     * when the database reports success, so a failed write leaves the row eligible for another
     * automatic upload on the next bind.
     */
    private void markFirstCallDone(int position) {
        DBUtils dbUtils = DBUtils.getInstance();
        dbUtils.openDatabase();
        if (dbUtils.updateFirstCall(messages.get(position).getId())) {
            messages.get(position).setFirstCall(false);
        }
        dbUtils.closeDatabase();
    }

    /**
     * Stops a transfer for a row: it cancels both task references, drops the registry entry, then
     * resets the UI by type. Image rows only get the cancel and the registry removal, with no view
     * changes.
     */
    private void cancelTransfer(String msgtype, int position) {
        File file = null;
        // Set before cancelling, so the downloadCancelled callback that the cancel triggers skips
        // its failure toast.
        this.cancelled = true;
        // Both the task registered under the row key and the task held by the model are cancelled.
        // Any failure here, such as a missing task or a row that is not rich media, is ignored so
        // the other cancel and the UI reset below still run.
        try {
            TaskHelper.taskListAsync.get(messages.get(position).getReciever() + position).cancel(true);
        } catch (Exception e) {
        }
        try {
            ((RichMediaMsg) messages.get(position)).getTask().cancel(true);
        } catch (Exception e) {
        }
        // Removing the registry key makes the next bind treat the row as idle instead of
        // reattaching a dead task.
        TaskHelper.RemoveTask(messages.get(position).getReciever() + position);
        switch (msgtype) {
            case "video":
                ((VideoMsg) messages.get(position)).setTask(null);
                // For an outgoing video, onDone with isSuccess false only calls
                // resetTransferState. For an incoming one, the partial download path is remembered
                // and deleted at the end of the method.
                if (messages.get(position).isSender()) {
                    onDone(false, this.context.getString(R.string.video), "", position);
                } else {
                    file = new File(Utils.videoFolder + "/" + ((VideoMsg) messages.get(position)).getAmazonName());
                }
                ((VideoMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                ((VideoMsg) messages.get(position)).getHolder().getSpingBar().setVisibility(View.INVISIBLE);
                ((VideoMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.VISIBLE);
                break;
            case "audio":
                ((AudioMsg) messages.get(position)).setTask(null);
                if (((AudioMsg) messages.get(position)).isSender()) {
                    onDone(false, this.context.getString(R.string.audio), "", position);
                } else {
                    file = new File(Utils.audioFolder + "/" + ((AudioMsg) messages.get(position)).getAmazonName());
                }
                ((AudioMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                ((AudioMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.INVISIBLE);
                ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Only incoming audio or video set file, so outgoing source files are never deleted here;
        // a missing file is skipped.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Decides what a tap does by type: unsent outgoing media is uploaded again, present local
     * media is opened, otherwise audio or video is downloaded; images always open the viewer and
     * the button refreshes the chat.
     */
    public void onItemClick(BaseMessageModel model, int position) {
        switch (model.getMsgtype()) {
            case "audio":
                if (((AudioMsg) model).getLocalPath() != null || !"".equalsIgnoreCase(((AudioMsg) model).getLocalPath())) {
                    if (model.isSender() && model.getMsgStatus() < Constants.SENT) {
                        uploadMedia(position);
                        ((AudioMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.INVISIBLE);
                        ((AudioMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                        ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.INVISIBLE);
                        return;
                    } else if (FileManager.fileExistAudio(((AudioMsg) model).getBasepath(), ((AudioMsg) model).getAmazonName())) {
                        openAudio((AudioMsg) model);
                        return;
                    } else {
                        downloadAudio(position);
                        return;
                    }
                } else {
                    return;
                }
            // The viewer starts with the remote attachment name and local set to false; if the
            // base path exists as a file, both extras are replaced by the local path.
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            case "image":
                if (((ImageMsg) model).getLocalPath() != null || !"".equalsIgnoreCase(((ImageMsg) model).getLocalPath())) {
                    Intent intent = new Intent(MainApplication.getAppContext(), ImageActivity.class);
                    intent.putExtra("fileName", ((ImageMsg) model).getAmazonName());
                    intent.putExtra("local", false);
                    if (((ImageMsg) model).getBasepath() != null && FileManager.fileExist(((ImageMsg) model).getBasepath())) {
                        intent.putExtra("local", true);
                        intent.putExtra("fileName", ((ImageMsg) model).getBasepath());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getAppContext().startActivity(intent);
                    return;
                }
                return;
            case "video":
                if (((VideoMsg) model).getLocalPath() == null && "".equalsIgnoreCase(((VideoMsg) model).getLocalPath())) {
                    return;
                }
                // Outgoing videos below SENT are uploaded again with the spinner shown. Otherwise
                // a local file is played, or with a connection the video is downloaded, or a
                // no-connection toast is shown. Audio taps make no connectivity check before
                // downloading.
                if (model.isSender() && model.getMsgStatus() < Constants.SENT) {
                    ((VideoMsg) messages.get(position)).getHolder().getSpingBar().setVisibility(View.VISIBLE);
                    ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setVisibility(View.INVISIBLE);
                    uploadMedia(position);
                    return;
                } else if (FileManager.fileExistVideo(((VideoMsg) model).getBasepath(), ((VideoMsg) model).getAmazonName())) {
                    openVideo(((VideoMsg) model).getHolder(), (VideoMsg) model);
                    return;
                } else if (ConnectionDetector.isConnectingToInternet(this.context)) {
                    downloadVide(position);
                    return;
                } else {
                    Toast.makeText(this.context, this.context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    return;
                }
            // Assumes the hosting activity is a ChatActivity; any other activity makes this cast
            // fail.
            case "button":
                ((ChatActivity) this.activity).onRefresh();
                return;
            default:
                return;
        }
    }

    /**
     * Shows the indeterminate spinner and starts the upload in one step, only when the chat is not
     * corporate, the message is outgoing and its status is below SENT. The local kind numbers 0
     * image, 1 video, 2 audio are separate from the view type numbers; for example a text row maps
     * to -1 and does nothing.
     */
    private void showUploadSpinner(int position, boolean isSender, RecyclerView.ViewHolder holder, String msgtype) {
        boolean showSpinner = false;
        if (!isCorporate && isSender && messages.get(position).getMsgStatus() < Constants.SENT) {
            showSpinner = true;
        }
        int holderType;
        switch (msgtype) {
            case "audio":
                holderType = 2;
                break;
            case "image":
                holderType = 0;
                break;
            case "video":
                holderType = 1;
                break;
            default:
                holderType = -1;
                break;
        }
        switch (holderType) {
            case 0:
                ViewHolderImage imageHolder = (ViewHolderImage) holder;
                if (showSpinner) {
                    imageHolder.getImageView().setVisibility(View.GONE);
                    imageHolder.getSpinBar().setVisibility(View.VISIBLE);
                    uploadMedia(position);
                    return;
                }
                return;
            case 1:
                ViewHolderVideo videoHolder = (ViewHolderVideo) holder;
                if (showSpinner) {
                    videoHolder.getAttachthumb().setVisibility(View.GONE);
                    videoHolder.getSpingBar().setVisibility(View.VISIBLE);
                    uploadMedia(position);
                    return;
                }
                return;
            case 2:
                ViewHolderAudio audioHolder = (ViewHolderAudio) holder;
                if (showSpinner) {
                    audioHolder.getSpinBar().setVisibility(View.VISIBLE);
                    audioHolder.getAttachSource().setVisibility(View.GONE);
                    uploadMedia(position);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Must agree with onCreateViewHolder. Unknown type strings map to 5, so such a row gets the
     * button layout, and onBindViewHolder's default case then leaves it unbound.
     */
    @Override
    public int getItemViewType(int position) {
        switch (messages.get(position).getMsgtype()) {
            case "text":
                return 0;
            case "image":
                return 1;
            case "video":
                return 2;
            case "audio":
                return 3;
            case "gap":
                return 4;
            case "button":
                return 5;
            case "notify":
                return 6;
            default:
                return 5;
        }
    }

    /**
     * The icon becomes pause for incoming audio or for outgoing audio past SENDING, even when the
     * session flag "mediaplaying" then stops the player activity from starting. The local base
     * path is preferred, with islocal true; otherwise the attachment name is passed with islocal
     * false.
     */
    private void openAudio(AudioMsg audioMsg) {
        Intent intent = new Intent(MainApplication.getAppContext(), RecordedAudio.class);
        if (!audioMsg.isSender() || audioMsg.getMsgStatus() > Constants.SENDING) {
            audioMsg.getHolder().getAttachSource().setImageResource(R.drawable.pauseicon);
        }
        if (audioMsg.getBasepath() != null) {
            intent.putExtra("audio_path", audioMsg.getBasepath());
            intent.putExtra("islocal", true);
        } else {
            intent.putExtra("audio_path", audioMsg.getAmazonName());
            intent.putExtra("islocal", false);
        }
        intent.putExtra("fromChat", true);
        if (!AppSession.getBoolean("mediaplaying")) {
            this.context.startActivity(intent);
        }
    }

    /**
     * The type argument is not used, so every caller gets the same loading. AQuery loads into the
     * view with memory and file caching, a target width of 600 and the broken_image drawable as
     * fallback, using a new AQuery on the application context rather than the aQuery field.
     */
    private void loadImage(ImageView imageView, String imgUrl, String type) {
        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.rotate(true);
        new AQuery(MainApplication.getAppContext()).id(imageView).image(imgUrl, true, true, 600, R.drawable.broken_image, callback);
    }

    /**
     * Builds the locally generated thumbnail path, for example a video named clip.mp4 maps to the
     * internal folder's .thumb directory as clip plus the thumb_extension resource; a null file
     * gives null.
     */
    private File getThumbFile(File file) {
        if (file != null) {
            return new File(Utils.appInternalFolderPath + "/.thumb/" + com.code.filechooser.utils.Utils.removeExtension(file.getName()) + this.context.getString(R.string.thumb_extension));
        }
        return null;
    }

    /**
     * A null list counts as empty rather than failing.
     */
    @Override
    public int getItemCount() {
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    /**
     * Called before each download so pending AQuery requests and the stored download callback stop
     * first. Exceptions from abort are caught and only getStackTrace is called on them, so nothing
     * is reported.
     */
    public void abort() {
        if (this.aQuery != null) {
            this.aQuery.ajaxCancel();
        }
        if (this.downloadCallback != null) {
            try {
                this.downloadCallback.abort();
            } catch (NetworkOnMainThreadException e) {
                e.getStackTrace();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Without write permission it only requests it with code 44 and returns, so the user has to
     * tap again once it is granted. With permission it cancels pending loads, swaps the thumbnail
     * for the spinner and starts DownloadHTTP with the row key receiver + position and the current
     * other user from the session.
     */
    public void downloadVide(int position) {
        if (this.permissionsManager.hasPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            abort();
            this.currentAmazonName = ((VideoMsg) messages.get(position)).getAmazonName();
            ((VideoMsg) messages.get(position)).getHolder().getSpingBar().setVisibility(View.VISIBLE);
            ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setVisibility(View.GONE);
            if (!this.permissionsManager.hasPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                this.permissionsManager.getPermissionifNotAvailble(Manifest.permission.WRITE_EXTERNAL_STORAGE, 44);
            }
            // mkdir creates only the last directory level, unlike the mkdirs calls in
            // onBindViewHolder.
            File directory = new File(Utils.videoFolder);
            if (!directory.exists()) {
                directory.mkdir();
            }
            // The download target is the video folder plus the attachment name, which is the same
            // file that onBindViewHolder checks before choosing a local or remote thumbnail.
            File newFile = new File(Utils.videoFolder + "/" + ((VideoMsg) messages.get(position)).getAmazonName());
            TaskHelper.execute(new DownloadHTTP(position, "video", this, newFile, messages.get(position).getReciever() + position, AppSession.get(Constants.CURRENT_OTHER_USER)), new String[]{AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), ((VideoMsg) messages.get(position)).getAmazonName()).toString()});
            return;
        }
        this.permissionsManager.getPermissionifNotAvailble(Manifest.permission.WRITE_EXTERNAL_STORAGE, 44);
    }

    /**
     * Same flow as downloadVide for audio: the permission gate with code 44, the aborted pending
     * loads, the spinner in place of the play control, and a DownloadHTTP task keyed by receiver +
     * position that writes into the audio folder under the attachment name.
     */
    public void downloadAudio(int position) {
        if (this.permissionsManager.hasPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            abort();
            this.currentAmazonName = ((AudioMsg) messages.get(position)).getAmazonName();
            ((AudioMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.VISIBLE);
            ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.GONE);
            File directory = new File(Utils.audioFolder);
            if (!directory.exists()) {
                directory.mkdir();
            }
            File newFile = new File(Utils.audioFolder + "/" + ((AudioMsg) messages.get(position)).getAmazonName());
            TaskHelper.execute(new DownloadHTTP(position, "audio", this, newFile, messages.get(position).getReciever() + position, AppSession.get(Constants.CURRENT_OTHER_USER)), new String[]{AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), ((AudioMsg) messages.get(position)).getAmazonName()).toString()});
            return;
        }
        this.permissionsManager.getPermissionifNotAvailble(Manifest.permission.WRITE_EXTERNAL_STORAGE, 44);
    }

    /**
     * Puts the row back to its thumbnail state before launching the player. The play icon is set
     * only for incoming videos or outgoing ones past SENDING; the base path is preferred, with
     * local true, over the remote attachment name.
     */
    private void openVideo(RecyclerView.ViewHolder holder, VideoMsg videoMsg) {
        this.currentAmazonName = null;
        ((ViewHolderVideo) holder).getCircularProgressBar().setVisibility(View.INVISIBLE);
        ((ViewHolderVideo) holder).getAttachthumb().setVisibility(View.VISIBLE);
        if (!videoMsg.isSender() || videoMsg.getMsgStatus() > Constants.SENDING) {
            ((ViewHolderVideo) holder).getAttachthumb().setImageResource(R.drawable.play);
        }
        Intent intent = new Intent(MainApplication.getAppContext(), VideoActivity.class);
        if (videoMsg.getBasepath() != null) {
            intent.putExtra("local", true);
            intent.putExtra("fileName", videoMsg.getBasepath());
        } else {
            intent.putExtra("local", false);
            intent.putExtra("fileName", videoMsg.getAmazonName());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getAppContext().startActivity(intent);
    }

    /**
     * Upload start callback: it shows the indeterminate spinner and hides circular progress. Rows
     * whose model has no holder yet are skipped, and any exception, such as a class mismatch, is
     * swallowed.
     */
    @Override
    public void onStarted(int position) {
        switch (messages.get(position).getMsgtype()) {
            case "audio":
                try {
                    if (((AudioMsg) messages.get(position)).getHolder() != null) {
                        ((AudioMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.VISIBLE);
                        ((AudioMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                        ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.GONE);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case "image":
                try {
                    if (((ImageMsg) messages.get(position)).getHolder() != null) {
                        ((ImageMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.VISIBLE);
                        ((ImageMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case "video":
                try {
                    if (((VideoMsg) messages.get(position)).getHolder() != null) {
                        ((VideoMsg) messages.get(position)).getHolder().getSpingBar().setVisibility(View.VISIBLE);
                        ((VideoMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                        ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setVisibility(View.GONE);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns a row to its idle, clickable state after a failure or a cancel. For audio and video,
     * only a status exactly equal to SENT gets the pause or play icon; any other status, higher or
     * lower, gets the play button or the upload button. Models without a holder are left alone.
     */
    private void resetTransferState(int position) {
        switch (messages.get(position).getMsgtype()) {
            case "audio":
                if (((AudioMsg) messages.get(position)).getHolder() != null) {
                    ((AudioMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.INVISIBLE);
                    ((AudioMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                    ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.VISIBLE);
                    ((AudioMsg) messages.get(position)).getHolder().getMSGParentView().setClickable(true);
                    if (((AudioMsg) messages.get(position)).getMsgStatus() == Constants.SENT) {
                        ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setImageResource(R.drawable.pauseicon);
                        return;
                    } else {
                        ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setImageResource(R.drawable.playbtn);
                        return;
                    }
                } else {
                    return;
                }
            case "image":
                if (((ImageMsg) messages.get(position)).getHolder() != null) {
                    ((ImageMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.GONE);
                    ((ImageMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.GONE);
                    ((ImageMsg) messages.get(position)).getHolder().getMSGParentView().setClickable(true);
                    return;
                }
                return;
            case "video":
                if (((VideoMsg) messages.get(position)).getHolder() != null) {
                    ((VideoMsg) messages.get(position)).getHolder().getSpingBar().setVisibility(View.GONE);
                    ((VideoMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.GONE);
                    ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setVisibility(View.VISIBLE);
                    ((VideoMsg) messages.get(position)).getHolder().getMSGParentView().setClickable(true);
                    if (((VideoMsg) messages.get(position)).getMsgStatus() == Constants.SENT) {
                        ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setImageResource(R.drawable.play);
                        return;
                    } else {
                        ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setImageResource(R.drawable.uploadbtn);
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Upload completion. On success within range it stores the returned attachment name and type,
     * writes the chat and the SENT status to the database, marks the model SENT and clears its
     * local path; on failure it resets the row. A success whose position is past the end of the
     * list runs neither branch, so the database is not updated.
     */
    @Override
    public void onDone(boolean isSuccess, String msgType, String amazonName, int position) {
        if (isSuccess && position < messages.size()) {
            RichMediaMsg richmsg;
            // A model that is not RichMediaMsg cannot take the upload result, so the row is reset
            // and a generic toast shown instead.
            try {
                richmsg = (RichMediaMsg) messages.get(position);
            } catch (ClassCastException e) {
                resetTransferState(position);
                Toast.makeText(MainApplication.getAppContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                return;
            }
            richmsg.setAmazonName(amazonName);
            richmsg.setMsgtype(msgType);
            DBUtils dbUtils = DBUtils.getInstance();
            dbUtils.openDatabase();
            dbUtils.updateChat(richmsg);
            dbUtils.setSentStatus(richmsg.getChatID(), Constants.SENT);
            dbUtils.closeDatabase();
            ((RichMediaMsg) messages.get(position)).setMsgStatus(Constants.SENT);
            ((RichMediaMsg) messages.get(position)).setLocalPath(null);
            ((RichMediaMsg) messages.get(position)).setAmazonName(amazonName);
            // The type is compared with a string resource, and the model is then cast to AudioMsg,
            // so only audio messages may carry that type. The length is measured from the base
            // path; an unreadable file leaves it unset.
            if (richmsg.getMsgtype().equals(this.context.getString(R.string.audio))) {
                MediaPlayer player = MediaPlayer.create(this.activity, Uri.parse(richmsg.getBasepath()));
                if (player != null) {
                    ((AudioMsg) richmsg).setAudioLength(TimeUtil.milistoms(player.getDuration()));
                    player.release();
                }
            }
            // new Handler() binds to the calling thread's Looper, so onDone must run on a thread
            // that has one; the send runnable follows 100 ms later with the same model and
            // position.
            new Handler().postDelayed(new RichMediaSendRunnable(this, richmsg, position), 100);
        } else if (!isSuccess) {
            resetTransferState(position);
        }
    }

    /**
     * Starts an upload only when the position is in range and the model's base path is non-empty;
     * otherwise nothing happens. Video keeps its existing attachment name, while other types get a
     * generated one.
     */
    private void uploadMedia(int position) {
        String imageName;
        if (messages.size() > position && ((RichMediaMsg) messages.get(position)).getBasepath() != null && !((RichMediaMsg) messages.get(position)).getBasepath().equalsIgnoreCase("")) {
            BaseMessageModel model = messages.get(position);
            String msgType = model.getMsgtype();
            File file = new File(((RichMediaMsg) messages.get(position)).getBasepath());
            if ("video".equals(messages.get(position).getMsgtype())) {
                imageName = ((RichMediaMsg) messages.get(position)).getAmazonName();
                // The upload sends .thumb/<name>.jpeg too; on the same serial executor it is written first.
                new ThumbnilGenerator().execute();
            } else {
                // Example: an image at pic.jpg, own primaryId 5, other user's primary id 9 and a
                // clock of 1000 ms gives image_5_9_1000_pic.jpg; this needs the activity to be a
                // ChatActivity.
                imageName = msgType + "_" + AppSession.getInt("primaryId") + "_" + ((ChatActivity) this.activity).getOtherUser().getPrimary_id() + "_" + Long.toString(new Date().getTime()) + "_" + file.getName();
            }
            Log.d("RichMedia", "Uploading" + imageName);
            UploadTask uploadTask = new UploadTask(msgType, imageName, this.context, this, this, ((RichMediaMsg) messages.get(position)).getBasepath(), model.getId(), position, false, messages.get(position).getReciever() + position, AppSession.get(Constants.CURRENT_OTHER_USER));
            // The task is executed first and then registered under receiver + position, the key
            // that binding, progress and cancellation look up; the session counter "upload_queue"
            // goes up by one for each started upload.
            TaskHelper.execute(uploadTask, new File[]{file});
            TaskHelper.AddTask(messages.get(position).getReciever() + position, uploadTask);
            AppSession.put("upload_queue", AppSession.getInt("upload_queue") + 1);
        }
    }

    /**
     * Upload progress callbacks are pushed to the UI thread with runOnUiThread, which runs at once
     * when already on it; rows never bound, with no holder root, are skipped.
     */
    @Override
    public void onProgressStart(int position) {
        if (messages.get(position).getHolderRoot() != null) {
            this.activity.runOnUiThread(new ItemRefreshRunnable(this, position));
        }
    }

    /**
     * Forwards each progress value to the UI thread only for rows that have a bound holder root.
     */
    @Override
    public void onProgressReceived(int position, int progress) {
        if (messages.get(position).getHolderRoot() != null) {
            this.activity.runOnUiThread(new ItemUpdateRunnable(this, position, progress));
        }
    }

    /**
     * At progress 0 or 1 the spinner is swapped for the circular bar. Image and video also swap
     * whenever the bar is not visible, so a row rebound mid-transfer recovers, while later values
     * such as 50 only call setProgress. A missing holder causes a NullPointerException that is
     * swallowed, and out-of-range positions are ignored.
     */
    private void updateProgress(int position, int progress) {
        if (position < messages.size()) {
            switch (messages.get(position).getMsgtype()) {
                case "audio":
                    try {
                        if (progress <= 1) {
                            ((AudioMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.INVISIBLE);
                            ((AudioMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                            ((AudioMsg) messages.get(position)).getHolder().getAttachSource().setVisibility(View.INVISIBLE);
                        }
                        ((AudioMsg) messages.get(position)).getHolder().getCircularProgressBar().setProgress(progress);
                        return;
                    } catch (NullPointerException npe) {
                        return;
                    }
                case "image":
                    try {
                        if (progress <= 1 || ((ImageMsg) messages.get(position)).getHolder().getCircularProgressBar().getVisibility() != View.VISIBLE) {
                            ((ImageMsg) messages.get(position)).getHolder().getSpinBar().setVisibility(View.INVISIBLE);
                            ((ImageMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                        }
                        ((ImageMsg) messages.get(position)).getHolder().getCircularProgressBar().setProgress(progress);
                        return;
                    } catch (NullPointerException npe) {
                        return;
                    }
                case "video":
                    try {
                        if (progress <= 1 || ((VideoMsg) messages.get(position)).getHolder().getCircularProgressBar().getVisibility() != View.VISIBLE) {
                            ((VideoMsg) messages.get(position)).getHolder().getSpingBar().setVisibility(View.INVISIBLE);
                            ((VideoMsg) messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                            ((VideoMsg) messages.get(position)).getHolder().getAttachthumb().setVisibility(View.INVISIBLE);
                        }
                        // Video progress is only drawn while a task is registered under the row
                        // key, so progress arriving after cancelTransfer removed it leaves the bar
                        // unchanged.
                        if (TaskHelper.taskListAsync.containsKey(messages.get(position).getReciever() + position)) {
                            ((VideoMsg) messages.get(position)).getHolder().getCircularProgressBar().setProgress(progress);
                            return;
                        }
                        return;
                    } catch (NullPointerException npe) {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Download callbacks cast the context to AppCompatActivity to reach the UI thread. The image
     * label shares the default return, so image downloads get no row updates in this callback or
     * the three below; the order of the case labels does not affect matching.
     */
    @Override
    public void downloadstart(int position) {
        if (position < messages.size()) {
            switch (messages.get(position).getMsgtype()) {
                case "audio":
                    ((AppCompatActivity) this.context).runOnUiThread(new AudioSpinnerHider(this, position));
                    return;
                case "image":
                default:
                    return;
                case "video":
                    ((AppCompatActivity) this.context).runOnUiThread(new VideoSpinnerHider(this, position));
                    return;
            }
        }
    }

    /**
     * Forwards download progress for audio and video rows inside the list to UI-thread runnables
     * that receive the adapter, the position and the progress value.
     */
    @Override
    public void downloadprogress(int progress, int position) {
        if (position < messages.size()) {
            switch (messages.get(position).getMsgtype()) {
                case "audio":
                    ((AppCompatActivity) this.context).runOnUiThread(new AudioProgressUpdater(this, position, progress));
                    return;
                case "image":
                default:
                    return;
                case "video":
                    ((AppCompatActivity) this.context).runOnUiThread(new VideoProgressRunnable(this, position, progress));
                    return;
            }
        }
    }

    /**
     * A finished audio or video download hands the row to a UI-thread runnable that hides its
     * progress display.
     */
    @Override
    public void downloadcompleted(int position) {
        if (position < messages.size()) {
            switch (messages.get(position).getMsgtype()) {
                case "audio":
                    ((AppCompatActivity) this.context).runOnUiThread(new AudioProgressHider(this, position));
                    return;
                case "image":
                default:
                    return;
                case "video":
                    ((AppCompatActivity) this.context).runOnUiThread(new VideoProgressHider(this, position));
                    return;
            }
        }
    }

    @Override
    public void downloadCancelled(File file, int position) {
        // The toast is shown only when cancelTransfer has not set the flag first; the flag then
        // clears, so the next failure shows it again.
        if (!this.cancelled) {
            ((AppCompatActivity) this.context).runOnUiThread(new ShowToastRunnable(this));
        }
        // Clearing the flag here ties each cancelTransfer to a single suppressed toast.
        this.cancelled = false;
        // The error handlers also get the file, so they can act on the partial download for that
        // row.
        if (position < messages.size()) {
            switch (messages.get(position).getMsgtype()) {
                case "audio":
                    ((AppCompatActivity) this.context).runOnUiThread(new AudioErrorHandler(this, position, file));
                    return;
                case "image":
                default:
                    return;
                case "video":
                    ((AppCompatActivity) this.context).runOnUiThread(new VideoErrorHandler(this, position, file));
                    return;
            }
        }
    }
}
