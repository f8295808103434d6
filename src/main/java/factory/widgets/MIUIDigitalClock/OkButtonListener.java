/*
 * Saves the configuration screen in one click. Each checkbox is written as 1 or 0 under its option
 * key plus the widget id, and the update interval is saved. The widget is then updated and an
 * "update" intent is sent so CountdownService draws it. The screen ends with RESULT_OK and the
 * widget id.
 */
package factory.widgets.MIUIDigitalClock;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/** Saves the options under their extras' names plus the widget id, then draws the widget. */
public class OkButtonListener implements View.OnClickListener {
	/**
	 * Paired by index with checkBoxes, so both arrays need the same order and length.
	 * CountdownService also passes these keys to the configuration as extras.
	 */
	static final String[] keys = { "checked", "checkedsys", "checkedbattempf", "checkednextalarm",
			"checkedmoonphase", "checkedweatherenabled", "checkedweathertempf",
			"checkedweatherbottom", "checkedsamecolor", "forecastalter", "checkedsunsetrise",
			"checkedbathrstab", "sunsetriseshow" };
	private static final int[] checkBoxes = { R.id.check1, R.id.checksys, R.id.checkbattempf,
			R.id.checknextalarm, R.id.checkmoonphase, R.id.checkweatherenable,
			R.id.checkweathertempf, R.id.weather_bottom, R.id.checksamecolor, R.id.forecastalter,
			R.id.sunsetrise, R.id.checkbathrstab, R.id.sunsetriseshow };

	private final CountdownConfiguration config;

	public OkButtonListener(CountdownConfiguration config) {
		this.config = config;
	}

	public void onClick(View v) {
		int id = config.widgetId;
		SharedPreferences prefs = config.getSharedPreferences("prefs", CountdownConfiguration.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < keys.length; i++)
			editor.putLong(keys[i] + id, ((CheckBox) config.findViewById(checkBoxes[i])).isChecked() ? 1 : 0);
		// Text that is not an integer, such as "soon" or empty, keeps the saved interval, or 60
		// when none was saved.
		int interval = prefs.getInt("weatherUpdatedtimer" + id, 60);
		try {
			interval = Integer.parseInt(((TextView) config.findViewById(R.id.EditTextUpdateInterval)).getText().toString());
		} catch (NumberFormatException keepSaved) {
		}
		editor.putInt("weatherUpdatedtimer" + id, interval).commit();
		new CountdownWidget().onUpdate(config, AppWidgetManager.getInstance(config), new int[] { id });
		try {
			// A failed send is only logged; the result is still set and the screen still closes.
			CountdownWidget.buildUpdateIntent(config, "update", id).send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		config.setResult(CountdownConfiguration.RESULT_OK, new Intent().putExtra("appWidgetId", id));
		config.finish();
	}
}
