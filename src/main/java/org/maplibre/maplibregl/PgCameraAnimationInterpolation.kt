package org.maplibre.maplibregl

/** The pace of an eased camera move. */
enum class PgCameraAnimationInterpolation(val raw: Int) {
  LINEAR(0),
  EASE(1);

  companion object {
    fun ofRaw(raw: Int): PgCameraAnimationInterpolation? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
