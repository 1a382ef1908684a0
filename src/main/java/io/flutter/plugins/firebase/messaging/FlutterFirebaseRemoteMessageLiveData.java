package io.flutter.plugins.firebase.messaging;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

/** Holds the latest message and passes each new one to its observers. Used on the main thread. */
final class FlutterFirebaseRemoteMessageLiveData {

  interface Observer {
    void onChanged(RemoteMessage message);
  }

  private static final FlutterFirebaseRemoteMessageLiveData instance =
      new FlutterFirebaseRemoteMessageLiveData();

  static FlutterFirebaseRemoteMessageLiveData getInstance() {
    return instance;
  }

  private final List<Observer> observers = new ArrayList<>();
  private RemoteMessage latest;

  private FlutterFirebaseRemoteMessageLiveData() {}

  /** A new observer gets the latest message at once, if there is one. */
  void addObserver(Observer observer) {
    observers.add(observer);
    if (latest != null) {
      observer.onChanged(latest);
    }
  }

  void notifyObservers(RemoteMessage message) {
    latest = message;
    for (Observer observer : new ArrayList<>(observers)) {
      observer.onChanged(message);
    }
  }
}
