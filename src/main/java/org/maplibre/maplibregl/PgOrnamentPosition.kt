package org.maplibre.maplibregl

/** The corner of the map an ornament (logo, compass, attribution) sits in. */
enum class PgOrnamentPosition(val raw: Int) {
  TOP_LEFT(0),
  TOP_RIGHT(1),
  BOTTOM_LEFT(2),
  BOTTOM_RIGHT(3);

  companion object {
    fun ofRaw(raw: Int): PgOrnamentPosition? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
