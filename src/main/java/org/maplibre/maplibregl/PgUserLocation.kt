/*
 * A location fix holding a position, a required timestamp and optional altitude, bearing, speed
 * and accuracy values, which converts to and from a seven-element positional list. toList writes
 * fields at indices 0 to 6 and fromList reads them back by those same indices, so both must change
 * together. Equality and hashing run field by field through the deep helpers in
 * MessagesPigeonUtils.
 */
package org.maplibre.maplibregl

data class PgUserLocation (
  val position: PgLatLng,
  val altitude: Double? = null,
  val bearing: Double? = null,
  val speed: Double? = null,
  val horizontalAccuracy: Double? = null,
  val verticalAccuracy: Double? = null,
  val timestamp: Long
)
{
  /**
   * Nullable fields stay in their slots as null, so the list always has seven elements.
   */
  fun toList(): List<Any?> {
    return listOf(
      position,
      altitude,
      bearing,
      speed,
      horizontalAccuracy,
      verticalAccuracy,
      timestamp
    )
  }
  // Field-by-field comparison through the pigeon deep-equality helper
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val location = other as PgUserLocation
    return MessagesPigeonUtils.deepEquals(this.position, location.position) &&
      MessagesPigeonUtils.deepEquals(this.altitude, location.altitude) &&
      MessagesPigeonUtils.deepEquals(this.bearing, location.bearing) &&
      MessagesPigeonUtils.deepEquals(this.speed, location.speed) &&
      MessagesPigeonUtils.deepEquals(this.horizontalAccuracy, location.horizontalAccuracy) &&
      MessagesPigeonUtils.deepEquals(this.verticalAccuracy, location.verticalAccuracy) &&
      MessagesPigeonUtils.deepEquals(this.timestamp, location.timestamp)
  }

  override fun hashCode(): Int {
    // Fields are mixed in the same order equals compares them, so fields that deepEquals treats as
    // equal also give equal deep hashes.
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.position)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.altitude)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bearing)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.speed)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.horizontalAccuracy)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.verticalAccuracy)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.timestamp)
    return result
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgUserLocation {
      // A list shorter than seven elements, or a null or wrongly typed value at index 0 or 6,
      // makes this throw rather than return.
      val position = pigeonVar_list[0] as PgLatLng
      // The nullable casts accept null, so missing optional values come back as null.
      val altitude = pigeonVar_list[1] as Double?
      val bearing = pigeonVar_list[2] as Double?
      val speed = pigeonVar_list[3] as Double?
      val horizontalAccuracy = pigeonVar_list[4] as Double?
      val verticalAccuracy = pigeonVar_list[5] as Double?
      val timestamp = pigeonVar_list[6] as Long
      return PgUserLocation(position, altitude, bearing, speed, horizontalAccuracy, verticalAccuracy, timestamp)
    }
  }
}
