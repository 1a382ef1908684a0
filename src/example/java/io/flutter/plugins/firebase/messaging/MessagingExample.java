/*
 * Drives the messaging plug-in under Robolectric, acting as both its Flutter engine and Android.
 * Each message is a RECEIVE broadcast carrying a message id; it runs on the main looper, and then
 * the plug-in's log lines are printed and cleared. The sequence goes: foreground before attach,
 * attach and handler registration, a foreground delivery and a broadcast without extras, detach,
 * then background deliveries under each state of the manifest flag. Process importance and
 * manifest metadata are set through shadows, and the gate is reset after each flag change.
 */
package io.flutter.plugins.firebase.messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Plays the engine: attaches the plug-in, and Android's part: broadcasts the messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagingExample {
  private final Context context = RuntimeEnvironment.getApplication();
  private final FlutterFirebaseMessagingPlugin plugin = new FlutterFirebaseMessagingPlugin();

  @Test
  public void run() throws Exception {
    // Registered before the first delivery, so whatever the live data publishes from then on is
    // printed with its message id.
    FlutterFirebaseRemoteMessageLiveData.getInstance()
        .addObserver(m -> System.out.println("  observer got " + m.getMessageId()));

    System.out.println("Foreground, before any engine is attached:");
    deliver("fg-1");
    System.out.println("An engine starts and attaches the plug-in:");
    plugin.onAttachedToEngine(context, m -> System.out.println("  Dart side got " + m.getMessageId()));
    // The Dart side registers its background handler.
    plugin.registerBackgroundHandler(11, 22);
    System.out.println("Foreground:");
    deliver("fg-2");
    System.out.println("Broadcast without extras:");
    broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
    System.out.println("The engine ends and detaches the plug-in:");
    plugin.onDetachedFromEngine();
    deliver("fg-3");

    // Set once here, so every later delivery runs with this process reported as cached.
    setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
    System.out.println("Background, manifest flag absent:");
    setManifestFlag(null);
    deliver("bg-1");
    System.out.println("Background, manifest flag true:");
    setManifestFlag(true);
    deliver("bg-2");
    System.out.println("Background, manifest flag false:");
    setManifestFlag(false);
    deliver("bg-3");
    FlutterFirebaseMessagingBackgroundGate.awaitClearForTests();
    System.out.println("  stored handle now "
        + FlutterFirebaseMessagingBackgroundExecutor.readPluginCallbackHandle(context));
    System.out.println("Background, manifest flag absent, no handle:");
    setManifestFlag(null);
    deliver("bg-4");
  }

  private void deliver(String id) {
    broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra(RemoteMessage.EXTRA_MESSAGE_ID, id));
  }

  /** As Android does: the manifest's receiver gets it on the main thread. */
  private void broadcast(Intent intent) {
    // sendBroadcast only queues the delivery. Idling the main looper runs the receiver before its
    // logs are read.
    context.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
    printLogs();
  }

  private static void printLogs() {
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.tag.startsWith("FLTFire") || item.tag.equals("BackgroundHandlerEngine")) {
        System.out.println("  log " + item.tag + ": " + item.msg);
      }
    }
    // Cleared so each delivery prints only its own log lines.
    ShadowLog.clear();
  }

  private void setImportance(int importance) {
    RunningAppProcessInfo info = new RunningAppProcessInfo();
    // Uses this process's pid so the entry describes this process. setProcesses replaces the whole
    // list with this single entry.
    info.pid = Process.myPid();
    info.importance = importance;
    shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
  }

  private void setManifestFlag(Boolean enabled) {
    Bundle metaData = new Bundle();
    // A null flag leaves the key out of the bundle altogether, so absent, true and false are three
    // distinct cases.
    if (enabled != null) {
      metaData.putBoolean(FlutterFirebaseMessagingBackgroundGate.METADATA_KEY, enabled);
    }
    // Replaces the whole metaData bundle, so nothing set by an earlier call survives.
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
        .applicationInfo.metaData = metaData;
    // The flag is read once per process; a changed manifest means a new process.
    FlutterFirebaseMessagingBackgroundGate.resetForTests();
  }
}
