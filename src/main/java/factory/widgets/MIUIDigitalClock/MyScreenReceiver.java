package factory.widgets.MIUIDigitalClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Registered at run time by CountdownWidget, which alone gets screen broadcasts: hands them on. */
public class MyScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast goes to a new CountdownWidget instance.
		new CountdownWidget().onReceive(context, intent);
	}
}
