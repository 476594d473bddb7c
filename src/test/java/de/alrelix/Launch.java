package de.alrelix;

import android.content.Intent;
import android.view.View;

import de.alrelix.shop.Shop;
import de.alrelix.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, against the shop stand-in. */
public final class Launch {

  private Launch() {}

  /** Starts the shop and MainActivity with the launcher intent; returns once the meta data has arrived. */
  public static ActivityController<MainActivity> main() {
    Shop.start();
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    View search = controller.get().findViewById(R.id.search);
    Wait.until(() -> search.getVisibility() == View.VISIBLE);
    return controller;
  }
}
