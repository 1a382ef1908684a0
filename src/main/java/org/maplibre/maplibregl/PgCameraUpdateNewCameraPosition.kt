/*
 * Camera update that jumps to a full PgCameraPosition. Its one list slot holds the position object
 * itself, not that object's own list. Equality defers to PgCameraPosition.equals.
 */
package org.maplibre.maplibregl

/**
 * @param cameraPosition The camera position to move to.
 */
data class PgCameraUpdateNewCameraPosition (
    val cameraPosition: PgCameraPosition

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateNewCameraPosition {
            // The cast fails unless slot 0 is already a decoded PgCameraPosition, and a raw list
            // there will not do.
            val cameraPosition = pigeonVar_list[0] as PgCameraPosition
            return PgCameraUpdateNewCameraPosition(cameraPosition)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
            cameraPosition,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateNewCameraPosition) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(cameraPosition, other.cameraPosition)  }

    override fun hashCode(): Int =
        javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(cameraPosition)
}
