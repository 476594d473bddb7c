// Stand-in for de.dordefen.android.VoucherActivity (the voucher campaign SDK's screen): shows the
// campaign title from ValueConstants and the extras it was started with, one "key: value" a line.
package de.dordefen.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import de.dordefen.android.utils.ValueConstants;

import java.util.TreeSet;

public class VoucherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(ValueConstants.CAMPAIGN_TITLE_VALUE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(text.length() > 0 ? "\n" : "").append(key).append(": ").append(extras.get(key));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
