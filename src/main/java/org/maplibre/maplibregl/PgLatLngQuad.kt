/*
 * Describes an area by four PgLatLng corners in the order topLeft, topRight, bottomRight,
 * bottomLeft. It round-trips through a four-element list whose indices 0 to 3 follow that order.
 * toList and fromList must keep identical orders, or corners would be swapped without any error.
 */
package org.maplibre.maplibregl

data class PgLatLngQuad (
  val topLeft: PgLatLng,
  val topRight: PgLatLng,
  val bottomRight: PgLatLng,
  val bottomLeft: PgLatLng
)
{
  fun toList(): List<Any?> {
    return listOf(
      topLeft,
      topRight,
      bottomRight,
      bottomLeft,
    )
  }

  /**
   * Compares the four corners position by position, so the same points listed in a different
   * corner order are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val otherQuad = other as PgLatLngQuad
    return MessagesPigeonUtils.deepEquals(this.topLeft, otherQuad.topLeft) &&
      MessagesPigeonUtils.deepEquals(this.topRight, otherQuad.topRight) &&
      MessagesPigeonUtils.deepEquals(this.bottomRight, otherQuad.bottomRight) &&
      MessagesPigeonUtils.deepEquals(this.bottomLeft, otherQuad.bottomLeft)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.topLeft)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.topRight)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bottomRight)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bottomLeft)
    return result
  }

  companion object {
    /**
     * The list needs at least four elements. Any slot that is null or not a PgLatLng makes its
     * cast throw, and elements after index 3 are ignored.
     */
    fun fromList(pigeonVar_list: List<Any?>): PgLatLngQuad {
      val topLeft = pigeonVar_list[0] as PgLatLng
      val topRight = pigeonVar_list[1] as PgLatLng
      val bottomRight = pigeonVar_list[2] as PgLatLng
      val bottomLeft = pigeonVar_list[3] as PgLatLng
      return PgLatLngQuad(topLeft, topRight, bottomRight, bottomLeft)
    }
  }
}
