package unnamed;

import android.os.SystemClock;
import android.widget.Chronometer;
import android.widget.Toast;

import com.cynevia.im.activity.ChatActivity;

public class RecordTimerListener implements Chronometer.OnChronometerTickListener {
    final ChatActivity activity;
    public RecordTimerListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // The toast shows only when the time since the chronometer base is exactly 2000 ms, not at
        // or after it.
        if ((SystemClock.elapsedRealtime() - chronometer.getBase()) == 2000) {
            Toast.makeText(activity, "Limit Exceded!!!", Toast.LENGTH_SHORT).show();
        }
    }
}
