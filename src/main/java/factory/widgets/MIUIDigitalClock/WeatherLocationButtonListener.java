package factory.widgets.MIUIDigitalClock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Opens the weather-location finder with the widget id and its current location. */
public class WeatherLocationButtonListener implements View.OnClickListener {
	private final CountdownConfiguration config;

	private final Bundle extras;

	public WeatherLocationButtonListener(CountdownConfiguration config, Bundle extras) {
		this.config = config;
		this.extras = extras;
	}

	public void onClick(View v) {
		// Passes all the configuration's extras on, so the finder gets the widget id and the
		// current code and name.
		config.startActivity(new Intent(config, FindWeatherLocation.class).putExtras(extras));
	}
}
