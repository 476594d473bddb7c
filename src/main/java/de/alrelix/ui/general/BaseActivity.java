/*
 * Base activity that shows an up arrow in the support action bar and maps it to back navigation.
 * It reports uncaught exceptions along with a Uri that subclasses supply through getCurrentUri.
 * showCustomViewInActionBar swaps in a custom action bar layout and copies the activity title into
 * it.
 */
package de.alrelix.ui.general;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.alrelix.R;
import de.alrelix.ui.main.MyApplication;

public class BaseActivity extends ActionBarActivity {
  
  /** Uri reported together with uncaught exceptions. */
  public Uri getCurrentUri() {
    // Subclasses override this; the base version returns null, so no Uri is reported.
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Report uncaught exceptions together with the current uri.
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread thread, Throwable ex) {
        MyApplication.trackThrowable(thread, ex, true, getCurrentUri());
      }
    });
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  public View showCustomViewInActionBar(int layoutResId) {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(layoutResId);

    // Layouts without an article_grid_title view, or where that view is not a TextView, keep their
    // own text.
    View view = actionBar.getCustomView().findViewById(R.id.article_grid_title);
    if (view instanceof TextView) {
      ((TextView)view).setText(getTitle());
    }

    return actionBar.getCustomView();
  }
}
