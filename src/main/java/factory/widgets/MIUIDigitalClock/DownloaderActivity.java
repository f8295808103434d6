/*
 * Guards a data folder for another activity. ensureDownloaded returns true when the folder's
 * marker holds the expected version; otherwise it starts this activity with the caller's intent
 * and finishes the caller. This activity fetches the config URL on a background thread as a list
 * of file names, one per line. It downloads each name relative to that URL, writes the marker last
 * and restarts the caller. An IOException stops the run and shows its message instead.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the files that a config URL lists into a folder, marked done with the version. */
public class DownloaderActivity extends Activity {
	private static final String marker = ".downloaded";

	private TextView status;

	public static boolean ensureDownloaded(Activity caller, String title, String configURL,
			String configVersion, String dataPath, String userAgent) {
		try {
			// A missing marker throws and falls through to a download, as does a marker holding
			// another version.
			if (configVersion.equals(new String(read(new FileInputStream(new File(dataPath, marker))))))
				return true;
		} catch (IOException notYet) {
		}
		caller.startActivity(new Intent(caller, DownloaderActivity.class).putExtra("title", title)
				.putExtra("configURL", configURL).putExtra("configVersion", configVersion)
				.putExtra("dataPath", dataPath).putExtra("userAgent", userAgent)
				.putExtra("caller", caller.getIntent()));
		// Returning false tells the caller its data is not ready; it is relaunched from the saved
		// intent once the download completes.
		caller.finish();
		return false;
	}

	/**
	 * Deletes depth first so folders are empty before their own deletion. The folder at dataPath
	 * is kept, and a path that does not exist lists null and does nothing.
	 */
	public static void resetDownload(String dataPath) {
		File[] files = new File(dataPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			resetDownload(files[i].getPath());
			files[i].delete();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent i = getIntent();
		setTitle(i.getStringExtra("title"));
		setContentView(status = new TextView(this));
		status.setId(android.R.id.text1);
		new Thread() {
			public void run() {
				try {
					String url = i.getStringExtra("configURL"), userAgent = i.getStringExtra("userAgent");
					File dir = new File(i.getStringExtra("dataPath"));
					// The body is trimmed, then split on newlines with any surrounding whitespace,
					// so padded names and CRLF endings give bare names.
					String[] names = new String(fetch(url, userAgent)).trim().split("\\s*\n\\s*");
					dir.mkdirs();
					for (int k = 0; k < names.length; k++) {
						show("Downloading " + names[k]);
						write(new File(dir, names[k]), fetch(new URL(new URL(url), names[k]).toString(), userAgent));
					}
					// The marker is written only after every file, so an interrupted run never
					// passes the version check.
					write(new File(dir, marker), i.getStringExtra("configVersion").getBytes());
					show(null);
				} catch (IOException e) {
					show("Download failed: " + e.getMessage());
				}
			}
		}.start();
	}

	/** Shows progress or failure; null, once all is in, restarts the caller. */
	private void show(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (text != null) {
					status.setText(text);
				} else {
					startActivity((Intent) getIntent().getParcelableExtra("caller"));
					finish();
				}
			}
		});
	}

	/**
	 * Any status but 200 throws, for example "HTTP 404 for" and the URL. A null user agent leaves
	 * the connection's default.
	 */
	static byte[] fetch(String url, String userAgent) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (userAgent != null)
			connection.setRequestProperty("User-Agent", userAgent);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		return read(connection.getInputStream());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
