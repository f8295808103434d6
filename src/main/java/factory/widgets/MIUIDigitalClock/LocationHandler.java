package factory.widgets.MIUIDigitalClock;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Ends a search on the main thread: lists the choices found, or says why there are none. */
public class LocationHandler extends Handler {
	private final FindWeatherLocation finder;

	public LocationHandler(FindWeatherLocation finder) {
		// Main looper, so the views can be touched when the search thread's message arrives.
		super(Looper.getMainLooper());
		this.finder = finder;
	}

	@Override
	public void handleMessage(Message message) {
		// Found choices are listed even when the message carries an error.
		finder.progressDialog.dismiss();
		if (!FindWeatherLocation.pendingChoices.isEmpty())
			finder.showLocationPicker();
		else if (message.obj != null)
			finder.statusView.setText("Search failed: " + message.obj);
		else
			finder.statusView.setText("No location found");
	}
}
