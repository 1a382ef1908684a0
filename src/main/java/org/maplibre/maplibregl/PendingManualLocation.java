package org.maplibre.maplibregl;

import java.util.function.Consumer;

/**
 * Holds the latest offered value until it can be delivered, either directly on offer
 * or later through {@link #flush}.
 */
final class PendingManualLocation<T> {

  private T pending;

  void offer(T candidate, boolean realFixReceived, Consumer<T> consumer) {
    if (realFixReceived) {
      // A real fix delivers at once and drops any held value, so a later flush cannot deliver an
      // older one.
      pending = null;
      consumer.accept(candidate);
      return;
    }
    pending = candidate;
  }

  void flush(Consumer<T> consumer) {
    if (pending != null) {
      T value = pending;
      pending = null;
      consumer.accept(value);
    }
  }
}
