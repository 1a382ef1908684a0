// Stand-in for the engine's method channel: only the reply interface that the plug-in answers
// through. The engine that would carry the reply to the Dart side is not available here.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MethodChannel {
  private MethodChannel() {}

  /** One reply to one call: exactly one of these is called. */
  public interface Result {
    void success(@Nullable Object result);

    void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

    void notImplemented();
  }
}
