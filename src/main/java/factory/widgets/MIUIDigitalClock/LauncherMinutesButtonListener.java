package factory.widgets.MIUIDigitalClock;

/** Saves the app that a tap on the widget's minutes opens, as "launcherMins" plus the widget id. */
public class LauncherMinutesButtonListener extends LauncherButtonListener {

	/**
	 * Same picker; only the preference key differs from the hour's.
	 */
	public LauncherMinutesButtonListener(CountdownConfiguration config) {
		super(config, "launcherMins");
	}
}
