/*
 * Carries a zoom change by amount around an optional focus point, serialized as [amount, focus].
 */
package org.maplibre.maplibregl

/**
 * @param amount Zoom delta to apply.
 * @param focus Pixel position that should remain fixed.
 */
data class PgCameraUpdateZoomBy (
    val amount: Double,
    val focus: PgScreenPoint? = null

) : PgCameraUpdate()
{
    companion object {
        fun fromList(pigeonVar_list: List<Any?>): PgCameraUpdateZoomBy {
            val amount = pigeonVar_list[0] as Double
            // The nullable cast lets null through, so a list like [1.5, null] yields focus ==
            // null, matching the constructor default.
            val focus = pigeonVar_list[1] as PgScreenPoint?
            return PgCameraUpdateZoomBy(amount, focus)
        }
    }
    fun toList(): List<Any?> {
        // Null focus is still written at index 1, keeping the list length at two for fromList.
        return listOf(
            amount,
            focus,
        )
    }
    override fun equals(other: Any?): Boolean {
        if (other !is PgCameraUpdateZoomBy) {
            return false
        }
        if (this === other) {
            return true
        }
        return MessagesPigeonUtils.deepEquals(amount, other.amount) &&
            MessagesPigeonUtils.deepEquals(focus, other.focus)  }

    override fun hashCode(): Int =
        (javaClass.hashCode() * 31 + MessagesPigeonUtils.deepHash(amount)) * 31 +
            MessagesPigeonUtils.deepHash(focus)
}
