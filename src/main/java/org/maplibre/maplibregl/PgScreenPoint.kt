/*
 * Holds a screen point as two doubles and converts it to and from the two-element list [x, y].
 * fromList casts each slot to Double, so a list with fewer than two entries or with non-Double
 * values throws. Equality requires the exact same runtime class, and equality and hashing compare
 * x and y through the MessagesPigeonUtils deep helpers.
 */
package org.maplibre.maplibregl

data class PgScreenPoint (
  val x: Double,
  val y: Double

)
{
  fun toList(): List<Any?> {
    return listOf(
      x,
      y,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val point = other as PgScreenPoint
    return MessagesPigeonUtils.deepEquals(this.x, point.x) &&
      MessagesPigeonUtils.deepEquals(this.y, point.y)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.x)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.y)
    return result
  }

  companion object {
    /**
     * Slot order must match toList: index 0 is x, index 1 is y.
     */
    fun fromList(pigeonVar_list: List<Any?>): PgScreenPoint {
      val x = pigeonVar_list[0] as Double
      val y = pigeonVar_list[1] as Double
      return PgScreenPoint(x, y)
    }
  }
}
