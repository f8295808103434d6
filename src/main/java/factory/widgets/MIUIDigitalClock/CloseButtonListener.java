package factory.widgets.MIUIDigitalClock;

import android.app.Activity;
import android.view.View;

/** Closes the screen that it belongs to. */
public class CloseButtonListener implements View.OnClickListener {
	private final Activity activity;

	public CloseButtonListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Any click finishes the activity; the clicked view is ignored.
	 */
	public void onClick(View v) {
		activity.finish();
	}
}
