/*
 * A click rejects a blank place, shows a progress dialog and queries the weather host's search on
 * a background thread. Matching lines go into the finder's shared pendingChoices. One message to
 * the finder's handler ends the search, carrying the error text when the request failed.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import java.io.IOException;

/** Adds each "wc:CODE Name" that the weather host finds to the choices; messages the handler. */
public class SearchButtonListener implements View.OnClickListener {
	private final FindWeatherLocation finder;

	public SearchButtonListener(FindWeatherLocation finder) {
		this.finder = finder;
	}

	public void onClick(View v) {
		String place = finder.searchInput.getText().toString().trim();
		if (place.length() == 0) {
			finder.statusView.setText("Type a place to search for");
			return;
		}
		finder.progressDialog = ProgressDialog.show(finder, "", "Searching...");
		final String url = finder.getString(R.string.weather_url) + "/search?q=" + Uri.encode(place);
		new Thread() {
			public void run() {
				Message message = finder.handler.obtainMessage();
				try {
					// Only lines starting with "wc:" are kept, trimmed but with the prefix left
					// on.
					for (String line : new String(DownloaderActivity.fetch(url, null)).split("\n"))
						if (line.startsWith("wc:"))
							FindWeatherLocation.pendingChoices.add(line.trim());
				} catch (IOException e) {
					message.obj = e.getMessage();
				}
				// Sent on success and failure alike; an empty obj with no choices added means no
				// match.
				finder.handler.sendMessage(message);
			}
		}.start();
	}
}
