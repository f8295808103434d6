/*
 * Widget settings screen: it fills check boxes, color swatches and the update-interval field from
 * the launching intent's extras, then lets the user pick three colors. Each swatch button records
 * in the static cur field which color is being edited and opens a ColorPickerDialog. The dialog
 * calls back onColorSelected, which repaints that swatch, stores the color in the "prefs" file
 * under a per-widget key and sets contrasting text. Saving and leaving are handled by the OK,
 * cancel, launcher and weather-location listeners, and each of these is built with this activity.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class CountdownConfiguration extends Activity implements
		View.OnClickListener, ColorPickerCallback {
	/**
	 * Tells which color the open picker edits: 1 for hour, 2 for minute, 3 for other. It is set in
	 * onClick before the dialog opens and read when the dialog calls back, and because it is
	 * static it is shared by every instance of this activity.
	 */
	private static int cur = 0;
	
	/**
	 * Colors arrive as longs in the extras and are cast to int ARGB before use, which keeps the
	 * low 32 bits.
	 */
	private long hourColor, minuteColor, otherColor;
	/**
	 * Only used to choose text contrast after a pick.
	 */
	private int currentColor = 0xFF404040;
	
	TextView hourView;
	TextView minuteView;
	TextView otherView;

	Context context = this;

	int widgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.configuration);
		
		final Bundle extras_values = getIntent().getExtras();
		
		final CheckBox cbdisable12 = (CheckBox) findViewById(R.id.check1);
		// Each flag is a long extra where 1 means checked; an absent key reads as 0 from
		// Bundle.getLong, so the box starts unchecked.
		if(extras_values.getLong("checked") == 1)
			cbdisable12.setChecked(true);
		else
			cbdisable12.setChecked(false);
		
		final CheckBox cbenablesys = (CheckBox) findViewById(R.id.checksys);
		if(extras_values.getLong("checkedsys") == 1)
			cbenablesys.setChecked(true);
		else
			cbenablesys.setChecked(false);
		
		final CheckBox cbbatf = (CheckBox) findViewById(R.id.checkbattempf);
		if(extras_values.getLong("checkedbattempf") == 1)
			cbbatf.setChecked(true);
		else
			cbbatf.setChecked(false);
		
		final CheckBox cbenablenextalarm = (CheckBox) findViewById(R.id.checknextalarm);
		if(extras_values.getLong("checkednextalarm") == 1)
			cbenablenextalarm.setChecked(true);
		else
			cbenablenextalarm.setChecked(false);
		
		final CheckBox cbenablemoon = (CheckBox) findViewById(R.id.checkmoonphase);
		if(extras_values.getLong("checkedmoonphase") == 1)
			cbenablemoon.setChecked(true);
		else
			cbenablemoon.setChecked(false);
		
		final CheckBox cbenableweather = (CheckBox) findViewById(R.id.checkweatherenable);
		if(extras_values.getLong("checkedweatherenabled") == 1)
			cbenableweather.setChecked(true);
		else
			cbenableweather.setChecked(false);
		
		final CheckBox cbenableweatherf = (CheckBox) findViewById(R.id.checkweathertempf);
		if(extras_values.getLong("checkedweathertempf") == 1)
			cbenableweatherf.setChecked(true);
		else
			cbenableweatherf.setChecked(false);
		
		final CheckBox cbenableweatherb = (CheckBox) findViewById(R.id.weather_bottom);
		if(extras_values.getLong("checkedweatherbottom") == 1)
			cbenableweatherb.setChecked(true);
		else
			cbenableweatherb.setChecked(false);
		
		final CheckBox cbenablesamecolor = (CheckBox) findViewById(R.id.checksamecolor);
		if(extras_values.getLong("checkedsamecolor") == 1)
			cbenablesamecolor.setChecked(true);
		else
			cbenablesamecolor.setChecked(false);
		
		
		final CheckBox cbenableforecastalter = (CheckBox) findViewById(R.id.forecastalter);
		if(extras_values.getLong("forecastalter") == 1)
			cbenableforecastalter.setChecked(true);
		else
			cbenableforecastalter.setChecked(false);
		
		
		final CheckBox cbenablesunsetrise = (CheckBox) findViewById(R.id.sunsetrise);
		if(extras_values.getLong("checkedsunsetrise") == 1)
			cbenablesunsetrise.setChecked(true);
		else
			cbenablesunsetrise.setChecked(false);
		
		final CheckBox cbbathrstab = (CheckBox) findViewById(R.id.checkbathrstab);
		if(extras_values.getLong("checkedbathrstab") == 1)
			cbbathrstab.setChecked(true);
		else
			cbbathrstab.setChecked(false);
		
		
		final CheckBox cbenablesunstime = (CheckBox) findViewById(R.id.sunsetriseshow);
		if(extras_values.getLong("sunsetriseshow") == 1)
			cbenablesunstime.setChecked(true);
		else
			cbenablesunstime.setChecked(false);
		
		hourColor = extras_values.getLong("colwheelhr");
		minuteColor = extras_values.getLong("colwheelmin");
		otherColor = extras_values.getLong("colorother");

		EditText updatetimerEdit = (EditText) findViewById(R.id.EditTextUpdateInterval);
		try {
			// A missing interval key makes getInt return 0, so the field shows "0"; blank text is
			// set only if a null pointer is thrown.
			updatetimerEdit.setText(String.valueOf(extras_values.getInt("weatherUpdatedtimer")));
		} catch (NullPointerException exception_) {
			
			updatetimerEdit.setText("");
			
			exception_.printStackTrace();
		}
		

		hourView = (TextView) findViewById(R.id.TextView01);
		minuteView = (TextView) findViewById(R.id.TextView02);
		otherView = (TextView) findViewById(R.id.TextView03);

		Intent i = getIntent();

		// The preference keys written in onColorSelected need this id; it defaults to
		// AppWidgetManager.INVALID_APPWIDGET_ID when the extra is absent.
		this.widgetId = i.getExtras().getInt("appWidgetId",
				AppWidgetManager.INVALID_APPWIDGET_ID);

		Intent resultValue = new Intent();
		resultValue.putExtra("appWidgetId", widgetId);
		// A cancelled result carrying the widget id is preset, so leaving the screen without an
		// explicit result reports cancellation to the widget host.
		setResult(RESULT_CANCELED, resultValue);

		hourView.setBackgroundColor((int) hourColor);

		minuteView.setBackgroundColor((int) minuteColor);
		
		otherView.setBackgroundColor((int) otherColor);

		// Pick a readable text color for each loaded background's brightness
		TextView[] labels = { hourView, minuteView, otherView };
		long[] backgrounds = { hourColor, minuteColor, otherColor };
		// Brightness (HSV value) below 0.5 gets white text, otherwise black: a loaded 0xFF404040
		// has V = 0x40/255 ≈ 0.25 and gets white, while 0xFFC0C0C0 has V ≈ 0.75 and gets black.
		for (int k = 0; k < 3; k++) {
			int color = (int) backgrounds[k];
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);
			if (ColorPickerDialog.isGrayscale(color))
				hsv[1] = 0;
			labels[k].setTextColor(hsv[2] < 0.5 ? Color.WHITE : Color.BLACK);
		}
		
		Button buttonHr = (Button) findViewById(R.id.Button01);
		buttonHr.setOnClickListener(this);
		Button buttonMin = (Button) findViewById(R.id.Button02);
		buttonMin.setOnClickListener(this);
		Button buttonOth = (Button) findViewById(R.id.Button03);
		buttonOth.setOnClickListener(this);

		Button okbutton = (Button) findViewById(R.id.okbutton);
		// The OK, cancel, launcher and weather-location actions live in separate listener classes
		// that receive this activity; the weather one also gets the original extras.
		okbutton.setOnClickListener(new OkButtonListener(this));

		Button cancelbutton = (Button) findViewById(R.id.cancelbutton);
		cancelbutton.setOnClickListener(new CancelButtonListener(this));

		Button launcherbutton = (Button) findViewById(R.id.btlauncher);
		launcherbutton.setOnClickListener(new LauncherButtonListener(this));
		
		Button launcherMinsbutton = (Button) findViewById(R.id.btlauncherMins);
		launcherMinsbutton.setOnClickListener(new LauncherMinutesButtonListener(this));

		Button weatherlocationbutton = (Button) findViewById(R.id.btnweatherlocation);
		weatherlocationbutton.setOnClickListener(new WeatherLocationButtonListener(this,extras_values));

	};

	@Override
	protected void onPause() {
		super.onPause();

	};

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		

		default: {
		}
		}
		return super.onOptionsItemSelected(item);
	};

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		if (v.getId() == R.id.Button01) {
			
			cur = 1;
			new ColorPickerDialog(this, this, (int) hourColor).show();
		}
		if (v.getId() == R.id.Button02) {
			cur = 2;
			new ColorPickerDialog(this, this, (int) minuteColor).show();
		}
		if (v.getId() == R.id.Button03) {
			cur = 3;
			new ColorPickerDialog(this, this, (int) otherColor).show();
		}
	}

	@Override
	public final void onColorSelected(int color) {
		if (cur == 1) {
			// Keys take the widget id as a suffix, so widget 7 stores its hour color under
			// "colorhr7"; commit writes synchronously before the contrast is recomputed.
			hourView.setBackgroundColor(currentColor = color);
			SharedPreferences prefs = context.getSharedPreferences("prefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("colorhr" + widgetId, color);
			editor.commit();
			// Same rule as in onCreate: brightness under 0.5 means white text.
			float[] hsv = new float[3];
			Color.colorToHSV(currentColor, hsv);
			if (hsv[2] < 0.5)
				hourView.setTextColor(Color.WHITE);
			else
				hourView.setTextColor(Color.BLACK);
		}
		if (cur == 2) {
			minuteView.setBackgroundColor(currentColor = color);
			SharedPreferences prefs = context.getSharedPreferences("prefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("colormin" + widgetId, color);
			editor.commit();
			float[] hsv = new float[3];
			Color.colorToHSV(currentColor, hsv);
			if (hsv[2] < 0.5)
				minuteView.setTextColor(Color.WHITE);
			else
				minuteView.setTextColor(Color.BLACK);
		}
		if (cur == 3) {
			otherView.setBackgroundColor(currentColor = color);
			SharedPreferences prefs = context.getSharedPreferences("prefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("colorother" + widgetId, color);
			editor.commit();
			float[] hsv = new float[3];
			Color.colorToHSV(currentColor, hsv);
			if (hsv[2] < 0.5)
				otherView.setTextColor(Color.WHITE);
			else
				otherView.setTextColor(Color.BLACK);
		}
	}
}
