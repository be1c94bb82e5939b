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
        // The toast shows on the tick of the second second, when the time since the chronometer
        // base first reaches 2000 ms; ticks come about once a second.
        if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 == 2) {
            Toast.makeText(activity, "Limit Exceded!!!", Toast.LENGTH_SHORT).show();
        }
    }
}
