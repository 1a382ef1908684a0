/*
 * Describes the styling of the user-location marker: optional fill, bearing, accuracy and pulse
 * colors, a required accuracy-circle flag and an optional pulse flag. fromList and toList share a
 * six-slot order, fillColor at 0 through pulseColor at 5, so the two are inverses for well-formed
 * lists. equals and hashCode walk the same fields in the same order, so objects that compare equal
 * also hash alike.
 */
package org.maplibre.maplibregl

data class PgMyLocationStyle (
  val fillColor: Long? = null,
  val bearingColor: Long? = null,
  val accuracyColor: Long? = null,
  val accuracyCircleEnabled: Boolean,
  val pulseEnabled: Boolean? = null,
  val pulseColor: Long? = null

)
{
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): PgMyLocationStyle {
      // Color slots are read as nullable Long, so a boxed Integer in the list fails the cast
      // rather than being widened.
      val fillColor = pigeonVar_list[0] as Long?
      val bearingColor = pigeonVar_list[1] as Long?
      val accuracyColor = pigeonVar_list[2] as Long?
      val accuracyCircleEnabled = pigeonVar_list[3] as Boolean
      val pulseEnabled = pigeonVar_list[4] as Boolean?
      val pulseColor = pigeonVar_list[5] as Long?
      return PgMyLocationStyle(fillColor, bearingColor, accuracyColor, accuracyCircleEnabled, pulseEnabled, pulseColor)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      fillColor,
      bearingColor,
      accuracyColor,
      accuracyCircleEnabled,
      pulseEnabled,
      pulseColor,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as PgMyLocationStyle
    return MessagesPigeonUtils.deepEquals(this.fillColor, that.fillColor) &&
        MessagesPigeonUtils.deepEquals(this.bearingColor, that.bearingColor) &&
        MessagesPigeonUtils.deepEquals(this.accuracyColor, that.accuracyColor) &&
        MessagesPigeonUtils.deepEquals(this.accuracyCircleEnabled, that.accuracyCircleEnabled) &&
        MessagesPigeonUtils.deepEquals(this.pulseEnabled, that.pulseEnabled) &&
        MessagesPigeonUtils.deepEquals(this.pulseColor, that.pulseColor)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.fillColor)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bearingColor)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.accuracyColor)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.accuracyCircleEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.pulseEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.pulseColor)
    return result
  }
}
