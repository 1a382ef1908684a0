package org.maplibre.maplibregl

/** Whether the map keeps gliding after a pan gesture. */
enum class PgPanInertia(val raw: Int) {
  NORMAL(0),
  NONE(1);

  companion object {
    fun ofRaw(raw: Int): PgPanInertia? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
