/*
 * Represents a field-less zoom-out step; toList is empty and fromList ignores its argument.
 */
package org.maplibre.maplibregl

class PgCameraUpdateZoomOut : PgCameraUpdate() {
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateZoomOut {
            return PgCameraUpdateZoomOut()
        }
    }
    fun toList(): List<Any?> {
        return listOf<Any?>(
        )
    }
    override fun equals(other: Any?): Boolean {
        return other is PgCameraUpdateZoomOut
    }

    /**
     * Every instance shares this hash, consistent with equals.
     */
    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "PgCameraUpdateZoomOut()"
}
