/*
 * Runs the push services through Robolectric controllers without a device. The token test goes
 * from the listener service to the started registration service and calls its onHandleIntent first
 * on a worker thread, then on the main thread. The message test sends three messages to the
 * notification service and feeds each notification's tap intent to the running MainActivity,
 * checking the page stack it leaves.
 */
package de.alrelix.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import de.alrelix.AppTestRunner;
import de.alrelix.Launch;
import de.alrelix.Wait;
import de.alrelix.ui.main.MainActivity;
import de.alrelix.ui.web.Pages;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class GcmServicesTest {

  @Test
  public void tokenRefreshStoresTheInstanceIdTokenAndAFailureClearsIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Robolectric records the started service instead of running it, so the intent is read back
    // and handled by hand.
    Robolectric.buildService(GcmInstanceIDListenerService.class).create().startCommand(0, 1);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
    GcmRegistrationIntentService service =
        Robolectric.buildIntentService(GcmRegistrationIntentService.class, started).create().get();
    // An IntentService handles its intents on a worker thread.
    ExecutorService worker = Executors.newSingleThreadExecutor();
    worker.submit(() -> service.onHandleIntent(started)).get();
    // Asking on the same worker thread gives the token to compare with what the service stored.
    String expected = worker.submit(() -> InstanceID.getInstance(app)
        .getToken(GcmSettings.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null)).get();
    worker.shutdown();
    assertEquals(expected, GcmSettings.getRegisteredGcmToken(app));
    // On the main thread InstanceID fails (MAIN_THREAD).
    service.onHandleIntent(started);
    // The failing call clears the stored token rather than keeping the earlier one.
    assertNull(GcmSettings.getRegisteredGcmToken(app));
  }

  @Test
  public void messageNotificationOpensItsPageWithItsRole() {
    ActivityController<MainActivity> controller = Launch.main();
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);

    // A message without a body posts no notification.
    receive("/Service/Contact", "push", null);
    assertEquals(0, shadowOf(notifications).size());

    receive("/Service/Contact", "push", "Body");
    Intent tap = tapIntent(notifications);
    assertEquals(GcmSettings.ACTION_GCM_NOTIFICATION, tap.getAction());
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    // The relative url extra comes back resolved to a full URI in the tap intent's data.
    assertEquals(Uri.parse("https://en.shop.example/Service/Contact"), tap.getData());
    controller.newIntent(tap);
    // push adds the page over the start page, so the stack reaches two with the new page second.
    Wait.until(() -> Pages.stack().size() == 2);
    assertEquals(tap.getData().toString(), Pages.stack().get(1));

    receive("/User", "reset", "Body");
    Intent resetTap = tapIntent(notifications);
    controller.newIntent(resetTap);
    // reset replaces the whole stack with the one page.
    Wait.until(() -> Pages.stack().size() == 1);
    assertEquals(List.of("https://en.shop.example/User"), Pages.stack());
  }

  private static void receive(String url, String navigation, String body) {
    Intent message = new Intent().putExtra("from", "sender").putExtra("url", url)
        .putExtra("navigation", navigation).putExtra("title", "Title");
    // When no body is given the extra is left out, not set to null.
    if (body != null) {
      message.putExtra("body", body);
    }
    Robolectric.buildService(GcmNotificationListenerService.class, message).create().startCommand(0, 1);
  }

  private static Intent tapIntent(NotificationManager notifications) {
    List<Notification> all = shadowOf(notifications).getAllNotifications();
    // The last notification in the list is the newest; its content intent's saved Intent is what a
    // tap would send.
    return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
  }
}
