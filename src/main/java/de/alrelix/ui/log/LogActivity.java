/*
 * Shows this app's logcat lines in a scrolling text view and offers them for sharing or clearing.
 * loadLog dumps logcat filtered to the tags from Logs.getTags, puts the text in the view and feeds
 * it into the share intent. clearLog empties logcat and then reloads. The share provider only
 * exists once the options menu is built, so the share intent is set again there from the text
 * already shown.
 */
package de.alrelix.ui.log;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.ui.general.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogActivity extends BaseActivity {


	private TextView logView;

	private ScrollView scrollView;

	private ShareActionProvider shareProvider;


	private void updateShareIntent(Intent intent) {
		if (shareProvider != null) {
			shareProvider.setShareIntent(intent);
		}
	}


	private void shareLog(String log) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, log);
		// The subject is "Alrelix-Log " followed by the current date and time in the default short
		// format.
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Alrelix-Log " + SimpleDateFormat.getInstance().format(new Date()));
		shareIntent.setType("text/plain");

		updateShareIntent(shareIntent);
	}


	private void scrollToBottom() {
		// The scroll is posted so that it runs after the new text has been laid out; scrolling at
		// once would use the old content height.
		scrollView.post(new Runnable() {

			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}


	private void clearLog() {
		try {
			// waitFor makes sure the reload below reads the log after it has been cleared; any
			// failure leaves the view unchanged.
			Runtime.getRuntime().exec("logcat -c").waitFor();

			loadLog();
		} catch (IOException | InterruptedException e) {
			// IGNORED
		}
	}


	private void loadLog() {
		try {
			// -d dumps the current log and exits, so readLine reaches the end of the stream. -s
			// silences every tag that is not listed, so only PDOther, PDUri, PDWeb and
			// PDPerformance lines appear.
			Process process = Runtime.getRuntime().exec("logcat -d -v time -s " + Logs.getTags());

			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				log.append(line).append("\n");
			}
			process.destroy();


			String result = log.toString();

			logView.setText(result);

			shareLog(result);
		} catch (IOException e) {
			logView.setText(e.getLocalizedMessage());
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_log);

		logView = (TextView) findViewById(R.id.log);
		scrollView = (ScrollView) findViewById(R.id.scroll);

		loadLog();

		if (savedInstanceState == null) {
			scrollToBottom();
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.log_menu, menu);

		MenuItem shareItem = menu.findItem(R.id.menu_item_share);
		shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

		shareLog(logView.getText().toString());

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item_clear:
				clearLog();

				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
