/*
 * Carries a camera move that centers on a PgLatLng and sets zoom, stored positionally as latLng
 * then zoom.
 */
package org.maplibre.maplibregl

data class PgCameraUpdateNewLatLngZoom (
    val latLng: PgLatLng,
    val zoom: Double

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateNewLatLngZoom {
            val latLng = pigeonVar_list[0] as PgLatLng
            // The cast needs a boxed Double; an Int value at index 1 throws ClassCastException
            // rather than being widened.
            val zoom = pigeonVar_list[1] as Double
            return PgCameraUpdateNewLatLngZoom(latLng, zoom)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            latLng,
            zoom,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateNewLatLngZoom) {
            return false
        }
        if (this === other) {
            return true
        }
        // Both fields must match; the type check precedes the identity shortcut.
        return MessagesPigeonUtils.deepEquals(latLng, other.latLng) &&
            MessagesPigeonUtils.deepEquals(zoom, other.zoom)  }

    override fun hashCode(): Int =
        (javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(latLng)) * 31 +
            MessagesPigeonUtils.deepHash(zoom)
}
