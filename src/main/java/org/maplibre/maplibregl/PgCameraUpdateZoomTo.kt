/*
 * Carries a camera move to an absolute zoom level, stored as the one-element list [zoom].
 */
package org.maplibre.maplibregl

data class PgCameraUpdateZoomTo (
    val zoom: Double

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateZoomTo {
            val zoom = pigeonVar_list[0] as Double
            return PgCameraUpdateZoomTo(zoom)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            zoom,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateZoomTo) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(zoom, other.zoom)  }

    /**
     * With class hash H and zoom hash z the result is H*31+z, so ZoomTo and TiltTo with the same
     * value usually hash apart through H.
     */
    override fun hashCode(): Int = javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(zoom)
}
