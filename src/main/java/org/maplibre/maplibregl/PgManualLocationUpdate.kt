/*
 * Carries one manually supplied location fix and converts it to and from a flat positional list.
 * The fix has a required position and timestamp plus optional horizontal and vertical accuracy,
 * altitude, bearing and speed. fromList and toList share one fixed slot order, position at 0
 * through speed at 6, so a list written by toList rebuilds an equal object through fromList.
 * equals and hashCode compare the same seven fields in the same order through MessagesPigeonUtils,
 * which keeps the two consistent.
 */
package org.maplibre.maplibregl

data class PgManualLocationUpdate (
  val position: PgLatLng,
  val timestamp: Long,
  val horizontalAccuracy: Double? = null,
  val verticalAccuracy: Double? = null,
  val altitude: Double? = null,
  val bearing: Double? = null,
  val speed: Double? = null

)
{
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): PgManualLocationUpdate {
      // Slot 0 must be a non-null PgLatLng and slot 1 a non-null Long, or the cast throws; a list
      // shorter than seven entries throws on indexing.
      val position = pigeonVar_list[0] as PgLatLng
      val timestamp = pigeonVar_list[1] as Long
      // The optional slots accept null, which leaves that field unset.
      val horizontalAccuracy = pigeonVar_list[2] as Double?
      val verticalAccuracy = pigeonVar_list[3] as Double?
      val altitude = pigeonVar_list[4] as Double?
      val bearing = pigeonVar_list[5] as Double?
      val speed = pigeonVar_list[6] as Double?
      return PgManualLocationUpdate(position, timestamp, horizontalAccuracy, verticalAccuracy, altitude, bearing, speed)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      position,
      timestamp,
      horizontalAccuracy,
      verticalAccuracy,
      altitude,
      bearing,
      speed,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as PgManualLocationUpdate
    return MessagesPigeonUtils.deepEquals(this.position, that.position) &&
        MessagesPigeonUtils.deepEquals(this.timestamp, that.timestamp) &&
        MessagesPigeonUtils.deepEquals(this.horizontalAccuracy, that.horizontalAccuracy) &&
        MessagesPigeonUtils.deepEquals(this.verticalAccuracy, that.verticalAccuracy) &&
        MessagesPigeonUtils.deepEquals(this.altitude, that.altitude) &&
        MessagesPigeonUtils.deepEquals(this.bearing, that.bearing) &&
        MessagesPigeonUtils.deepEquals(this.speed, that.speed)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.position)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.timestamp)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.horizontalAccuracy)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.verticalAccuracy)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.altitude)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bearing)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.speed)
    return result
  }
}
