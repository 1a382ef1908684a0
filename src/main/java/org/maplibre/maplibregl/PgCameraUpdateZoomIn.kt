/*
 * Represents a zoom-in step with no fields, so its list form is empty and fromList ignores its
 * input.
 */
package org.maplibre.maplibregl

class PgCameraUpdateZoomIn : PgCameraUpdate() {
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateZoomIn {
            return PgCameraUpdateZoomIn()
        }
    }
    fun toList(): List<Any?> {
        return listOf<Any?>(
        )
    }
    /**
     * All instances are equal to each other.
     */
    override fun equals(other: Any?): Boolean {
        return other is PgCameraUpdateZoomIn
    }

    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = "PgCameraUpdateZoomIn()"
}
