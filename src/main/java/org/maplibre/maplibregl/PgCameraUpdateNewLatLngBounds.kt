/*
 * Carries a camera move that fits PgLatLngBounds inside the viewport with PgEdgeInsets padding;
 * fromList and toList use the same positional order, bounds then padding, so a list from toList
 * rebuilds an equal instance.
 */
package org.maplibre.maplibregl

/**
 * @param bounds Location bounds to fit the camera to.
 * @param padding Padding on each side of the viewport.
 */
data class PgCameraUpdateNewLatLngBounds (
    val bounds: PgLatLngBounds,
    val padding: PgEdgeInsets

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateNewLatLngBounds {
            val bounds = pigeonVar_list[0] as PgLatLngBounds
            val padding = pigeonVar_list[1] as PgEdgeInsets
            return PgCameraUpdateNewLatLngBounds(bounds, padding)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            bounds,
            padding,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateNewLatLngBounds) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(bounds, other.bounds) &&
            MessagesPigeonUtils.deepEquals(padding, other.padding)  }

    /**
     * Seeds with the class hash, then folds each field as h*31+field, giving
     * 961*class+31*bounds+padding in Int arithmetic that wraps on overflow.
     */
    override fun hashCode(): Int =
        (javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(bounds)) * 31 +
            MessagesPigeonUtils.deepHash(padding)
}
