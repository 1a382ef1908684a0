/*
 * Carries a camera move to an absolute tilt, stored as the one-element list [tilt].
 */
package org.maplibre.maplibregl

data class PgCameraUpdateTiltTo (
    val tilt: Double

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateTiltTo {
            val tilt = pigeonVar_list[0] as Double
            return PgCameraUpdateTiltTo(tilt)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            tilt,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateTiltTo) {
            return false
        }
        if (this === other) {
            return true
        }
        // Compares through deepEquals rather than ==; a distinct instance with the same tilt still
        // counts as equal.
        return MessagesPigeonUtils.deepEquals(tilt, other.tilt)  }

    override fun hashCode(): Int = javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(tilt)
}
