/*
 * Forwards incoming remote messages to listeners on the main thread: first to an optional
 * every-message listener, then to each registered listener. While no listener is registered,
 * messages queue with their arrival time. The next listener added drains the queue, receiving the
 * messages still within their lifetime while the rest are dropped. The list, queue and log flag
 * are not synchronized; dispatch posts to the main executor before it touches them.
 */
package io.flutter.plugins.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class FlutterFirebaseRemoteMessageDispatcher {

  interface Listener {
    void onRemoteMessage(RemoteMessage message);
  }

  interface Clock {
    long elapsedRealtime();
  }

  private static final String TAG = "FLTFireMsgDispatcher";

  // Messages that arrive while no listener is registered are held until one is added,
  // up to this many and for at most this long.
  static final int MAX_PENDING_MESSAGES = 50;
  static final long PENDING_MESSAGE_LIFETIME_MS = 60_000L;

  private static FlutterFirebaseRemoteMessageDispatcher instance;

  /**
   * Creates the shared dispatcher lazily. It posts to the main looper, and its every-message
   * listener feeds the live-data singleton. The method is synchronized so that concurrent first
   * calls create a single instance.
   */
  static synchronized FlutterFirebaseRemoteMessageDispatcher getInstance() {
    if (instance == null) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      instance = new FlutterFirebaseRemoteMessageDispatcher(
          mainHandler::post,
          SystemClock::elapsedRealtime,
          message ->
              FlutterFirebaseRemoteMessageLiveData.getInstance().notifyObservers(message));
    }
    return instance;
  }

  private final Executor mainThread;
  private final Clock clock;
  private final Listener everyMessageListener;
  private final List<Listener> listeners = new ArrayList<>();
  private final ArrayDeque<PendingMessage> pendingMessages = new ArrayDeque<>();
  /**
   * Keeps the drop warning to one per period between addListener calls, which reset it.
   */
  private boolean loggedDroppedMessages = false;

  FlutterFirebaseRemoteMessageDispatcher(
      Executor mainThread,
      Clock clock,
      Listener everyMessageListener) {
    this.mainThread = mainThread;
    this.clock = clock;
    this.everyMessageListener = everyMessageListener;
  }

  void dispatch(RemoteMessage message) {
    mainThread.execute(() -> deliver(message));
  }

  void addListener(Listener listener) {
    listeners.add(listener);
    loggedDroppedMessages = false;

    final long now = clock.elapsedRealtime();
    // The whole queue drains into the new listener only, and later listeners see only new
    // messages. Example: a message queued at 10_000 ms is delivered if the listener arrives at
    // 70_000 (60_000 elapsed) but dropped at 70_001.
    while (!pendingMessages.isEmpty()) {
      PendingMessage pendingMessage = pendingMessages.poll();
      if (now - pendingMessage.receivedAt <= PENDING_MESSAGE_LIFETIME_MS) {
        listener.onRemoteMessage(pendingMessage.message);
      } else {
        logDroppedMessage(
            pendingMessage.message,
            "no engine listened to onMessage in time");
      }
    }
  }

  void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  private void deliver(RemoteMessage message) {
    if (everyMessageListener != null) {
      everyMessageListener.onRemoteMessage(message);
    }

    if (listeners.isEmpty()) {
      pendingMessages.add(new PendingMessage(message, clock.elapsedRealtime()));
      // When the 51st message is queued, the oldest is dropped, leaving 50.
      if (pendingMessages.size() > MAX_PENDING_MESSAGES) {
        logDroppedMessage(
            pendingMessages.poll().message,
            "too many waiting for onMessage");
      }
      return;
    }

    // Iterates over a copy so a listener can add or remove listeners during its callback without
    // breaking the loop.
    for (Listener listener : new ArrayList<>(listeners)) {
      listener.onRemoteMessage(message);
    }
  }

  private void logDroppedMessage(RemoteMessage message, String reason) {
    if (!loggedDroppedMessages) {
      loggedDroppedMessages = true;
      Log.w(TAG, "Dropped foreground message " + message.getMessageId() + ": " + reason + ".");
    }
  }

  private static final class PendingMessage {
    final RemoteMessage message;
    final long receivedAt;

    PendingMessage(RemoteMessage message, long receivedAt) {
      this.message = message;
      this.receivedAt = receivedAt;
    }
  }
}
