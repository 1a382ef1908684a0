/*
 * Drives the messaging plugin through real broadcasts under Robolectric. Each message is sent as a
 * RECEIVE intent, and the main looper is idled so that the receiver runs before any assertion.
 * Foreground delivery is checked against engine attach and detach. Background delivery is checked
 * against the handles registered through the plugin and against the manifest flag that
 * FlutterFirebaseMessagingBackgroundGate reads. Where no listener exists, log lines under fixed
 * tags are the observable result.
 */
package io.flutter.plugins.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagingReceiverTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final FlutterFirebaseMessagingPlugin plugin = new FlutterFirebaseMessagingPlugin();
  private final List<String> received = new ArrayList<>();

  @Before
  public void setUp() {
    FlutterFirebaseMessagingBackgroundGate.resetForTests();
    // The dispatcher outlives a test: an engine that comes and goes takes what earlier ones left.
    plugin.onAttachedToEngine(context, m -> {});
    plugin.onDetachedFromEngine();
  }

  @Test
  public void foregroundBroadcastReachesAttachedEngineOnlyWhileAttached() {
    // m0 is sent before any listener exists, yet it appears first. So a broadcast with no attached
    // engine is held and handed over on the next attach. m2 is sent after detach and never reaches
    // this listener.
    broadcast("m0");
    plugin.onAttachedToEngine(context, m -> received.add(m.getMessageId()));
    broadcast("m1");
    plugin.onDetachedFromEngine();
    broadcast("m2");
    assertEquals(List.of("m0", "m1"), received);
  }

  @Test
  public void backgroundBroadcastRunsHandlerRegisteredThroughPlugin() {
    // Marking the process as cached sends the message to the background handler instead of the
    // attached listener, which stays empty.
    toBackground();
    plugin.onAttachedToEngine(context, m -> received.add(m.getMessageId()));
    // Both numbers show up in the expected log text, so the handles passed here are the ones the
    // background engine runs with.
    plugin.registerBackgroundHandler(11, 22);
    broadcast("m2");
    plugin.onDetachedFromEngine();
    assertEquals("Handler 11/22 runs for m2",
        ShadowLog.getLogsForTag("BackgroundHandlerEngine").get(0).msg);
    assertTrue(received.isEmpty());
  }

  @Test
  public void disabledHandlerClearsHandles() throws Exception {
    toBackground();
    Bundle metaData = new Bundle();
    // Setting the gate's manifest key to false turns the background handler off. After m3, the
    // stored plugin callback handle reads 0 and no handler log appears.
    metaData.putBoolean(FlutterFirebaseMessagingBackgroundGate.METADATA_KEY, false);
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
        .applicationInfo.metaData = metaData;
    plugin.onAttachedToEngine(context, m -> {});
    plugin.registerBackgroundHandler(11, 22);
    plugin.onDetachedFromEngine();
    broadcast("m3");
    // The clear is awaited before the stored handle is read, because an earlier read could still
    // see the registered value.
    FlutterFirebaseMessagingBackgroundGate.awaitClearForTests();
    assertEquals(0, FlutterFirebaseMessagingBackgroundExecutor.readPluginCallbackHandle(context));
    assertTrue(ShadowLog.getLogsForTag("BackgroundHandlerEngine").isEmpty());
  }

  @Test
  public void messageWithoutHandleIsDroppedWithLog() {
    // In the background with no registered handle, the message is dropped, and the receiver's log
    // line names its id.
    toBackground();
    broadcast("m4");
    assertTrue(ShadowLog.getLogsForTag("FLTFireMsgReceiver").get(0).msg.contains("m4"));
  }

  /** As Android delivers it: to the manifest's receiver, on the main thread. */
  private void broadcast(String id) {
    context.sendBroadcast(message(id));
    // Idling the main looper runs the receiver before broadcast returns, so callers can assert
    // right after it.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void toBackground() {
    RunningAppProcessInfo info = new RunningAppProcessInfo();
    info.pid = Process.myPid();
    // IMPORTANCE_CACHED on this process's own pid is what puts the app in the background for the
    // receiver.
    info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
  }

  /**
   * MessagingRulesTest shares this method and builds RemoteMessage objects from these extras.
   */
  static Intent message(String id) {
    return new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra(RemoteMessage.EXTRA_MESSAGE_ID, id);
  }
}
