/*
 * Robolectric tests drive the widget, its service, the configuration and location screens and the
 * downloader end to end. Each test places one widget. draw takes the next started service intent,
 * checks it is an "update" for that widget, runs CountdownService on it and returns the rendered
 * view. HTTP requests go through StubServer, set as the JVM proxy. await polls a condition while
 * running main-looper tasks, so results from background threads can arrive.
 */
package factory.widgets.MIUIDigitalClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClockAppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService("alarm"));
	/**
	 * A fresh widget id for each test; the prefs keys in each test use this id as their suffix.
	 */
	private final int id = shadowOf(widgets).createWidget(CountdownWidget.class, R.layout.widget);
	private String skins;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes any free port. The http.proxyHost and http.proxyPort properties send
		// HttpURLConnection requests, such as the weather and skin fetches, to StubServer.
		System.setProperty("http.proxyPort", "" + StubServer.start(0).getAddress().getPort());
		System.setProperty("http.proxyHost", "localhost");
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls every 9 ms for up to 9 seconds and fails on timeout. Idling the main looper runs
		// posted redraws and handler messages.
		for (long end = System.currentTimeMillis() + 9000; !done.call(); Thread.sleep(9)) {
			assertTrue(System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	private View draw() {
		Intent update = shadowOf(app).getNextStartedService();
		// Checks action and widget id together as one string, such as "update7".
		assertEquals("update" + id, update.getAction() + update.getIntExtra("appWidgetId", 0));
		Robolectric.buildService(CountdownService.class, update).create().startCommand(0, 1);
		return shadowOf(widgets).getViewFor(id);
	}

	private View fireAlarm() {
		// Fires the next scheduled alarm, then draws from the service intent that the alarm has
		// started.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		return draw();
	}

	private static TextView view(Object screen, int id) {
		// Takes an activity, searched through its window, or a view such as the rendered widget.
		return (screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen).findViewById(id);
	}

	private static String text(Object screen, int id) {
		return view(screen, id).getText().toString();
	}

	private static void click(Object screen, int id) {
		view(screen, id).performClick();
	}

	private void set(String... flags) {
		for (String flag : flags)
			prefs.edit().putLong(flag + id, 1).commit();
	}

	@Test
	public void placedWidgetShowsTimeAndBatteryInSavedColoursAndTimeSetRedrawsItsOptions() {
		prefs.edit().putInt("colorhr" + id, 0xFFFF0000).commit();
		// Status 2 is BatteryManager's charging value, and 305 tenths reads 31°C in the text
		// asserted below.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 85)
				.putExtra("status", 2).putExtra("voltage", 4100).putExtra("temperature", 305));
		View widget = fireAlarm();
		// With no options saved, the hour is 12-hour without padding and the battery joins the
		// info line.
		assertTrue(text(widget, R.id.hour).matches("[1-9]|1[0-2]"));
		assertEquals(0xFFFF0000, view(widget, R.id.hour).getCurrentTextColor());
		assertEquals(0xFFFFFFFF, view(widget, R.id.minutes).getCurrentTextColor());
		assertTrue(text(widget, R.id.info).endsWith("  85% charging 4100mV 31\u00b0C"));
		set("checked", "checkedsamecolor", "checkedbathrstab", "checkedbattempf", "checkedmoonphase");
		// The time-change broadcast has to lead to an update start, and idling runs it, for draw
		// to find the intent.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		ShadowLooper.idleMainLooper();
		widget = draw();
		assertTrue(text(widget, R.id.hour).matches("\\d\\d"));
		assertEquals(0xFFFF0000, view(widget, R.id.minutes).getCurrentTextColor());
		// 30.5°C converts to 86.9°F, which rounds to 87.
		assertEquals("85% charging 4100mV 87\u00b0F", text(widget, R.id.battery));
		// With battery on its own tab, the info line has no percent sign and ends with today's
		// moon phase.
		assertTrue(text(widget, R.id.info).matches("[^%]*  " + CountdownService.moonPhase(System.currentTimeMillis())));
	}

	@Test
	public void screenOnRefreshesAndDeletingCancelsTheAlarm() {
		new CountdownWidget().onEnabled(app);
		// Cleared after onEnabled so that draw sees only the update started by the screen-on
		// broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		draw();
		// The repeating alarm is expected every 60000 ms, once a minute.
		assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
		new CountdownWidget().onDeleted(app, new int[] { id });
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void weatherLineShowsTheServersWeatherThenItsOptions() throws Exception {
		set("checkedweatherenabled");
		prefs.edit().putString("weatherCode" + id, "JAXX0085").putString("weatherName" + id, "Tokyo").commit();
		fireAlarm();
		// The first fetch is asynchronous; await waits for the redraw that follows StubServer's
		// reply.
		await(() -> text(shadowOf(widgets).getViewFor(id), R.id.weather_top).equals("Tokyo  9\u00b0C Clear"));
		// Overwrites the cache. The fetch stamp from a moment ago stops the next draw from
		// fetching again.
		prefs.edit().putString("weather" + id + "JAXX0085", "20|Fog|Rain|00:00|24:00").commit();
		set("checkedweathertempf", "checkedweatherbottom", "checkedsunsetrise");
		View widget = fireAlarm();
		// 20°C reads 68°F. Sunrise 00:00 and sunset 24:00 put every "HH:mm" time between them, so
		// the sunset shows. The top view is blank because the weather moved to the bottom view.
		assertEquals("Tokyo  68\u00b0F Fog  Sunset 24:00", text(widget, R.id.weather_top) + text(widget, R.id.weather_bottom));
	}

	private CountdownConfiguration configure(Intent intent) {
		intent.setClass(app, CountdownConfiguration.class).putExtra("appWidgetId", id);
		return Robolectric.buildActivity(CountdownConfiguration.class, intent).setup().get();
	}

	@Test
	public void okSavesEveryOptionAndColourAndTheWidgetReopensWithThem() {
		CountdownConfiguration config = configure(new Intent());
		click(config, R.id.Button01);
		// Picks the dark grey swatch from the colour dialog that Button01 opened.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(0xFF404040).performClick();
		// Each checkbox is clicked once, and all are expected checked when the configuration
		// reopens.
		for (View box : config.getWindow().getDecorView().getTouchables())
			if (box instanceof CheckBox)
				box.performClick();
		view(config, R.id.EditTextUpdateInterval).setText("15");
		click(config, R.id.okbutton);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		// The info line's PendingIntent opens the configuration with the saved options as extras.
		click(draw(), R.id.info);
		CountdownConfiguration again = configure(shadowOf(app).getNextStartedActivity());
		for (View box : again.getWindow().getDecorView().getTouchables())
			assertTrue(!(box instanceof CheckBox) || ((CheckBox) box).isChecked());
		assertEquals("15", text(again, R.id.EditTextUpdateInterval));
		assertEquals(0xFF404040, ((ColorDrawable) view(again, R.id.TextView01).getBackground()).getColor());
	}

	@Test
	public void cancelSavesNothingAndAnIntervalNotANumberKeepsTheSavedOne() {
		CountdownConfiguration config = configure(new Intent());
		click(config, R.id.cancelbutton);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		// Cancel writes nothing, so the whole store stays empty.
		assertTrue(config.isFinishing() && prefs.getAll().isEmpty());
		config = configure(new Intent());
		view(config, R.id.EditTextUpdateInterval).setText("soon");
		click(config, R.id.okbutton);
		// "soon" is not a number, so the default of 60 is saved.
		assertEquals(60, prefs.getInt("weatherUpdatedtimer" + id, 0));
	}

	@Test
	public void chosenAppOpensFromTheHourAndTheMinutesFallBackToTheConfiguration() {
		CountdownConfiguration config = configure(new Intent());
		click(config, R.id.btlauncher);
		// Item 0 of the launcher list is expected to be DownloaderTest, as the hour click checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(config, R.id.okbutton);
		View widget = draw();
		click(widget, R.id.hour);
		assertEquals(DownloaderTest.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(widget, R.id.minutes);
		// No minutes app was chosen, so the minutes open the configuration for this widget.
		assertEquals(id, shadowOf(app).getNextStartedActivity().getIntExtra("appWidgetId", 0));
	}

	private FindWeatherLocation search(String place) {
		// These extras seed the finder's current code and name, checked below.
		CountdownConfiguration config = configure(new Intent().putExtra("weatherCode", "UK1").putExtra("weatherName", "Leeds"));
		click(config, R.id.btnweatherlocation);
		FindWeatherLocation finder = Robolectric.buildActivity(FindWeatherLocation.class,
				shadowOf(config).getNextStartedActivity()).setup().get();
		assertEquals("UK1Leeds", text(finder, R.id.TextViewCode) + text(finder, R.id.TextViewLocation));
		view(finder, R.id.EditText01).setText(place);
		click(finder, R.id.Button01);
		return finder;
	}

	@Test
	public void searchListsTheMatchesAndAPickIsSavedForTheWidget() throws Exception {
		FindWeatherLocation finder = search("new");
		// The progress dialog closes when the handler message arrives.
		await(() -> !finder.progressDialog.isShowing());
		// StubServer's reply for "new" gives two "wc:" lines, and the second is picked.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("USCA0987Newport Beach, CA, USA", text(finder, R.id.TextViewCode) + text(finder, R.id.TextViewLocation));
		assertEquals("USCA0987Newport Beach, CA, USA", prefs.getString("weatherCode" + id, "") + prefs.getString("weatherName" + id, ""));
	}

	@Test
	public void emptyFieldAndNoMatchSaySoAndNoExtrasShowPlaceholders() throws Exception {
		FindWeatherLocation empty = search("");
		assertEquals("Type a place to search for", text(empty, R.id.TextView01));
		FindWeatherLocation none = search("Atlantis");
		await(() -> text(none, R.id.TextView01).equals("No location found"));
		FindWeatherLocation bare = Robolectric.buildActivity(FindWeatherLocation.class).setup().get();
		// Without extras, the finder shows its placeholder texts.
		assertEquals("Location CodeLocation Name", text(bare, R.id.TextViewCode) + text(bare, R.id.TextViewLocation));
		click(bare, R.id.wlclose);
		assertTrue(bare.isFinishing());
	}

	/**
	 * DownloaderTest, with no data yet, finishes and starts DownloaderActivity. That activity then
	 * runs until it finishes itself after the marker is written.
	 */
	private Activity launch(Intent main) throws Exception {
		DownloaderTest test = Robolectric.buildActivity(DownloaderTest.class, main).setup().get();
		Intent downloader = shadowOf(test).getNextStartedActivity();
		assertTrue(test.isFinishing());
		skins = downloader.getStringExtra("dataPath");
		Activity activity = Robolectric.buildActivity(DownloaderActivity.class, downloader).setup().get();
		await(activity::isFinishing);
		return activity;
	}

	@Test
	public void downloadsTheSkinsThenShowsTheScreenAndTheMenuDownloadsThemAgain() throws Exception {
		// The finished downloader restarts DownloaderTest with its saved intent; the user agent
		// passed along reaches StubServer.
		Intent restart = shadowOf(launch(new Intent())).getNextStartedActivity();
		assertEquals("MyApp Downloader", StubServer.userAgent);
		DownloaderTest test = Robolectric.buildActivity(DownloaderTest.class, restart).setup().get();
		assertTrue(!test.isFinishing() && test.findViewById(R.id.skins_ready) != null);
		shadowOf(test).clickMenuItem(R.id.menu_main_download_again);
		// "Download again" empties the folder and finishes the screen, which starts the downloader
		// again.
		assertTrue(new File(skins).list().length == 0 && test.isFinishing());
		launch(shadowOf(test).getNextStartedActivity());
		// Three entries are expected after the second run.
		assertEquals(3, new File(skins).list().length);
	}

	@Test
	public void configMissingFromTheServerShowsTheFailure() throws Exception {
		// The 404 is thrown before mkdirs runs, so no folder is created and the failure text stays
		// on screen.
		Activity activity = Robolectric.buildActivity(DownloaderActivity.class, new Intent().putExtra("dataPath", "target/none")
				.putExtra("configURL", "http://skins.example/clock-skins/none")).setup().get();
		await(() -> text(activity, android.R.id.text1).equals("Download failed: HTTP 404 for http://skins.example/clock-skins/none"));
		assertTrue(!new File("target/none").exists() && !activity.isFinishing());
	}
}
