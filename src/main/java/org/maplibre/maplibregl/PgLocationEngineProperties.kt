/*
 * Carries optional location-engine settings, each nullable and defaulting to null. It flattens
 * them into a six-element list in declaration order, and fromList reads them back by the same
 * indices. equals and hashCode both walk all six fields in that same order through
 * MessagesPigeonUtils, so the two stay consistent.
 */
package org.maplibre.maplibregl

data class PgLocationEngineProperties (
  val interval: Long? = null,
  val priority: PgLocationPriority? = null,
  val displacement: Long? = null,
  val enableHighAccuracy: Boolean? = null,
  val intervalMs: Long? = null,
  val pulseWindowMs: Long? = null

)
{
  /**
   * The list always has six entries, with nulls kept in place, so each setting's index stays fixed
   * for fromList.
   */
  fun toList(): List<Any?> {
    return listOf(
      interval,
      priority,
      displacement,
      enableHighAccuracy,
      intervalMs,
      pulseWindowMs,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val otherProperties = other as PgLocationEngineProperties
    return MessagesPigeonUtils.deepEquals(this.interval, otherProperties.interval) &&
      MessagesPigeonUtils.deepEquals(this.priority, otherProperties.priority) &&
      MessagesPigeonUtils.deepEquals(this.displacement, otherProperties.displacement) &&
      MessagesPigeonUtils.deepEquals(this.enableHighAccuracy, otherProperties.enableHighAccuracy) &&
      MessagesPigeonUtils.deepEquals(this.intervalMs, otherProperties.intervalMs) &&
      MessagesPigeonUtils.deepEquals(this.pulseWindowMs, otherProperties.pulseWindowMs)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.interval)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.priority)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.displacement)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.enableHighAccuracy)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.intervalMs)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.pulseWindowMs)
    return result
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgLocationEngineProperties {
      // The nullable casts let a null slot through, but a non-null value of the wrong type still
      // throws. A list shorter than six throws on indexing. Index 1 must hold a PgLocationPriority
      // object, not its raw Int.
      val interval = pigeonVar_list[0] as Long?
      val priority = pigeonVar_list[1] as PgLocationPriority?
      val displacement = pigeonVar_list[2] as Long?
      val enableHighAccuracy = pigeonVar_list[3] as Boolean?
      val intervalMs = pigeonVar_list[4] as Long?
      val pulseWindowMs = pigeonVar_list[5] as Long?
      return PgLocationEngineProperties(interval, priority, displacement, enableHighAccuracy, intervalMs, pulseWindowMs)
    }
  }
}
