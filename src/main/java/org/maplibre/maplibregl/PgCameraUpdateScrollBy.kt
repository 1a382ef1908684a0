/*
 * Carries a camera pan by dx and dy, serialized as the two-element list [dx, dy] and compared
 * field by field.
 */
package org.maplibre.maplibregl

data class PgCameraUpdateScrollBy (
    val dx: Double,
    val dy: Double

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateScrollBy {
            val dx = pigeonVar_list[0] as Double
            val dy = pigeonVar_list[1] as Double
            return PgCameraUpdateScrollBy(dx, dy)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            dx,
            dy,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateScrollBy) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(dx, other.dx) &&
            MessagesPigeonUtils.deepEquals(dy, other.dy)  }

    /**
     * The class hash term makes hashes differ by type even when field values match, such as
     * ScrollBy(1.0, 2.0) against another update holding the same doubles.
     */
    override fun hashCode(): Int =
        (javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(dx)) * 31 +
            MessagesPigeonUtils.deepHash(dy)
}
