/*
 * Renders one app widget for each "update" start command and pushes the resulting RemoteViews to
 * the widget manager. Options come from the "prefs" store under the option name plus the widget
 * id, battery figures from the "battery" store, and weather from text cached under "weather" plus
 * id plus code. A BatteryInfo receiver for battery-changed broadcasts is registered once per
 * service instance and removed in onDestroy. Weather is fetched on a background thread at most
 * once per interval; on success the text is saved and draw runs again on the main thread. The
 * static fetch-time map is shared by every instance.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/** Draws a widget on each "update" from its saved options, the cached battery and the weather. */
public class CountdownService extends Service {
	/**
	 * Name of the store that draw reads battery figures from, under the keys below and
	 * "BATWIDG_TEMP".
	 */
	public static final String prefsName = "battery";
	public static final String batteryLevelKey = "BATWIDG_LEVEL";
	public static final String batteryStatusKey = "BATWIDG_STATUS";
	public static final String batteryVoltageKey = "BATWIDG_VOLTAGE";

	/**
	 * Indexed 0 to 7 by moonPhase, from new moon through full moon and back.
	 */
	private static final String[] moonPhases = { "New moon", "Waxing crescent", "First quarter",
			"Waxing gibbous", "Full moon", "Waning gibbous", "Last quarter", "Waning crescent" };

	/** When each widget id plus weather code was last fetched. */
	private static HashMap<String, Long> weatherFetched = new HashMap<>();

	private BatteryInfo batteryInfo;

	private SharedPreferences prefs;

	/**
	 * Emptying the map makes the next draw of any widget with weather fetch at once, whatever its
	 * interval.
	 */
	public static void onTimeChanged() {
		weatherFetched.clear();
	}

	public static void onWidgetsRemoved() {
		weatherFetched.clear();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Assigned on every command before draw runs, because draw, fetchWeather and on all read
		// this field.
		prefs = getSharedPreferences("prefs", MODE_PRIVATE);
		// The null check keeps one receiver per service instance across repeated start commands.
		if (batteryInfo == null)
			getApplicationContext().registerReceiver(batteryInfo = new BatteryInfo(),
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// A null intent, as START_STICKY delivers on restart, or any other action only keeps the
		// service running. An update without a widget id draws widget 0.
		if (intent != null && "update".equals(intent.getAction()))
			draw(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (batteryInfo != null)
			getApplicationContext().unregisterReceiver(batteryInfo);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void draw(final int id) {
		SharedPreferences battery = getSharedPreferences(prefsName, MODE_PRIVATE);
		long now = System.currentTimeMillis();
		// "checkedsys" defers to the system 24-hour setting; without it, "checked" alone picks
		// 24-hour format.
		boolean h24 = on("checkedsys", id) ? DateFormat.is24HourFormat(this) : on("checked", id);
		int hourColor = prefs.getInt("colorhr" + id, Color.WHITE);
		int minuteColor = prefs.getInt("colormin" + id, Color.WHITE);
		int otherColor = prefs.getInt("colorother" + id, Color.WHITE);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
		// At 14:05, "HH" gives "14" and "h" gives "2"; the minutes view shows ":05" either way.
		views.setTextViewText(R.id.hour, format(h24 ? "HH" : "h", now));
		views.setTextViewText(R.id.minutes, format(":mm", now));
		views.setTextColor(R.id.hour, hourColor);
		views.setTextColor(R.id.minutes, on("checkedsamecolor", id) ? hourColor : minuteColor);
		for (int view : new int[] { R.id.battery, R.id.info, R.id.weather_top, R.id.weather_bottom })
			views.setTextColor(view, otherColor);

		// The temperature is stored in tenths of a degree. For example, level 85, charging status,
		// 4100 mV and 305 give "85% charging 4100mV 31°C".
		String batteryText = battery.getInt(batteryLevelKey, 0) + "%"
				+ (battery.getInt(batteryStatusKey, 0) == BatteryManager.BATTERY_STATUS_CHARGING
						? " charging " : " ")
				+ battery.getInt(batteryVoltageKey, 0) + "mV "
				+ temperature(battery.getInt("BATWIDG_TEMP", 0) / 10.0, on("checkedbattempf", id));
		// With "checkedbathrstab", the battery text gets its own view; otherwise that view is
		// blanked and the text joins the date line.
		boolean onHourTab = on("checkedbathrstab", id);
		views.setTextViewText(R.id.battery, onHourTab ? batteryText : "");
		String info = format("EEE, d MMM", now) + (onHourTab ? "" : "  " + batteryText);
		// getNextAlarmClock returns null when no alarm clock is set, so alarm text appears only if
		// the option is on and an alarm exists.
		AlarmManager.AlarmClockInfo alarm = on("checkednextalarm", id)
				? ((AlarmManager) getSystemService(ALARM_SERVICE)).getNextAlarmClock() : null;
		if (alarm != null)
			info += "  Alarm " + format(h24 ? "EEE HH:mm" : "EEE h:mm a", alarm.getTriggerTime());
		if (on("checkedmoonphase", id))
			info += "  " + moonPhase(now);
		views.setTextViewText(R.id.info, info);

		// Weather: "temperatureC|condition|forecast|sunrise|sunset", as last fetched
		String code = prefs.getString("weatherCode" + id, null);
		String weather = "";
		if (on("checkedweatherenabled", id) && code != null) {
			fetchWeather(id, code);
			weather = prefs.getString("weatherName" + id, "");
			String[] w = prefs.getString("weather" + id + code, "").split("\\|");
			// A cache that is missing or does not split into five fields shows only the location
			// name.
			if (w.length == 5) {
				// With "forecastalter", odd minutes since the epoch show the forecast field and
				// even minutes show the temperature and condition. The line therefore alternates
				// on each once-a-minute redraw.
				weather += "  " + (on("forecastalter", id) && now / DateUtils.MINUTE_IN_MILLIS % 2 == 1 ? w[2]
						: temperature(Double.parseDouble(w[0]), on("checkedweathertempf", id)) + " " + w[1]);
				String time = format("HH:mm", now);
				// "sunsetriseshow" shows both times and overrides "checkedsunsetrise". That option
				// compares "HH:mm" strings, which sort like clock times. With sunrise 06:10 and
				// sunset 18:40, a time of 12:00 shows "Sunset 18:40", while 20:00 or 05:00 shows
				// "Sunrise 06:10".
				if (on("sunsetriseshow", id))
					weather += "  Sunrise " + w[3] + "  Sunset " + w[4];
				else if (on("checkedsunsetrise", id))
					weather += time.compareTo(w[3]) < 0 || time.compareTo(w[4]) >= 0
							? "  Sunrise " + w[3] : "  Sunset " + w[4];
			}
		}
		boolean bottom = on("checkedweatherbottom", id);
		views.setTextViewText(R.id.weather_top, bottom ? "" : weather);
		views.setTextViewText(R.id.weather_bottom, bottom ? weather : "");

		// The info line, and the hour or minutes with no app chosen, open the configuration
		Intent config = new Intent(this, CountdownConfiguration.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("appWidgetId", id)
				.putExtra("colwheelhr", (long) hourColor).putExtra("colwheelmin", (long) minuteColor)
				.putExtra("colorother", (long) otherColor).putExtra("weatherCode", code)
				.putExtra("weatherName", prefs.getString("weatherName" + id, null))
				.putExtra("weatherUpdatedtimer", prefs.getInt("weatherUpdatedtimer" + id, 60));
		// Each option goes to the configuration as a long under its own name; an option never
		// saved is sent as 0.
		for (String key : OkButtonListener.keys)
			config.putExtra(key, prefs.getLong(key + id, 0));
		// Slot k pairs a preference prefix with a view. The empty prefix looks up the bare id, so
		// the info line opens the configuration unless an app is stored under that key.
		String[] launchers = { "launcher", "launcherMins", "" };
		int[] targets = { R.id.hour, R.id.minutes, R.id.info };
		for (int k = 0; k < 3; k++) {
			String app = prefs.getString(launchers[k] + id, null);
			Intent open = app == null ? config : new Intent(Intent.ACTION_MAIN)
					.setComponent(ComponentName.unflattenFromString(app)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 3 × id + k keeps each widget's three targets apart; widget 5 uses 15,
			// 16 and 17. Equal intents with one code would resolve to a single PendingIntent, and
			// FLAG_UPDATE_CURRENT would overwrite its extras.
			views.setOnClickPendingIntent(targets[k], PendingIntent.getActivity(this, 3 * id + k, open,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		AppWidgetManager.getInstance(this).updateAppWidget(id, views);
	}

	/** Fetches the weather at most once per "weatherUpdatedtimer" minutes, then draws again. */
	private void fetchWeather(final int id, String code) {
		// The id and code are joined without a separator, and the result is also the suffix of the
		// cached weather key.
		final String key = id + code;
		Long last = weatherFetched.get(key);
		// The interval is in minutes with a default of 60. A widget fetched 30 minutes ago returns
		// here and draws from the cache.
		if (last != null && System.currentTimeMillis() - last
				< prefs.getInt("weatherUpdatedtimer" + id, 60) * DateUtils.MINUTE_IN_MILLIS)
			return;
		// The time is stamped before the thread starts, so redraws during the request do not start
		// duplicates, and a failed request waits a full interval too.
		weatherFetched.put(key, System.currentTimeMillis());
		final String url = getString(R.string.weather_url) + "/weather?code=" + Uri.encode(code);
		new Thread() {
			public void run() {
				try {
					// The trimmed body is stored as-is; draw later splits it on "|".
					prefs.edit().putString("weather" + key, new String(DownloaderActivity.fetch(url, null)).trim()).commit();
					// RemoteViews are rebuilt on the main thread. That redraw finds the fresh
					// stamp and does not fetch again.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							draw(id);
						}
					});
				} catch (Exception keepLastWeather) {
				}
			}
		}.start();
	}

	/**
	 * The fractional part of the age in lunar months, times 8 and rounded, picks the phase. A
	 * fraction of 0.49 gives 3.92, which rounds to 4 (Full moon). A fraction of 0.95 gives 7.6,
	 * which rounds to 8 and wraps to 0 (New moon).
	 */
	static String moonPhase(long millis) {
		// Lunar months of 29.53 days since the new moon of 6 January 2000, 18:14 UTC
		double age = (millis - 947182440000L) / 86400000.0 / 29.530588853;
		return moonPhases[(int) Math.round((age - Math.floor(age)) * 8) % 8];
	}

	/**
	 * Rounds to whole degrees: 20 gives 68°F, and 30.5 gives 31°C or 86.9, rounded to 87°F.
	 */
	private static String temperature(double celsius, boolean fahrenheit) {
		return fahrenheit ? Math.round(celsius * 9 / 5 + 32) + "\u00b0F" : Math.round(celsius) + "\u00b0C";
	}

	/**
	 * A new formatter per call, in the default locale and time zone.
	 */
	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(time);
	}

	/**
	 * Options are stored as longs, 1 for on; an absent key reads 0 and counts as off.
	 */
	private boolean on(String key, int id) {
		return prefs.getLong(key + id, 0) == 1;
	}
}
