package org.maplibre.maplibregl

/** Where the device location comes from. */
enum class PgLocationSource(val raw: Int) {
  /** Location reported by the platform. */
  PLATFORM(0),
  /** Custom location set by the plugin client. */
  MANUAL(1);

  companion object {
    /**
     * Any raw value other than 0 or 1 gives null, not an exception.
     */
    fun ofRaw(raw: Int): PgLocationSource? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
