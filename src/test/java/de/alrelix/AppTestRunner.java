/*
 * Hooks into Robolectric at two points: createClassLoaderConfig narrows what the instrumented
 * sandbox loads, and getTestLifecycleClass puts Lifecycle around every test method. Lifecycle
 * resets static app state before the default setup. After the test it waits for queued background
 * work and its main-thread results, then runs the default teardown.
 */
package de.alrelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import de.alrelix.api.ApiClient;
import de.alrelix.api.SessionHandler;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.main.MyApplication;
import de.alrelix.ui.preferences.Settings;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

/**
 * Keeps httpclient's org.apache.http classes (Volley's legacy stack) out of the sandbox, where
 * android-all's older copies would shadow them, and the shop stand-in, so that one shop serves
 * every sandbox (test classes with another configuration, e.g. native graphics, get their own).
 * Before each test it drops the app's process-wide singletons, which a real process would not
 * carry from one start to the next, so that they bind to this test's application and its
 * CookieManager.
 */
public class AppTestRunner extends RobolectricTestRunner {

  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    // Starts from Robolectric's own configuration for this method and only adds the two package
    // exclusions, so its other rules stay in force.
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http.")
        .doNotAcquirePackage("de.alrelix.shop.")
        .build();
  }

  @Override
  protected Class<? extends TestLifecycle> getTestLifecycleClass() {
    return Lifecycle.class;
  }

  public static class Lifecycle extends DefaultTestLifecycle {
    @Override
    public void beforeTest(Method method) {
      // The fields are found by name through reflection, so renaming one in its class breaks every
      // test on this runner.
      ReflectionHelpers.setStaticField(Settings.class, "instance", null);
      ReflectionHelpers.setStaticField(SessionHandler.class, "instance", null);
      ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
      ReflectionHelpers.setStaticField(BaseDialogFragment.class, "dialogCounter", 0);
      MyApplication.dumpTracker();
      // The default CookieHandler is JVM-wide static state; it is cleared with the rest before
      // super.beforeTest runs.
      CookieHandler.setDefault(null);
      super.beforeTest(method);
    }

    @Override
    public void afterTest(Method method) {
      // The checksum check runs as an AsyncTask: it delivers to this test's application, not to
      // the next one's.
      FutureTask<Void> drained = new FutureTask<>(() -> null);
      // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this empty task completes
      // only after every AsyncTask queued before it.
      AsyncTask.SERIAL_EXECUTOR.execute(drained);
      try {
        // Twenty seconds bound the wait; a timeout, interruption or failure is rethrown as
        // AssertionError.
        drained.get(20, TimeUnit.SECONDS);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      // Idling then delivers what those tasks posted to the main thread, such as onPostExecute,
      // before teardown.
      shadowOf(Looper.getMainLooper()).idle();
      super.afterTest(method);
    }
  }
}
