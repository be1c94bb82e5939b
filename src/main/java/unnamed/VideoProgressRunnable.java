/*
 * Pushes a progress value onto a video message's circular bar. Each run looks up the message at
 * the captured position in the adapter's static list. It updates the bar only when both a holder
 * and a bar are attached.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;

public class VideoProgressRunnable implements Runnable{

	final MessageAdapter adapter;
	final int position;
	final int progress;

	public VideoProgressRunnable(MessageAdapter messageAdapter, int position, int progress) {
		this.adapter = messageAdapter;
		this.position = position;
		this.progress = progress;
	}

	@Override
	public void run() {
		try{
            if(((VideoMsg) MessageAdapter.messages.get(position)).getHolder()!=null && ((VideoMsg) MessageAdapter.messages.get(position)).getHolder().getCircularProgressBar() != null){
                ((VideoMsg) MessageAdapter.messages.get(position)).getHolder().getCircularProgressBar().setProgress(progress);
                // An update that arrives while the bar is hidden also makes the bar visible.
                if(((VideoMsg) MessageAdapter.messages.get(position)).getHolder().getCircularProgressBar().getVisibility() != View.VISIBLE){
                    ((VideoMsg) MessageAdapter.messages.get(position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                }
            }
        } catch(NullPointerException e){
        }
	}

}
