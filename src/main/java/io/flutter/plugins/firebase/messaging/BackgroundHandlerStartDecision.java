package io.flutter.plugins.firebase.messaging;

/** Whether the background handler may start, from the stored handle and the manifest flag. */
final class BackgroundHandlerStartDecision {

  enum Action {
    START,
    /** The manifest turns the handler off: the stored handles are cleared. */
    HANDLER_DISABLED,
    NO_HANDLE
  }

  private BackgroundHandlerStartDecision() {}

  /** handle is 0 when none is stored; manifestEnabled is null when the flag is absent. */
  static Action decide(long handle, Boolean manifestEnabled) {
    if (Boolean.FALSE.equals(manifestEnabled)) {
      return Action.HANDLER_DISABLED;
    }
    return handle != 0 ? Action.START : Action.NO_HANDLE;
  }

  /** A Boolean, or the text "true" or "false"; anything else is null. */
  static Boolean manifestValue(Object raw) {
    if (raw instanceof Boolean) {
      return (Boolean) raw;
    }
    if ("true".equals(raw) || "false".equals(raw)) {
      return Boolean.valueOf((String) raw);
    }
    return null;
  }
}
