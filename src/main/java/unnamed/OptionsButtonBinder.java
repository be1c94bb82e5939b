/*
 * When run, attaches the options activity's shared click listener to the sync-contacts row that
 * the activity exposes.
 */
package unnamed;

import com.cynevia.im.activity.OptionsActivity;

public class OptionsButtonBinder implements Runnable{

	final OptionsActivity activity;

	public OptionsButtonBinder(OptionsActivity optionsActivity) {
		super();
		this.activity = optionsActivity;
	}

	@Override
	public void run() {
		OptionsActivity.getSyncContactsRow(activity).setOnClickListener(OptionsActivity.getClickListener(activity));
	}

}
