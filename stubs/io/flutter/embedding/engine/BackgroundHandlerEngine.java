// Stand-in for the host engine that runs the app's background message handler. It only logs what
// it was given.
package io.flutter.embedding.engine;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public final class BackgroundHandlerEngine {
  private static final String TAG = "BackgroundHandlerEngine";

  private BackgroundHandlerEngine() {}

  public static void run(long pluginHandle, long userHandle, RemoteMessage message) {
    Log.i(TAG, "Handler " + pluginHandle + "/" + userHandle + " runs for " + message.getMessageId());
  }
}
