/*
 * Camera update that sets a single bearing, sent as a one-element list. Its equality goes through
 * Double.equals, so NaN equals NaN but 0.0 differs from -0.0.
 */
package org.maplibre.maplibregl

data class PgCameraUpdateBearingTo (
    val bearing: Double

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateBearingTo {
            val bearing = pigeonVar_list[0] as Double
            return PgCameraUpdateBearingTo(bearing)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            bearing,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateBearingTo) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(bearing, other.bearing)  }

    override fun hashCode(): Int = javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(bearing)
}
