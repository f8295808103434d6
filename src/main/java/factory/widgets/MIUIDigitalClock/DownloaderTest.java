/*
 * Shows its layout only when DownloaderActivity.ensureDownloaded returns true for the skins folder
 * on external storage, and offers a menu item that resets that folder and restarts the screen.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

public class DownloaderTest extends Activity {

	private static final String downloadDir = Environment
			.getExternalStorageDirectory() + "/factory.widgets.skins/large";

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
			
			if (DownloaderActivity.ensureDownloaded(this,
					getString(R.string.app_name),
					"http://skins.example/clock-skins/download.config",
					"1.0",
					downloadDir,
					"MyApp Downloader"))
				setContentView(R.layout.downloadermain);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		if (item.getItemId() == R.id.menu_main_download_again) {
			DownloaderActivity.resetDownload(downloadDir);
			// Starting the same intent and finishing this instance reruns onCreate, so the
			// download check happens again after the reset.
			startActivity(getIntent());
			finish();
			handled = true;
		}

		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}
}
