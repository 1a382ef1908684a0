/*
 * Pairs a southwest and a northeast PgLatLng and turns them into a two-element list in that order.
 * toList keeps the corner objects themselves, not their own lists, so fromList expects indices 0
 * and 1 to already be PgLatLng values.
 */
package org.maplibre.maplibregl

data class PgLatLngBounds (
  val southwest: PgLatLng,
  val northeast: PgLatLng

)
{
  fun toList(): List<Any?> {
    return listOf(
      southwest,
      northeast,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val otherBounds = other as PgLatLngBounds
    return MessagesPigeonUtils.deepEquals(this.southwest, otherBounds.southwest) &&
      MessagesPigeonUtils.deepEquals(this.northeast, otherBounds.northeast)
  }

  /**
   * Starts from the class hash and folds in each corner with multiplier 31. Because the result
   * depends on position, it agrees with equals, which compares corners slot by slot.
   */
  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.southwest)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.northeast)
    return result
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgLatLngBounds {
      val southwest = pigeonVar_list[0] as PgLatLng
      val northeast = pigeonVar_list[1] as PgLatLng
      return PgLatLngBounds(southwest, northeast)
    }
  }
}
