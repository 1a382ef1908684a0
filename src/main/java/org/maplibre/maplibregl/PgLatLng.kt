/*
 * Holds one latitude/longitude pair and converts it to and from a two-element list with latitude
 * at index 0 and longitude at index 1. fromList relies on that same order from toList.
 */
package org.maplibre.maplibregl

data class PgLatLng (
  val latitude: Double,
  val longitude: Double

)
{
  fun toList(): List<Any?> {
    return listOf(
      latitude,
      longitude,
    )
  }

  /**
   * The class must match exactly, so a subclass instance never compares equal. Each coordinate is
   * then compared through MessagesPigeonUtils.deepEquals.
   */
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val otherLatLng = other as PgLatLng
    return MessagesPigeonUtils.deepEquals(this.latitude, otherLatLng.latitude) &&
      MessagesPigeonUtils.deepEquals(this.longitude, otherLatLng.longitude)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.latitude)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.longitude)
    return result
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgLatLng {
      // A missing, null or non-Double slot makes these casts throw.
      val latitude = pigeonVar_list[0] as Double
      val longitude = pigeonVar_list[1] as Double
      return PgLatLng(latitude, longitude)
    }
  }
}
