/*
 * A button click lists every activity that has a launcher entry, by label, in a dialog. Choosing
 * an item stores that activity's flattened component name in "prefs", under this listener's key
 * plus the configuration's widget id. The list is kept in a field between the two clicks, so the
 * dialog's index maps back to the same entry.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.util.List;

/** Saves the launchable app chosen for a tap on the widget's hour, as "launcher" plus the id. */
public class LauncherButtonListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final CountdownConfiguration config;

	private final String key;

	/**
	 * Filled by the button click and indexed by the dialog click, so the list click must come
	 * after a button click.
	 */
	private List<ResolveInfo> apps;

	public LauncherButtonListener(CountdownConfiguration config) {
		this(config, "launcher");
	}

	LauncherButtonListener(CountdownConfiguration config, String key) {
		this.config = config;
		this.key = key;
	}

	public void onClick(View v) {
		PackageManager pm = config.getPackageManager();
		apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		String[] names = new String[apps.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = apps.get(i).loadLabel(pm).toString();
		new AlertDialog.Builder(config).setTitle("Pick an app").setItems(names, this).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		ActivityInfo app = apps.get(which).activityInfo;
		// CountdownService later unflattens this string into the component that the widget
		// launches.
		config.getSharedPreferences("prefs", CountdownConfiguration.MODE_PRIVATE).edit()
				.putString(key + config.widgetId, new ComponentName(app.packageName, app.name).flattenToString()).commit();
	}
}
