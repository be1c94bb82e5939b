/*
 * Robolectric tests for the chat's media features: sending library images, video and camera
 * photos; recording and previewing voice notes; downloading and playing incoming audio; rebinding
 * message rows; the library file chooser; and presigned S3 URL expiry. Most tests start with
 * openChatWithPeer, which signs in a fresh user and a peer connection whose received messages
 * collect in atPeer. pick or record then drive the UI, and awaitSent checks the result, with s3
 * fetching the uploaded bytes for comparison. MediaStoreProvider's static maps stand in for the
 * device's media index; setUp clears them and media() fills them. tearDown closes every chat
 * opened and the peer connection.
 */
package com.cynevia.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;

import com.code.filechooser.adapter.Cell;
import com.code.filechooser.fragment.FileChooserFragment;
import com.code.filechooser.utils.DisplayType;
import com.code.filechooser.utils.ExtenstionFilter;
import com.code.filechooser.utils.FileChooserBuilder;
import com.code.filechooser.utils.FileUtils;
import com.code.filechooser.utils.OrderType;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.LibraryAttachmentActivity;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.async.UploadTask;
import com.cynevia.im.listener.AsyncListener;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.model.ChatMsgModels.RichMediaMsg;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;
import com.cynevia.im.model.User;
import com.cynevia.im.service.MusicService;
import com.cynevia.im.service.MusicBinder;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.RecordedAudio;
import com.cynevia.im.util.TaskHelper;
import com.cynevia.im.util.Utils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import application.AppSession;

/**
 * JUnit makes a new instance for each test, so these fields hold one test's chat controllers and
 * peer; openChatWithPeer sets peer and peerNumber.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Every chat controller opened by openChatWithPeer, kept so tearDown can close them all.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();
    /**
     * Filled through TestSupport.signInWithPeer with what the peer receives; sent() scans it by
     * message_id, and a copy-on-write list can be iterated while it is appended to.
     */
    private final List<Message> atPeer = new CopyOnWriteArrayList<>();
    /**
     * The peer's own XMPP connection; the incoming-audio test sends its message through it.
     */
    private XMPPConnection peer;
    private String peerNumber;

    /** MediaStore as the file chooser and ThumbnilGenerator query it: the _data column of each collection. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so media() in the test and the provider instance Robolectric creates share it;
         * each collection URI maps to the file paths returned as its rows.
         */
        static final Map<Uri, List<String>> FILES = new HashMap<>();
        /**
         * Content URI handed out by call(), mapped to the path that was scanned; the camera step
         * reads it back to find where to write the photo.
         */
        static final Map<Uri, String> SCANNED = new HashMap<>();

        /**
         * Returning true reports the provider as loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection, arguments and sort order are all ignored: rows come back in the
         * order media() added them, so any ordering the chooser shows is its own.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // A collection nothing was added to yields an empty cursor instead of a null list.
            for (String path : FILES.getOrDefault(uri, new ArrayList<>())) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /** scan_file, as Intent asks it for a camera's output file: the file gets a content URI. */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // URIs are numbered by how many scans came before: the first is .../file/0, the next
            // .../file/1; setUp's clear restarts the count. The method name is not checked.
            Uri scanned = Uri.parse("content://media/external/file/" + SCANNED.size());
            // arg is the path the app asked to scan.
            SCANNED.put(scanned, arg);
            Bundle out = new Bundle();
            // The URI is returned under EXTRA_STREAM, the key this provider answers with.
            out.putParcelable(Intent.EXTRA_STREAM, scanned);
            return out;
        }
        /**
         * Insert, delete and update are no-ops; the tests only query and scan.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Shared helper state is reset first, then the provider's static maps, since statics
        // outlive the previous test instance.
        TestSupport.reset();
        MediaStoreProvider.FILES.clear();
        MediaStoreProvider.SCANNED.clear();
        // Registers the fake under the "media" authority, which MediaStore's content URIs use, so
        // the app's MediaStore queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void tearDown() {
        // Runs after failing tests too, so activities and the peer connection do not carry into
        // the next test.
        TestSupport.closeChats(chats, peer);
    }

    @Test
    public void imageAndVideoFromTheLibraryAndAPhotoReachS3UnderTheKeysTheirMessagesCarry() throws Exception {
        // All three sends go through the same chat, and each awaitSent waits on the newest row
        // only.
        ChatActivity chat = openChatWithPeer();
        // Key part between the type and the time: my primaryId, then 7, the peer's id from
        // openChatWithPeer; with primaryId 12 it is "_12_7_".
        String mine = "_" + AppSession.getInt("primaryId") + "_7_";
        // A 64x48 JPEG in DCIM, listed in the Images collection; a modified time of 0 leaves the
        // file's own time.
        File image = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "IMG_1.jpg", jpeg(64, 48), 0);
        // The same cell is tapped twice, so it is selected and then deselected before done is
        // pressed.
        pick(chat, R.id.chat_attach_image, image, image); // tapped twice: deselected, nothing sent
        assertEquals(0, ChatActivity.getMessages(chat).size());
        pick(chat, R.id.chat_attach_image, image);
        Message m = awaitSent(chat);
        assertTrue(m.getBody(), m.getBody().matches("image" + mine + "\\d+_IMG_1\\.jpg"));
        // Decoded width 64, not 48, shows the uploaded image kept its orientation.
        assertEquals(64, ImageIO.read(new ByteArrayInputStream(s3(m.getBody()))).getWidth()); // compressed, upright

        // Random content, so a byte-for-byte match proves the whole file went up intact.
        byte[] clip = randomBytes(200000);
        File video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", clip, 0);
        // The shadow retriever answers for this path only: 2000 ms long, 320x240, with a frame
        // registered at 1,000,000 µs, one second in.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        pick(chat, R.id.chat_attach_video, video);
        m = awaitSent(chat);
        // Unlike images, the video key must use the shown row's msgtime exactly.
        assertEquals("video" + mine + TestSupport.lastShown(chat).getMsgtime() + "_clip.mp4", m.getBody());
        assertArrayEquals(clip, s3(m.getBody()));
        // The thumbnail the app wrote locally must equal the object stored under "thumb_" + key +
        // ".jpeg".
        assertArrayEquals(Files.readAllBytes(new File(Utils.appInternalFolderPath + "/.thumb/clip.jpeg").toPath()),
                s3("thumb_" + m.getBody() + ".jpeg"));

        chat.findViewById(R.id.attachCam).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output URI is the one MediaStoreProvider.call handed out, so SCANNED maps it back to
        // a real file.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(MediaStoreProvider.SCANNED.get(photo)).toPath(), jpeg(80, 60)); // the camera writes through the URI
        // No result data is given, so the app has to find the photo through the output URI it
        // chose itself.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        m = awaitSent(chat);
        // The photo's file name is generated, so only its IMG_<digits>.jpg shape is checked.
        assertTrue(m.getBody(), m.getBody().matches("image" + mine + "\\d+_IMG_\\d+\\.jpg"));
        assertEquals(80, ImageIO.read(new ByteArrayInputStream(s3(m.getBody()))).getWidth());
    }

    @Test
    public void voiceNoteOfASecondOrMoreIsPreviewedAndSentWithItsLength() throws Exception {
        ChatActivity chat = openChatWithPeer();
        // 600 ms is under a second: no preview opens, the file is deleted, and the limit toast has
        // not appeared.
        String shortNote = record(chat, 600, new byte[100]);
        assertNull(shadowOf(chat).getNextStartedActivityForResult());
        assertFalse(new File(shortNote).exists());
        assertFalse(ShadowToast.showedToast("Limit Exceded!!!"));

        byte[] voice = randomBytes(6000);
        String path = record(chat, 2500, voice);
        assertTrue(ShadowToast.showedToast("Limit Exceded!!!"));   // at the second second
        // Kept recordings stay in the audio folder, and their name ends the S3 key checked below.
        assertTrue(path, path.startsWith(Utils.audioFolder + "/"));
        ShadowActivity.IntentForResult preview = shadowOf(chat).getNextStartedActivityForResult();
        // The preview must be started for a result with request code 47.
        assertEquals(47, preview.requestCode);
        // The preview screen is built from the exact intent the chat started.
        ActivityController<RecordedAudio> previewScreen = Robolectric.buildActivity(RecordedAudio.class, preview.intent).setup();
        RecordedAudio player = previewScreen.get();
        SeekBar seek = player.findViewById(R.id.pb_progress);
        // The seek bar's maximum is the measured 2500 ms.
        assertEquals(2500, seek.getMax());
        // After one simulated second the player is running and progress is at least 900, allowing
        // for ticks that do not land exactly on 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(RecordedAudio.getMediaPlayer(player).isPlaying());
        assertTrue(seek.getProgress() >= 900);
        // The play button toggles: one press pauses, the next resumes.
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(RecordedAudio.getMediaPlayer(player).isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(RecordedAudio.getMediaPlayer(player).isPlaying());
        // btnUse sets the preview's result; the screen is torn down before that result is handed
        // back, as when it finishes on a device.
        player.findViewById(R.id.btnUse).performClick();
        previewScreen.pause().stop().destroy();
        shadowOf(chat).receiveResult(preview.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());

        Message m = awaitSent(chat);
        // Length is whole seconds: 2500 ms shows as "00:02".
        assertEquals("00:02", m.getProperty("length"));
        assertTrue(m.getBody(), m.getBody().matches("audio_" + AppSession.getInt("primaryId") + "_7_\\d+_" + new File(path).getName()));
        assertArrayEquals(voice, s3(m.getBody()));
    }

    @Test
    public void incomingAudioIsDownloadedIntoTheAudioFolderOnATapAndTheNextTapPlaysIt() throws Exception {
        ChatActivity chat = openChatWithPeer();
        byte[] voice = randomBytes(30000);
        String key = "audio_7_" + AppSession.getInt("primaryId") + "_" + System.currentTimeMillis() + "_note.3gp";
        AmazonS3Client s3 = AmazonUtils.getAWSInstance(RuntimeEnvironment.getApplication());
        String bucket = RuntimeEnvironment.getApplication().getString(R.string.s3_bucket);
        // The bucket is created when absent, so the test also works against an empty S3 endpoint.
        if (!s3.doesBucketExist(bucket)) s3.createBucket(bucket);
        ObjectMetadata meta = new ObjectMetadata();
        // The stream's length is declared up front for putObject.
        meta.setContentLength(voice.length);
        s3.putObject(bucket, key, new ByteArrayInputStream(voice), meta);
        // Addressed to my number plus the server name, so the message reaches the signed-in user.
        Message m = new Message(AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, Message.Type.chat);
        m.setBody(key);
        // The properties an incoming media message carries: type, sender name and id, message id,
        // time, mode and length.
        for (String[] p : new String[][]{{"type", "audio"}, {"name", "Peer"}, {"primaryId", "7"}, {"message_id", "a1"},
                {"utime", Long.toString(System.currentTimeMillis())}, {"mode", "normal"}, {"length", "00:03"}})
            m.setProperty(p[0], p[1]);
        peer.sendPacket(m);
        // Waits until the row is shown and bound, since taps go through its holder.
        waitFor("the audio row", () -> ChatActivity.getMessages(chat).size() == 1 && ((AudioMsg) TestSupport.lastShown(chat)).getHolder() != null);

        AudioMsg row = (AudioMsg) TestSupport.lastShown(chat);
        File local = new File(Utils.audioFolder, key);
        // Port 0 lets the system pick a free port.
        try (ServerSocket cut = new ServerSocket(0)) {   // a connection that drops after 1000 of 30000 bytes
            new Thread(() -> dropAfterAChunk(cut)).start();
            // The endpoint is changed on the client the app also uses, so the download hits the
            // cutting server.
            s3.setEndpoint("http://127.0.0.1:" + cut.getLocalPort());
            row.getHolder().getMSGParentView().performClick();
            String failed = RuntimeEnvironment.getApplication().getString(R.string.desc_message_status_no_internet_connection);
            // Done when no async task is left and the latest toast is the no-connection text.
            waitFor("the failed download", () -> TaskHelper.taskListAsync.isEmpty() && failed.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so the retry below and later tests reach the real endpoint
            // again.
            s3.setEndpoint(RuntimeEnvironment.getApplication().getString(R.string.s3_endpoint));
        }
        // A half-finished download must not leave a file behind.
        assertFalse(local.exists());
        row.getHolder().getMSGParentView().performClick();
        // Done when no task is left and the local file is the full 30000 bytes.
        waitFor("the download", () -> TaskHelper.taskListAsync.isEmpty() && local.length() == voice.length);
        assertArrayEquals(voice, Files.readAllBytes(local.toPath()));

        // Gives the shadow player a 3000 ms duration for the downloaded file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.getHolder().getMSGParentView().performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        // The player is started with the key itself as audio_path, not a full path.
        assertEquals(key, play.getStringExtra("audio_path"));
        RecordedAudio player = Robolectric.buildActivity(RecordedAudio.class, play).setup().get();
        assertTrue(RecordedAudio.getMediaPlayer(player).isPlaying());
    }

    @Test
    public void rowsReboundAfterAnUnknownStatusShowTheirTickAndAMeasuredLengthReleasesItsPlayer() throws Exception {
        ChatActivity chat = openChatWithPeer();
        String me = AppSession.get(Constants.NUMBER);
        // The audio row needs a real file; the shadow player reports 2000 ms for it.
        File voice = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "kept.3gp", randomBytes(100), 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, including those the binds create.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The two rows' times differ by 1 ms, so insertSorted gives each its own place.
        RichMediaMsg audio = new AudioMsg(me, peerNumber, 7, Long.toString(System.currentTimeMillis()));
        audio.setBasepath(voice.getPath());   // no stored length: the bind measures it
        RichMediaMsg image = new ImageMsg(me, peerNumber, 7, Long.toString(System.currentTimeMillis() + 1));
        image.setBasepath(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "kept.jpg", jpeg(8, 8), 0).getPath());
        MessageAdapter adapter = ChatActivity.getMessageAdapter(chat);
        // Each row gets a fresh holder for its view type and is bound twice: first with a status
        // that hides the tick, then with SENT.
        for (RichMediaMsg row : new RichMediaMsg[]{audio, image}) {
            ChatActivity.getMessages(chat).insertSorted(row);
            int at = ChatActivity.getMessages(chat).indexOf(row);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(ChatActivity.getMessageList(chat), adapter.getItemViewType(at));
            row.setMsgStatus(3);   // a status without a tick hides it
            adapter.onBindViewHolder(holder, at);
            row.setMsgStatus(Constants.SENT);
            adapter.onBindViewHolder(holder, at);
            assertEquals(View.VISIBLE, tick(row).getVisibility());
        }
        // Binding the audio row had to create a player to measure its length; each one must end up
        // released.
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void aRecordingThatCannotBeReadIsNotPlayed() {
        String gone = Utils.audioFolder + "/gone.3gp";
        // Setting this path as the data source throws IOException, so the player never gets a
        // readable file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("No such file"));
        RecordedAudio player = Robolectric.buildActivity(RecordedAudio.class, new Intent(RuntimeEnvironment.getApplication(), RecordedAudio.class)
                .putExtra("audio_path", gone).putExtra("islocal", true)).setup().get();
        // Playback must not start on open, nor on a tap of play afterwards.
        assertFalse(RecordedAudio.isPlaying(player));
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(RecordedAudio.isPlaying(player));
    }

    @Test
    public void musicServiceHandsABoundClientItself() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // The binder returned by onBind must hand back the same service instance.
        assertSame(service, ((MusicBinder) service.onBind(new Intent(service, MusicService.class))).getService());
    }

    @Test
    public void uploadToAnUnreachableEndpointLeavesTheRowUnsentAndATapRetriesIt() throws Exception {
        ChatActivity chat = openChatWithPeer();
        byte[] song = randomBytes(5000);
        File audio = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", song, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        AmazonS3Client s3 = AmazonUtils.getAWSInstance(RuntimeEnvironment.getApplication());
        s3.setEndpoint("http://127.0.0.1:9"); // the shared client: nothing listens there
        try {
            pick(chat, R.id.chat_attach_audio, audio);
            String failed = RuntimeEnvironment.getApplication().getString(R.string.upload_failed);
            // Waits for the upload_failed toast.
            waitFor("the failed upload", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // After the failed upload the row stays SENDING both on screen and in storage, and the
            // peer has received nothing.
            assertEquals(Constants.SENDING, TestSupport.lastShown(chat).getMsgStatus());
            assertEquals(Constants.SENDING, TestSupport.newestStored(peerNumber).getMsgStatus());
            assertTrue(atPeer.isEmpty());
        } finally {
            s3.setEndpoint(RuntimeEnvironment.getApplication().getString(R.string.s3_endpoint));
        }
        ((AudioMsg) TestSupport.lastShown(chat)).getHolder().getMSGParentView().performClick();
        Message m = awaitSent(chat);
        // 4000 ms shows as "00:04".
        assertEquals("00:04", m.getProperty("length"));
        assertArrayEquals(song, s3(m.getBody()));
    }

    @Test
    public void anUploadTaskMadeWithoutContextOrUserUploadsTheFileAndReportsIt() throws Exception {
        // Signs in a fresh user without a peer connection; no chat is opened.
        TestSupport.signIn(TestSupport.newNumber(), "Uploader");
        byte[] song = randomBytes(4000);
        File audio = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "tune.mp3", song, 0);
        String key = "audio_" + System.currentTimeMillis() + "_tune.mp3";
        // A one-slot array lets the listener record its result; null means onDone has not run yet.
        Boolean[] done = {null};
        // Built with null where a context goes; the listener ignores the start size and keeps only
        // the success flag.
        new UploadTask("audio", key, null, new AsyncListener() {
            @Override public void onStarted(int totalSize) { }
            @Override public void onDone(boolean isSuccess, String type, String remoteKey, int index) { done[0] = isSuccess; }
        }, audio.getPath(), -1, 0).execute(audio);
        waitFor("the upload", () -> done[0] != null);
        assertTrue(done[0]);
        // The object under the key must match the file byte for byte.
        assertArrayEquals(song, s3(key));
    }

    @Test
    public void theLibraryListsExistingMediaStoreFilesNewestFirstAndTheFilterKeepsItsExtensions() throws Exception {
        long now = System.currentTimeMillis();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // old is modified a minute before recent; the provider lists old first.
        File old = media(images, "old.jpg", new byte[10], now - 60000);
        File recent = media(images, "recent.png", new byte[10], now);
        // A listed path with no file behind it; the count of 2 below shows the listing drops it.
        MediaStoreProvider.FILES.get(images).add("/nowhere/gone.jpg");
        ActivityController<LibraryAttachmentActivity> controller = Robolectric.buildActivity(LibraryAttachmentActivity.class,
                new Intent().putExtra("type", "IMAGE").putExtra("name", "Peer")).setup();
        LibraryAttachmentActivity library = controller.get();
        // Idling lets the fragment's posted listing run before its files are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Cell> listed = FileChooserFragment.getFiles((FileChooserFragment) library.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertEquals(2, listed.size());
        // Newest first, although the provider returned them oldest first.
        assertEquals(recent, listed.get(0).getFile());
        assertEquals(old, listed.get(1).getFile());

        // A "jpg" filter matches SHOT.JPG regardless of case, rejects a .png, and accepts
        // directories.
        ExtenstionFilter jpg = new ExtenstionFilter(new String[]{"jpg"});
        assertTrue(jpg.accept(new File("/x/SHOT.JPG")));
        assertFalse(jpg.accept(recent));
        assertTrue(jpg.accept(recent.getParentFile()));
        // The fragment is built only for its OLDEST_FIRST builder; the listFiles call that follows
        // is expected to put the older file first.
        new FileChooserFragment(new FileChooserBuilder(library, "p").setOrderType(OrderType.OLDEST_FIRST), null, 0, new ArrayList<>(), "");
        listed = FileUtils.getInstance().listFiles(library.getContentResolver(), images, recent.getParentFile(), null,
                new ExtenstionFilter(null), false, null, DisplayType.GRIDVIEW.ordinal());
        assertEquals(old, listed.get(0).getFile());

        // rotated: the fragment the system recreates makes way for the one the screen posts
        controller.recreate();
        // After recreation the screen's fragment must still list the same two files.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FileChooserFragment.getFiles((FileChooserFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment)).size());
    }

    @Test
    public void theMixedChooserShowsFolderNamesOnlyAndItsSelectionInASubfolder() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "mixed");
        // Thirty empty folders make the list taller than the screen, so scrolling reuses holders.
        for (int i = 0; i < 30; i++) new File(root, "folder" + i).mkdirs();
        new File(root, "sub").mkdirs();
        // Three files at the root and one in the sub folder.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "sub/d.jpg"}) Files.write(new File(root, name).toPath(), new byte[10]);
        LibraryAttachmentActivity host = Robolectric.buildActivity(LibraryAttachmentActivity.class,
                new Intent().putExtra("type", "IMAGE").putExtra("name", "Peer")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<Cell> selection = new ArrayList<>();
        // Replaces the screen's chooser with a multi-select MIXED_VIEW chooser rooted at the test
        // folder; taps fill the selection list passed in here.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new FileChooserFragment(
                new FileChooserBuilder(host, "p").setDisplayType(DisplayType.MIXED_VIEW).setEnableMultiSelect(true).URI(root.getPath()),
                new com.code.filechooser.OnCompleteCallback() {
                    @Override public void callback(ArrayList<Cell> files) {}
                    @Override public void onSelected() {}
                }, R.id.fragment, selection, "")).commitNow();
        RecyclerView cells = host.findViewById(com.code.filechooser.R.id.content_view);
        List<Cell> listed = FileChooserFragment.getFiles((FileChooserFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls 40 px at a time to the end; at each step every folder row then bound, past
        // position 0, must have its title hidden.
        while (cells.canScrollVertically(1)) {
            cells.scrollBy(0, 40);   // the "Current Folder" row's holder is reused further down
            for (int i = 1; i < listed.size(); i++) {
                RecyclerView.ViewHolder holder = cells.findViewHolderForAdapterPosition(i);
                if (holder != null && listed.get(i).isFolder())
                    assertEquals(View.GONE, ((com.code.filechooser.viewholder.CellViewHolder) holder).title.getVisibility());
            }
        }
        // The last three positions are expected to hold the root's three files; tapping them
        // selects all three.
        for (int i = listed.size() - 3; i < listed.size(); i++) cells.findViewHolderForAdapterPosition(i).itemView.performClick();
        assertEquals(3, selection.size());

        // Finds the sub folder's position, searching from 1.
        int sub = 1;
        while (!listed.get(sub).getFile().getName().equals("sub")) sub++;
        cells.scrollToPosition(sub);
        shadowOf(Looper.getMainLooper()).idle();
        cells.findViewHolderForAdapterPosition(sub).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(com.code.filechooser.R.id.selected).performClick();   // shows the three picked files in a folder of two rows
        shadowOf(Looper.getMainLooper()).idle();
        cells = host.findViewById(com.code.filechooser.R.id.content_view);
        // The selected view lists exactly the three picked files.
        assertEquals(3, cells.getChildCount());
    }

    @Test
    public void presignedUrlsLastTheCacheTimeButAtMostSevenDays() throws Exception {
        // Test credentials in the session, so createAttachmentUrl can sign URLs.
        AppSession.put(AmazonUtils.ACCESS_KEY, "AKIDTEST");
        AppSession.put(AmazonUtils.SECRET_KEY, "SECRETTEST");
        try {
            // Below the limit, the cache time is used as is.
            AmazonUtils.setCacheTime(3600);
            assertExpires(3600);
            AmazonUtils.setCacheTime(1296000L); // what ProfileActivity asks for: 15 days
            // 1296000 seconds is capped to 604800, seven days.
            assertExpires(604800);
        } finally {
            // Restored in finally so later tests get the seven-day expiry.
            AmazonUtils.setCacheTime(604800);
        }
    }

    // ---- helpers ----

    /** Press and hold the mic for ms; the shadow recorder writes nothing, so the captured bytes and their length are given here. */
    private static String record(ChatActivity chat, int ms, byte[] captured) throws Exception {
        // The send button acts as the mic while pressed.
        View mic = ChatActivity.getSendButton(chat);
        chat.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);   // Robolectric leaves the window hidden; shown, as on a device, the timer ticks
        // The down event starts recording; the file path is read only after, once the app has
        // chosen it.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String path = ChatActivity.getAudioFilePath(chat);
        // The bytes are written after the down event, at the path the app just chose.
        Files.write(new File(path).toPath(), captured);
        // A player opened on this path will report ms as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        SystemClock.sleep(ms);   // the clock moves on; a tick due meanwhile runs late, at the current time
        // Idling runs the timer ticks that came due while the clock moved on.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the players created while the release measures the recording.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Unset so later code's players are not added to this local list.
        ShadowMediaPlayer.setCreateListener(null);
        // Exactly one player is created on release.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());   // the player that measured it is released
        return path;
    }

    /** Answers one request with a chunk of 1000 bytes and closes the connection. */
    private static void dropAfterAChunk(ServerSocket server) {
        // Accepts one connection only; a second attempt would find nothing listening.
        try (Socket s = server.accept()) {
            InputStream in = s.getInputStream();
            // Shifts each byte into an int that holds the last four read, and stops when they form
            // the blank line ending the HTTP request headers or the stream ends; any body is not
            // read.
            for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0; ) last = last << 8 | c;
            // Declares a chunked response and one chunk larger than what follows, then writes only
            // 1000 zero bytes; closing the socket cuts the body short.
            s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7530\r\n".getBytes());
            s.getOutputStream().write(new byte[1000]);
        } catch (Exception e) {
            // The method runs on its own thread, so a failure ends only that thread.
            throw new RuntimeException(e);
        }
    }

    private ChatActivity openChatWithPeer() throws Exception {
        // A fresh number per test keeps stored messages from earlier tests out of the way.
        peerNumber = TestSupport.newNumber();
        // The peer signs in through TestSupport, which collects what it receives into atPeer.
        peer = TestSupport.signInWithPeer(peerNumber, atPeer);
        // Connects, then logs in the signed-in user.
        XMPPController.connect();
        XMPPController.login();
        // The peer's id 7 is the one seen in every media key.
        User other = new User("Peer", "", peerNumber, "hey", "", false, true, 7);
        // The chat opens with the peer as user, its number as user_id and corporate set to false.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                        .putExtra("user", other).putExtra("user_id", peerNumber).putExtra("corporate", false)).setup();
        chats.add(c);
        return c.get();
    }

    /** Opens the library from the attachment menu, taps the files' cells, confirms and hands the result back. */
    private void pick(ChatActivity chat, int button, File... files) {
        // The attachment menu is opened first; the type button is inside it.
        chat.findViewById(R.id.attachmentButton).performClick();
        chat.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // The library is built from the exact intent the chat started for a result.
        LibraryAttachmentActivity library = Robolectric.buildActivity(LibraryAttachmentActivity.class, request.intent).setup().get();
        // Idling lets the chooser list its files before the cells are read.
        shadowOf(Looper.getMainLooper()).idle();
        FileChooserFragment chooser = (FileChooserFragment) library.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView cells = library.findViewById(com.code.filechooser.R.id.content_view);
        List<Cell> listed = FileChooserFragment.getFiles(chooser);
        // Each file taps every cell holding it, in the order given; a repeated file toggles its
        // cell off again, and a file that is not listed is never tapped.
        for (File f : files)
            for (int i = 0; i < listed.size(); i++)
                if (listed.get(i).getFile().equals(f)) cells.findViewHolderForAdapterPosition(i).itemView.performClick();
        // The done item sets the library's result, which is then handed back to the chat.
        shadowOf(library).clickMenuItem(R.id.options_done);
        shadowOf(chat).receiveResult(request.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
    }

    /** Waits for the newest row's XMPP message and its SENT mark; the message carries the row's S3 key. */
    private Message awaitSent(ChatActivity chat) throws Exception {
        // Takes the newest row at call time, so it must come after the action that created the
        // row.
        BaseMessageModel row = TestSupport.lastShown(chat);
        // Waits in order: the message at the peer, then SENT in memory and storage, then the tick
        // drawn from ic_sent_all.
        waitFor("the message at the peer", () -> sent(row) != null);
        waitFor("the row sent", () -> row.getMsgStatus() == Constants.SENT && TestSupport.newestStored(peerNumber).getMsgStatus() == Constants.SENT);
        waitFor("the row shown sent", () -> R.drawable.ic_sent_all == shadowOf(tick(row).getDrawable()).getCreatedFromResId());
        // The body sent is the row's AmazonName, the S3 key.
        assertEquals(((RichMediaMsg) row).getAmazonName(), sent(row).getBody());
        return sent(row);
    }

    /** The delivery tick of a media row as last bound. */
    private static ImageView tick(BaseMessageModel row) {
        // Each media type keeps its own holder; a row of any other type fails with
        // ClassCastException at the AudioMsg cast.
        if (row instanceof ImageMsg) return ((ImageMsg) row).getHolder().getDeleiveryStatus();
        if (row instanceof VideoMsg) return ((VideoMsg) row).getHolder().getDeleiveryStatus();
        return ((AudioMsg) row).getHolder().getDeleiveryStatus();
    }

    /** Like TestSupport.idleUntil, but the main looper's clock moves on too, for the app's delayed posts. */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 30 s real-time deadline; each round sleeps 20 ms of real time for background threads and
        // advances the main looper 50 ms of simulated time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }



    private Message sent(BaseMessageModel row) {
        // The first message whose message_id equals the row's chat ID; null until the peer has
        // received it.
        for (Message m : atPeer) if (row.getChatID().equals(m.getProperty("message_id"))) return m;
        return null;
    }

    /** A file in the device's DCIM folder, listed in the MediaStore collection. */
    private static File media(Uri collection, String name, byte[] bytes, long modified) throws Exception {
        // Files go into DCIM on the shadow external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        // 0 or less leaves the file's own modified time.
        if (modified > 0) f.setLastModified(modified);
        // Appended with no duplicate check: calling media twice with one name lists the path
        // twice.
        MediaStoreProvider.FILES.computeIfAbsent(collection, k -> new ArrayList<>()).add(f.getPath());
        return f;
    }

    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank RGB image of the given size, encoded as JPEG.
        ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        // Unseeded, so content differs each run.
        new Random().nextBytes(b);
        return b;
    }

    /** The SDK counts whole seconds from its own clock, so a second may have passed since the URL's expiry was set. */
    private static void assertExpires(int seconds) throws Exception {
        // Parses the X-Amz-Expires query value of a presigned URL for key "k".
        int expires = Integer.parseInt(expiry(AmazonUtils.createAttachmentUrl(RuntimeEnvironment.getApplication(), "k")));
        assertTrue("expires in " + expires + " s", expires == seconds || expires == seconds - 1);
    }

    private static String expiry(URL url) {
        // 14 is the length of "X-Amz-Expires=".
        for (String p : url.getQuery().split("&")) if (p.startsWith("X-Amz-Expires=")) return p.substring(14);
        // When the parameter is missing, the whole URL is returned, so parseInt fails with it in
        // the message.
        return url.toString();
    }

    /** The object under key, fetched through the app's presigned URL. */
    private static byte[] s3(String key) throws Exception {
        // Fetched over plain HTTP through the app's own presigned URL, so the signing is exercised
        // too.
        URL url = AmazonUtils.createAttachmentUrl(RuntimeEnvironment.getApplication(), key);
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until the stream ends.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
