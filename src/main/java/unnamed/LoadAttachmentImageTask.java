/*
 * Runnable that loads an attachment image into the chat activity's avatar view with AQuery. The
 * URL is built by AmazonUtils from the stored attachment path. The callback shows the unknown icon
 * both as a preset and as a fallback, and it has its rotate option switched on.
 */
package unnamed;

import application.MainApplication;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.util.AmazonUtils;

public class LoadAttachmentImageTask implements Runnable {
    final ChatActivity activity;
    final String attachmentPath;
    public LoadAttachmentImageTask(ChatActivity activity, String attachmentPath) {
        this.activity = activity;
        this.attachmentPath = attachmentPath;
    }

    @Override
    public void run() {
        AQuery aq;

        String url = AmazonUtils.createAttachmentUrl(MainApplication.getAppContext(), attachmentPath).toString();


        aq = new AQuery(activity);

        // single method image loading
        BitmapAjaxCallback cb = new BitmapAjaxCallback();
        cb.bitmap(null);
        cb.rotate(true);
        cb.fallback(R.drawable.unknown_icon);
        cb.preset(aq.getCachedImage(R.drawable.unknown_icon));
        // Memory and file caching are both on, and the target width is the view's width read when
        // this runs; a view not yet laid out reports 0.
        aq.id(ChatActivity.getAvatarView(activity)).image(url, true, true, ChatActivity.getAvatarView(activity).getWidth(), R.drawable.unknown_icon, cb);
        cb.run();
    }
}
