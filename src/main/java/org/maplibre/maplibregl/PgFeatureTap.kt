/*
 * Records a tap on a map feature with an optional id, the screen point, its coordinate and an
 * optional layer id, and converts it to and from a four-element list in that order.
 */
package org.maplibre.maplibregl

data class PgFeatureTap(
  val id: Any? = null,
  val point: PgScreenPoint,
  val latLng: PgLatLng,
  val layerId: String? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      id,
      point,
      latLng,
      layerId,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val tap = other as PgFeatureTap
    return MessagesPigeonUtils.deepEquals(this.id, tap.id) &&
      MessagesPigeonUtils.deepEquals(this.point, tap.point) &&
      MessagesPigeonUtils.deepEquals(this.latLng, tap.latLng) &&
      MessagesPigeonUtils.deepEquals(this.layerId, tap.layerId)
  }

  override fun hashCode(): Int {
    // Starts from the class hash and folds in each field's deepHash with a factor of 31.
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.id)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.point)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.latLng)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.layerId)
    return result
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgFeatureTap {
      // The id passes through without a cast and layerId may be null, but point and latLng must be
      // present with their exact types or the cast throws.
      val id = pigeonVar_list[0]
      val point = pigeonVar_list[1] as PgScreenPoint
      val latLng = pigeonVar_list[2] as PgLatLng
      val layerId = pigeonVar_list[3] as String?
      return PgFeatureTap(id, point, latLng, layerId)
    }
  }
}
