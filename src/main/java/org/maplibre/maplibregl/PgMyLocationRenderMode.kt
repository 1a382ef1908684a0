/*
 * Maps three location render modes to fixed integers, and ofRaw returns null for unknown values.
 */
package org.maplibre.maplibregl

enum class PgMyLocationRenderMode(val raw: Int) {
  NORMAL(0),
  COMPASS(1),
  GPS(2)
  ;

  companion object {
    fun ofRaw(raw: Int): PgMyLocationRenderMode? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
