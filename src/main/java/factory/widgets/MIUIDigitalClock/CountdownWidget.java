/*
 * App-widget provider that keeps each clock widget refreshed by asking CountdownService for an
 * "update" once a minute. scheduleUpdate sets or cancels a repeating alarm per widget. Alarms and
 * direct sends both use the service intent from buildUpdateIntent, so a cancel finds the same
 * PendingIntent. Enabling triggers an immediate update of every widget and registers a receiver
 * for screen on, screen off and unlock; clock, date, time-zone and screen events resend updates
 * and realign all alarms.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.format.DateUtils;

public class CountdownWidget extends AppWidgetProvider {
	/**
	 * One minute in milliseconds, the repeat period of each widget's alarm.
	 */
	public static int updateInterval = 1000 * 60;
	private static BroadcastReceiver screenReceiver = new MyScreenReceiver();

	@Override
	public void onEnabled(Context ctxt) {
		super.onEnabled(ctxt);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctxt);
		ComponentName thisWidget = new ComponentName(ctxt,CountdownWidget.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		    
		for (int widgetId: allWidgetIds) {
			PendingIntent updateDigitalClock = CountdownWidget.buildUpdateIntent(ctxt, "update", widgetId);
		    	
			try{
				updateDigitalClock.send();
			}
			catch (PendingIntent.CanceledException e) {
		    		
				e.printStackTrace();
			}
		}
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		 
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on/off broadcasts reach only receivers registered at runtime, so registration is
		// done on the application context, which outlives this short-lived provider.
		ctxt.getApplicationContext().registerReceiver(screenReceiver, filter);		
	};

	@Override
	public void onDeleted(Context ctxt, int[] widgetIds) {
		for (int widgetId : widgetIds) {
			scheduleUpdate(ctxt, widgetId, -1);
			
			CountdownService.onWidgetsRemoved();
		}

		super.onDeleted(ctxt, widgetIds);
	};

	@Override
	public void onDisabled(Context ctxt) {
		ctxt.stopService(new Intent(ctxt, CountdownService.class));
		try {
			// Unregistering throws IllegalArgumentException when the receiver is not registered,
			// and that exception is ignored.
			ctxt.getApplicationContext().unregisterReceiver(screenReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDisabled(ctxt);
		
		CountdownService.onWidgetsRemoved();
	};

	@Override
	public void onUpdate(Context ctxt, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			scheduleUpdate(ctxt, widgetId, updateInterval);
		}

		super.onUpdate(ctxt, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || 
			Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) || 
			Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || 
			Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ||
			Intent.ACTION_USER_PRESENT.equals(intent.getAction())

                )  {
			
			CountdownService.onTimeChanged();
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context.getPackageName(),
				CountdownWidget.class.getName()));
						
			try {			
				this.onUpdate(context, appWidgetManager, appWidgetIds);
				for (int i = 0; i < appWidgetIds.length; ++i) {
					// The alarm is cancelled and then set again, so it restarts from the next full
					// minute of the changed clock.
					scheduleUpdate(context, appWidgetIds[i], -1);
					scheduleUpdate(context, appWidgetIds[i], updateInterval);
				} 
			} catch (Exception e) { e.printStackTrace(); } 
			
		    for (int widgetId: appWidgetIds) {
		    	PendingIntent updateDigitalClock = CountdownWidget.buildUpdateIntent(context, "update", widgetId);
		    	
		    	try {
		    		updateDigitalClock.send();
		    	} catch (PendingIntent.CanceledException e) { e.printStackTrace(); }	
		    }	
		}
		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted,
		// onEnabled and onDisabled.
		super.onReceive(context, intent);
	}
	
	// A negative interval cancels the alarm; otherwise it repeats from the next full minute
	private static void scheduleUpdate(Context ctxt, int appWidgetId,
			int interval) {
		long current = System.currentTimeMillis();
		// Rounds up to the next minute boundary: at 125,000 ms, 125,000 % 60,000 = 5,000, so next
		// = 120,000 + 60,000 = 180,000.
		long next = current - (current % DateUtils.MINUTE_IN_MILLIS) + DateUtils.MINUTE_IN_MILLIS;
		
		PendingIntent pi = buildUpdateIntent(ctxt, "update", appWidgetId);

		AlarmManager mgr = (AlarmManager) ctxt
				.getSystemService(Context.ALARM_SERVICE);

		if (interval >= 0) {
			// RTC alarms do not wake a sleeping device; a tick that falls due during sleep is
			// delivered when the device wakes.
			mgr.setRepeating(AlarmManager.RTC, next, interval, pi);
		} else {
			mgr.cancel(pi);
		}
	}

	public static PendingIntent buildUpdateIntent(Context context,
			String action, int id) {
		Intent i = new Intent(context, CountdownService.class);

		i.setAction(action);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Intent equality ignores extras, so the action and id go into the data URI; this keeps
		// each widget's PendingIntent distinct despite request code 0, and FLAG_UPDATE_CURRENT
		// refreshes its extras.
		i.setData(Uri
				.withAppendedPath(
						Uri.parse("countdownwidget://widget/id/#" + action + id),
						String.valueOf(id)));

		return (PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
