/*
 * Builds a message from each push broadcast's extras and routes it by whether this process is in
 * the foreground. Foreground messages go to the dispatcher's listeners. Background ones follow the
 * gate's decision: they reach the background executor, clear the stored handles, or are logged and
 * dropped.
 */
package io.flutter.plugins.firebase.messaging;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/** Receives the push service's message broadcast and hands each message on. */
public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {
  private static final String TAG = "FLTFireMsgReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getExtras() == null) {
      Log.d(TAG, "Broadcast has no extras to build a message from.");
      return;
    }
    RemoteMessage message = new RemoteMessage(intent.getExtras());

    // Foreground delivery skips the gate, so no stored callback handle is needed for it.
    if (isForeground()) {
      FlutterFirebaseRemoteMessageDispatcher.getInstance().dispatch(message);
      return;
    }

    switch (FlutterFirebaseMessagingBackgroundGate.decide(context)) {
      case START:
        FlutterFirebaseMessagingBackgroundExecutor.handleMessage(context, message);
        break;
      // With the handler turned off in the manifest, the message itself is not delivered.
      case HANDLER_DISABLED:
        FlutterFirebaseMessagingBackgroundGate.clearHandlesAsync(context);
        break;
      case NO_HANDLE:
        Log.w(TAG, "Dropped background message " + message.getMessageId()
            + ": no background handler registered.");
        break;
    }
  }

  private static boolean isForeground() {
    // The info is filled with this process's own state; a visible but not foreground process takes
    // the background path.
    ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
    ActivityManager.getMyMemoryState(info);
    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
  }
}
