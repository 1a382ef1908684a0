/*
 * Carries a camera position as a four-slot list. toList and fromList must agree on the order
 * bearing, target, tilt, zoom. Equality and hashing compare by content through
 * MessagesPigeonUtils.
 */
package org.maplibre.maplibregl

data class PgCameraPosition (
  val bearing: Double,
  val target: PgLatLng,
  val tilt: Double,
  val zoom: Double

)
{
  fun toList(): List<Any?> {
    return listOf(
      bearing,
      target,
      tilt,
      zoom,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val position = other as PgCameraPosition
    // Boxed Doubles fall through to Double.equals. So two bearings of NaN compare equal, while 0.0
    // and -0.0 compare unequal.
    return MessagesPigeonUtils.deepEquals(this.bearing, position.bearing) &&
      MessagesPigeonUtils.deepEquals(this.target, position.target) &&
      MessagesPigeonUtils.deepEquals(this.tilt, position.tilt) &&
      MessagesPigeonUtils.deepEquals(this.zoom, position.zoom)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bearing)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.target)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.tilt)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.zoom)
    return result
  }

  companion object {
    /**
     * Reads only slots 0 to 3. A shorter list throws, a null or wrongly typed slot fails its cast,
     * and slot 1 must already be a PgLatLng object.
     */
    fun fromList(pigeonVar_list: List<Any?>): PgCameraPosition {
      val bearing = pigeonVar_list[0] as Double
      val target = pigeonVar_list[1] as PgLatLng
      val tilt = pigeonVar_list[2] as Double
      val zoom = pigeonVar_list[3] as Double
      return PgCameraPosition(bearing, target, tilt, zoom)
    }
  }
}
