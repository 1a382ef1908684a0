/*
 * Holds four Double insets in top, left, bottom, right order, converts them to and from a
 * four-element list, and compares and hashes each inset through MessagesPigeonUtils.
 */
package org.maplibre.maplibregl

data class PgEdgeInsets(
  val top: Double,
  val left: Double,
  val bottom: Double,
  val right: Double
) {
  fun toList(): List<Any> {
    return listOf(
      top,
      left,
      bottom,
      right,
    )
  }

  override fun equals(other: Any?): Boolean {
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val insets = other as PgEdgeInsets
    return MessagesPigeonUtils.deepEquals(this.top, insets.top) &&
      MessagesPigeonUtils.deepEquals(this.left, insets.left) &&
      MessagesPigeonUtils.deepEquals(this.bottom, insets.bottom) &&
      MessagesPigeonUtils.deepEquals(this.right, insets.right)
  }

  override fun hashCode(): Int {
    // With class hash c and field hashes t, l, b, r, the result is c·31^4 + t·31^3 + l·31^2 + b·31
    // + r in wrapping Int arithmetic.
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.top)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.left)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.bottom)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.right)
    return result
  }

  companion object {
    /**
     * Each element must be a boxed Double, so an Int at any index fails the cast, and a list
     * shorter than four throws on indexing.
     */
    fun fromList(pigeonVar_list: List<Any?>): PgEdgeInsets {
      val top = pigeonVar_list[0] as Double
      val left = pigeonVar_list[1] as Double
      val bottom = pigeonVar_list[2] as Double
      val right = pigeonVar_list[3] as Double
      return PgEdgeInsets(top, left, bottom, right)
    }
  }
}
