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
  private final FlutterFirebaseMessagingReceiver receiver = new FlutterFirebaseMessagingReceiver();

  @Before
  public void setUp() {
    FlutterFirebaseMessagingBackgroundGate.resetForTests();
  }

  @Test
  public void foregroundMessageGoesToDispatcher() {
    List<String> received = new ArrayList<>();
    FlutterFirebaseRemoteMessageDispatcher.Listener listener = m -> received.add(m.getMessageId());
    FlutterFirebaseRemoteMessageDispatcher.getInstance().addListener(listener);
    receiver.onReceive(context, message("m1"));
    shadowOf(Looper.getMainLooper()).idle();
    FlutterFirebaseRemoteMessageDispatcher.getInstance().removeListener(listener);
    assertEquals(List.of("m1"), received);
  }

  @Test
  public void backgroundMessageStartsStoredHandler() {
    toBackground();
    FlutterFirebaseMessagingBackgroundExecutor.setCallbackHandles(context, 11, 22);
    receiver.onReceive(context, message("m2"));
    assertEquals("Handler 11/22 runs for m2",
        ShadowLog.getLogsForTag("BackgroundHandlerEngine").get(0).msg);
  }

  @Test
  public void disabledHandlerClearsHandles() throws Exception {
    toBackground();
    Bundle metaData = new Bundle();
    metaData.putBoolean(FlutterFirebaseMessagingBackgroundGate.METADATA_KEY, false);
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
        .applicationInfo.metaData = metaData;
    FlutterFirebaseMessagingBackgroundExecutor.setCallbackHandles(context, 11, 22);
    receiver.onReceive(context, message("m3"));
    FlutterFirebaseMessagingBackgroundGate.awaitClearForTests();
    assertEquals(0, FlutterFirebaseMessagingBackgroundExecutor.readPluginCallbackHandle(context));
    assertTrue(ShadowLog.getLogsForTag("BackgroundHandlerEngine").isEmpty());
  }

  @Test
  public void messageWithoutHandleIsDroppedWithLog() {
    toBackground();
    receiver.onReceive(context, message("m4"));
    assertTrue(ShadowLog.getLogsForTag("FLTFireMsgReceiver").get(0).msg.contains("m4"));
  }

  private void toBackground() {
    RunningAppProcessInfo info = new RunningAppProcessInfo();
    info.pid = Process.myPid();
    info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of(info));
  }

  static Intent message(String id) {
    return new Intent("com.google.android.c2dm.intent.RECEIVE")
        .putExtra(RemoteMessage.EXTRA_MESSAGE_ID, id);
  }
}
