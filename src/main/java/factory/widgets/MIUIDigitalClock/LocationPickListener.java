package factory.widgets.MIUIDigitalClock;

import android.content.DialogInterface;

/** Shows the picked "CODE Name" and saves it as "weatherCode" and "weatherName" plus the widget id. */
public class LocationPickListener implements DialogInterface.OnClickListener {
	private final FindWeatherLocation finder;

	private final String[] wc;

	public LocationPickListener(FindWeatherLocation finder, String[] wc) {
		this.finder = finder;
		this.wc = wc;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Splits at the first space only, so the name keeps its own spaces.
		String[] picked = wc[which].split(" ", 2);
		finder.selectedCode = picked[0];
		finder.codeView.setText(picked[0]);
		finder.locationView.setText(picked[1]);
		finder.getSharedPreferences("prefs", FindWeatherLocation.MODE_PRIVATE).edit()
				.putString("weatherCode" + finder.widgetId, picked[0])
				.putString("weatherName" + finder.widgetId, picked[1]).commit();
	}
}
