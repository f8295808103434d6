/*
 * Weather-location search screen for one widget: it shows the saved location name and code from
 * the extras, hands searching to SearchButtonListener and LocationHandler, and closes through
 * CloseButtonListener. When choices are queued in the static pendingChoices list,
 * showLocationPicker turns them into a dialog whose LocationPickListener receives the cleaned
 * names.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class FindWeatherLocation extends Activity {
	Context context = this;

	int widgetId;

	ProgressDialog progressDialog;
	
	private View.OnClickListener searchClickListener = new SearchButtonListener(this);

	EditText searchInput;

	TextView statusView, locationView;

	Button searchButton;

	String selectedCode;

	/**
	 * A raw list of strings shared by all instances; it must be filled before showLocationPicker
	 * runs, and that method empties it.
	 */
	static ArrayList pendingChoices = new ArrayList();

	TextView codeView;

	Handler handler = new LocationHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weatherlocate);
		
		final AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
		
		final Bundle extras_values = getIntent().getExtras();
		Intent i = getIntent();

		this.widgetId = i.getIntExtra("appWidgetId",
				AppWidgetManager.INVALID_APPWIDGET_ID);

		statusView = (TextView) findViewById(R.id.TextView01);

		searchButton = (Button) findViewById(R.id.Button01);
		searchButton.setOnClickListener(searchClickListener);
		searchInput = (EditText) findViewById(R.id.EditText01);
		locationView = (TextView) findViewById(R.id.TextViewLocation);
		codeView = (TextView) findViewById(R.id.TextViewCode);

		try {

			
			String weatherNameS = extras_values.getString("weatherName");
			String weatherCodeS = extras_values.getString("weatherCode");

			// A missing extras bundle, name or code makes this block throw, and the catch shows
			// placeholder labels instead.
			codeView.setText(weatherCodeS.toString());
			locationView.setText(weatherNameS.toString());
		} catch (NullPointerException exception_) {
			
			codeView.setText("Location Code");
			locationView.setText("Location Name");

			exception_.printStackTrace();
		}
			
		Button wlclose = (Button) findViewById(R.id.wlclose);
		wlclose.setOnClickListener(new CloseButtonListener(this));
	};
	
	public final void showLocationPicker() {
		Object choices[] = pendingChoices.toArray();
		String wc[] = new String[choices.length];
		for (int i = 0; i < choices.length; i++) {
			// replaceFirst drops only the first "wc:", so "wc:Paris" becomes "Paris"; a string
			// without that prefix is kept as is.
			wc[i] = ((String) choices[i]).replaceFirst("wc:", "");
		}
		// The list is cleared after copying, so the next search starts from an empty list.
		pendingChoices.clear();
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Pick an item");
		b.setItems(wc, new LocationPickListener(this,wc));
		b.create().show();

		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard left open by the search field, using statusView's window token.
		mgr.hideSoftInputFromWindow(statusView.getWindowToken(), 0);
	}
}
