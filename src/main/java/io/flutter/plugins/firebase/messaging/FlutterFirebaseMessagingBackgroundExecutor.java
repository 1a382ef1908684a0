package io.flutter.plugins.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import io.flutter.embedding.engine.BackgroundHandlerEngine;

/**
 * Keeps the background handler's callback handles in the app's shared preferences and hands
 * background messages to the engine that runs that handler.
 */
final class FlutterFirebaseMessagingBackgroundExecutor {
  private static final String PREFERENCES = "io.flutter.plugins.firebase.messaging";
  private static final String PLUGIN_HANDLE_KEY = "plugin_callback_handle";
  private static final String USER_HANDLE_KEY = "user_callback_handle";

  private FlutterFirebaseMessagingBackgroundExecutor() {}

  /** Called when the app registers its background handler. */
  static void setCallbackHandles(Context context, long pluginHandle, long userHandle) {
    preferences(context).edit()
        .putLong(PLUGIN_HANDLE_KEY, pluginHandle)
        .putLong(USER_HANDLE_KEY, userHandle)
        .apply();
  }

  /** 0 when no handle is stored. */
  static long readPluginCallbackHandle(Context context) {
    return preferences(context).getLong(PLUGIN_HANDLE_KEY, 0);
  }

  static void clearCallbackHandles(Context context) {
    // This runs on the gate's clear thread, so it may write synchronously.
    preferences(context).edit().remove(PLUGIN_HANDLE_KEY).remove(USER_HANDLE_KEY).commit();
  }

  static void handleMessage(Context context, RemoteMessage message) {
    SharedPreferences preferences = preferences(context);
    BackgroundHandlerEngine.run(
        preferences.getLong(PLUGIN_HANDLE_KEY, 0), preferences.getLong(USER_HANDLE_KEY, 0), message);
  }

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }
}
