/*
 * Wraps an optional bounds in a one-slot list, so a null bounds still travels as a value. fromList
 * accepts null in slot 0.
 */
package org.maplibre.maplibregl

/** A null [bounds] lifts the limit on the camera target. */
data class PgCameraTargetBounds (
  val bounds: PgLatLngBounds? = null

)
{
  fun toList(): List<Any?> {
    return listOf(
      bounds,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    return MessagesPigeonUtils.deepEquals(this.bounds, (other as PgCameraTargetBounds).bounds)
  }

  /**
   * With null bounds, deepHash gives 0, so every such instance hashes to 31 times the class hash.
   */
  override fun hashCode(): Int = 31 * javaClass.hashCode() + MessagesPigeonUtils.deepHash(this.bounds)

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgCameraTargetBounds {
      val bounds = pigeonVar_list[0] as PgLatLngBounds?
      return PgCameraTargetBounds(bounds)
    }
  }
}
