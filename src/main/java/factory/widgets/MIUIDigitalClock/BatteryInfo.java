/*
 * Copies battery level, status, voltage and temperature from each battery-changed broadcast into
 * the preferences file named by CountdownService.prefsName, so other code can read the latest
 * readings from those keys, plus the literal temperature key, without holding the intent.
 */
package factory.widgets.MIUIDigitalClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryInfo extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent batteryChanged) {
		// Any exception is swallowed, including the one thrown by a broadcast with no action, so
		// this receiver never fails the process.
		try {
			if (batteryChanged.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				SharedPreferences share = context.getSharedPreferences(
						CountdownService.prefsName,
						Context.MODE_PRIVATE);

				if (share != null) {
					SharedPreferences.Editor edit = share.edit();

					edit.putInt(CountdownService.batteryLevelKey,
							batteryChanged.getIntExtra(
									BatteryManager.EXTRA_LEVEL, 0));
					edit.putInt(CountdownService.batteryStatusKey,
							batteryChanged.getIntExtra(
									BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
					edit.putInt(CountdownService.batteryVoltageKey,
							batteryChanged.getIntExtra(
									BatteryManager.EXTRA_VOLTAGE, 0));
					
					// The temperature extra is stored raw, in tenths of a degree Celsius.
					edit.putInt("BATWIDG_TEMP",
							batteryChanged.getIntExtra(
									BatteryManager.EXTRA_TEMPERATURE, 0));
					edit.commit();
				}
			}
		} catch (Exception e) {
		}
	}

};
