/*
 * Decides whether the background message handler may start by combining the stored plugin callback
 * handle with a manifest meta-data flag, which is read once and cached under a lock until
 * resetForTests clears it. Each entry point that takes a context swaps it for the application
 * context first. Handles can be cleared inline or on a single-thread executor. awaitClearForTests
 * queues a latch behind any pending clears so a test can wait for them to finish.
 */
package io.flutter.plugins.firebase.messaging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Owns mutable background-handler startup state for an application. */
final class FlutterFirebaseMessagingBackgroundGate {
  static final String METADATA_KEY =
      "firebase_messaging_background_handler_enabled";

  private static final String TAG = "FLTFireBGExecutor";
  private static final Object manifestLock = new Object();
  private static final Executor clearExecutor = Executors.newSingleThreadExecutor();

  /**
   * Cached manifest flag, meaningful only once manifestRead is true; null when the key is missing
   * or the manifest could not be read.
   */
  private static Boolean manifestEnabled;
  private static boolean manifestRead = false;

  private FlutterFirebaseMessagingBackgroundGate() {}

  static BackgroundHandlerStartDecision.Action decide(Context context) {
    Context appContext = applicationContext(context);
    return BackgroundHandlerStartDecision.decide(
        FlutterFirebaseMessagingBackgroundExecutor.readPluginCallbackHandle(appContext),
        manifestEnabled(appContext));
  }

  static boolean handlerDisabled(Context context) {
    // Only an explicit false counts as disabled; a missing or unreadable flag (null) does not.
    return Boolean.FALSE.equals(manifestEnabled(applicationContext(context)));
  }

  static void clearHandles(Context context) {
    FlutterFirebaseMessagingBackgroundExecutor.clearCallbackHandles(applicationContext(context));
  }

  static void clearHandlesAsync(Context context) {
    final Context appContext = applicationContext(context);
    // The single-thread executor runs clears in submission order, off the caller's thread.
    clearExecutor.execute(() -> clearHandles(appContext));
  }

  static void awaitClearForTests() throws InterruptedException {
    final CountDownLatch latch = new CountDownLatch(1);
    // The executor has one thread, so this latch counts down only after every clear queued before
    // it has run.
    clearExecutor.execute(latch::countDown);
    if (!latch.await(5, TimeUnit.SECONDS)) {
      throw new AssertionError("callback handle clear did not finish");
    }
  }

  static void resetForTests() {
    synchronized (manifestLock) {
      manifestRead = false;
      manifestEnabled = null;
    }
  }

  private static Boolean manifestEnabled(Context context) {
    synchronized (manifestLock) {
      if (manifestRead) {
        return manifestEnabled;
      }
    }

    // A null context returns null without caching anything, so a later call that has a context
    // still reads the manifest.
    if (context == null) {
      return null;
    }

    // The manifest is read outside the lock. Two threads may both load it, but the first to store
    // wins and both return that stored value.
    final Boolean loaded = loadManifestEnabled(context);
    synchronized (manifestLock) {
      if (!manifestRead) {
        manifestEnabled = loaded;
        manifestRead = true;
      }
      return manifestEnabled;
    }
  }

  private static Boolean loadManifestEnabled(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (info.metaData == null || !info.metaData.containsKey(METADATA_KEY)) {
        return null;
      }
      return BackgroundHandlerStartDecision.manifestValue(info.metaData.get(METADATA_KEY));
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(TAG, "Could not read " + METADATA_KEY + " from the manifest.", e);
      return null;
    }
  }

  private static Context applicationContext(Context context) {
    if (context == null) {
      return null;
    }

    final Context applicationContext = context.getApplicationContext();
    // Falls back to the given context when it has no application context.
    return applicationContext != null ? applicationContext : context;
  }
}
