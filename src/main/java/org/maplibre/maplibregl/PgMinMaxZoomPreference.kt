/*
 * Holds an optional minimum and maximum zoom and round-trips them through a two-entry list, with
 * min at index 0 and max at index 1, so toList output fed to fromList gives an equal object.
 */
package org.maplibre.maplibregl

data class PgMinMaxZoomPreference (
  val minZoom: Double? = null,
  val maxZoom: Double? = null

)
{
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): PgMinMaxZoomPreference {
      // Either entry may be null, and nothing here checks that minZoom is not above maxZoom.
      val minZoom = pigeonVar_list[0] as Double?
      val maxZoom = pigeonVar_list[1] as Double?
      return PgMinMaxZoomPreference(minZoom, maxZoom)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      minZoom,
      maxZoom,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val that = other as PgMinMaxZoomPreference
    return MessagesPigeonUtils.deepEquals(this.minZoom, that.minZoom) &&
        MessagesPigeonUtils.deepEquals(this.maxZoom, that.maxZoom)
  }

  override fun hashCode(): Int {
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.minZoom)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.maxZoom)
    return result
  }
}
