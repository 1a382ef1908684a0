/*
 * Carries the settings needed to create a map view: an optional style string, map options, an
 * optional starting camera, drag and texture-view flags, and an optional long-click duration.
 * toList flattens the six fields into a fixed-order list, and fromList rebuilds an instance from
 * the same positions, so the two must change together. equals and hashCode compare and hash every
 * field through MessagesPigeonUtils.
 */
package org.maplibre.maplibregl

data class PgCreationParams(
  val styleString: String? = null,
  val options: PgMapOptions,
  val initialCameraPosition: PgCameraPosition? = null,
  val dragEnabled: Boolean,
  val iosLongClickDurationMs: Long? = null,
  val textureView: Boolean
) {
  /**
   * The element order here defines the positions fromList reads, index 0 through 5.
   */
  fun toList(): List<Any?> {
    return listOf(
      styleString,
      options,
      initialCameraPosition,
      dragEnabled,
      iosLongClickDurationMs,
      textureView,
    )
  }

  override fun equals(other: Any?): Boolean {
    // Only an object of exactly the same runtime class can be equal, and this test runs before the
    // identity shortcut.
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    if (this === other) {
      return true
    }
    val params = other as PgCreationParams
    return MessagesPigeonUtils.deepEquals(this.styleString, params.styleString) &&
      MessagesPigeonUtils.deepEquals(this.options, params.options) &&
      MessagesPigeonUtils.deepEquals(this.initialCameraPosition, params.initialCameraPosition) &&
      MessagesPigeonUtils.deepEquals(this.dragEnabled, params.dragEnabled) &&
      MessagesPigeonUtils.deepEquals(this.iosLongClickDurationMs, params.iosLongClickDurationMs) &&
      MessagesPigeonUtils.deepEquals(this.textureView, params.textureView)
  }

  override fun hashCode(): Int {
    // Seeds the result with the class hash, then for each field multiplies by 31 and adds that
    // field's deepHash, letting Int overflow wrap.
    var result = javaClass.hashCode()
    result = 31 * result + MessagesPigeonUtils.deepHash(this.styleString)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.options)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.initialCameraPosition)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.dragEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.iosLongClickDurationMs)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.textureView)
    return result
  }

  companion object {
    fun fromList(pigeonVar_list: List<Any?>): PgCreationParams {
      val styleString = pigeonVar_list[0] as String?
      val options = pigeonVar_list[1] as PgMapOptions
      val initialCameraPosition = pigeonVar_list[2] as PgCameraPosition?
      val dragEnabled = pigeonVar_list[3] as Boolean
      val iosLongClickDurationMs = pigeonVar_list[4] as Long?
      val textureView = pigeonVar_list[5] as Boolean
      return PgCreationParams(styleString, options, initialCameraPosition, dragEnabled, iosLongClickDurationMs, textureView)
    }
  }
}
