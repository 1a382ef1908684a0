/*
 * Describes one drag step on a map feature: an optional untyped id, the screen point, the origin,
 * current and delta coordinates, and an event type string. toList and fromList share positions 0
 * to 5, and equals and hashCode walk the same six fields through MessagesPigeonUtils.
 */
package org.maplibre.maplibregl

data class PgFeatureDrag(
  val id: Any? = null,
  val point: PgScreenPoint,
  val origin: PgLatLng,
  val current: PgLatLng,
  val delta: PgLatLng,
  val eventType: String
) {
  fun toList(): List<Any?> {
    return listOf(
      id,
      point,
      origin,
      current,
      delta,
      eventType,
    )
  }

  override fun equals(other: Any?): Boolean {
    // Only an object of exactly this class can be equal, and its fields are then compared in
    // declaration order.
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val drag = other as PgFeatureDrag
    return MessagesPigeonUtils.deepEquals(this.id, drag.id) &&
      MessagesPigeonUtils.deepEquals(this.point, drag.point) &&
      MessagesPigeonUtils.deepEquals(this.origin, drag.origin) &&
      MessagesPigeonUtils.deepEquals(this.current, drag.current) &&
      MessagesPigeonUtils.deepEquals(this.delta, drag.delta) &&
      MessagesPigeonUtils.deepEquals(this.eventType, drag.eventType)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.id)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.point)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.origin)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.current)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.delta)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.eventType)
    return result
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgFeatureDrag {
      // The id is read without a cast, so any value is accepted, including null.
      val id = pigeonVar_list[0]
      // The remaining elements are cast to non-null types, so a null or differently typed element
      // at indices 1 to 5 makes fromList throw.
      val point = pigeonVar_list[1] as PgScreenPoint
      val origin = pigeonVar_list[2] as PgLatLng
      val current = pigeonVar_list[3] as PgLatLng
      val delta = pigeonVar_list[4] as PgLatLng
      val eventType = pigeonVar_list[5] as String
      return PgFeatureDrag(id, point, origin, current, delta, eventType)
    }
  }
}
