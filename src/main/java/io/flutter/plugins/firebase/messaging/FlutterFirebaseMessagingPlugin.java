package io.flutter.plugins.firebase.messaging;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * The plug-in's start: an engine attaches it when it starts and detaches it when it ends. While it
 * is attached, the messages the dispatcher delivers go to that engine's Dart side.
 */
public final class FlutterFirebaseMessagingPlugin {

  /** The engine's Dart side; the engine implements it. */
  public interface FlutterApi {
    void onMessage(RemoteMessage message);
  }

  private Context context;
  private FlutterFirebaseRemoteMessageDispatcher.Listener listener;

  /** The Dart side also gets the messages that waited for an engine. */
  public void onAttachedToEngine(Context context, FlutterApi flutterApi) {
    this.context = context;
    listener = flutterApi::onMessage;
    FlutterFirebaseRemoteMessageDispatcher.getInstance().addListener(listener);
  }

  public void onDetachedFromEngine() {
    FlutterFirebaseRemoteMessageDispatcher.getInstance().removeListener(listener);
    listener = null;
  }

  /** The Dart side registers its background handler by its two callback handles. */
  public void registerBackgroundHandler(long pluginHandle, long userHandle) {
    FlutterFirebaseMessagingBackgroundExecutor.setCallbackHandles(context, pluginHandle, userHandle);
  }
}
