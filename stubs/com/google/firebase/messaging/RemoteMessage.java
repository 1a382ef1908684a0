// Stand-in for the push service's message class: it wraps the Bundle the host delivers and offers
// only the members this project calls.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
  /** The bundle key that holds the message id, a String. */
  public static final String EXTRA_MESSAGE_ID = "message_id";

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  /** The id under {@link #EXTRA_MESSAGE_ID}, or null if the bundle has none. */
  public String getMessageId() {
    return bundle.getString(EXTRA_MESSAGE_ID);
  }
}
