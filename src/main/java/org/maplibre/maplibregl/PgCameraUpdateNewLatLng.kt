/*
 * Carries a camera move that centers on one PgLatLng, converting it to and from a one-element list
 * and comparing instances field by field through MessagesPigeonUtils.
 */
package org.maplibre.maplibregl

/**
 * @param latLng Location to center the camera at.
 */
data class PgCameraUpdateNewLatLng (
    val latLng: PgLatLng

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateNewLatLng {
            // Index 0 must hold a PgLatLng; a shorter list or other type throws.
            val latLng = pigeonVar_list[0] as PgLatLng
            return PgCameraUpdateNewLatLng(latLng)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            latLng,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateNewLatLng) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(latLng, other.latLng)  }

    override fun hashCode(): Int = javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(latLng)
}
