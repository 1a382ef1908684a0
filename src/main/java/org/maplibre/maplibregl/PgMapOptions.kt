/*
 * Carries the full set of map settings between a Dart caller and the Android side as a flat,
 * position-based list. toList writes the 31 fields in constructor order, and fromList reads them
 * back by the same indexes 0 to 30. Both methods must keep exactly the same order: moving, adding
 * or removing a field means changing the constructor, toList, fromList, equals and hashCode
 * together. Every field is nullable and defaults to null, so a caller can fill in only the
 * settings it cares about. Equality and hashing go field by field through
 * MessagesPigeonUtils.deepEquals and deepHash.
 */
package org.maplibre.maplibregl

/**
 * As a data class it still gets copy and componentN from Kotlin, but equals and hashCode are
 * written out below. Those hand-written versions replace the ones Kotlin would generate, so they
 * are what any map or set keyed by these options uses.
 */
data class PgMapOptions(
  /** Whether the compass should be shown. */
  val compassEnabled: Boolean? = null,
  /** The bounds for the camera target of the map. */
  val cameraTargetBounds: PgCameraTargetBounds? = null,
  /** A string representing the style property's value. */
  val styleString: String? = null,
  val minMaxZoomPreference: PgMinMaxZoomPreference? = null,
  /** Whether the map should respond to rotate gestures initiated by the user. */
  val rotateGesturesEnabled: Boolean? = null,
  val scrollGesturesEnabled: Boolean? = null,
  val tiltGesturesEnabled: Boolean? = null,
  val zoomGesturesEnabled: Boolean? = null,
  val doubleClickZoomEnabled: Boolean? = null,
  val panInertia: PgPanInertia? = null,
  /** Whether haptic feedback is enabled. */
  val hapticFeedbackEnabled: Boolean? = null,
  /** Whether the rendered camera position should be propagated back to Dart. */
  val trackCameraPosition: Boolean? = null,
  /** Whether the user location is enabled. */
  val myLocationEnabled: Boolean? = null,
  /** The tracking mode used for user location tracking. */
  val myLocationTrackingMode: PgMyLocationTrackingMode? = null,
  /** The rendering mode used for user location tracking. */
  val myLocationRenderMode: PgMyLocationRenderMode? = null,
  val myLocationStyle: PgMyLocationStyle? = null,
  /** Whether the logo ornament is enabled. */
  val logoEnabled: Boolean? = null,
  /** The position of the logo ornament view on the map. */
  val logoViewPosition: PgOrnamentPosition? = null,
  /** The margins of the logo view. */
  val logoViewMargins: PgScreenPoint? = null,
  /** The position of the compass view on the map. */
  val compassViewPosition: PgOrnamentPosition? = null,
  /** The margins of the compass view. */
  val compassViewMargins: PgScreenPoint? = null,
  /** Whether the attribution button is enabled. */
  val attributionEnabled: Boolean? = null,
  /** The position of the attribution button view on the map. */
  val attributionButtonPosition: PgOrnamentPosition? = null,
  /** The margins of the attribution button view. */
  val attributionButtonMargins: PgScreenPoint? = null,
  val attributionButtonColor: Long? = null,
  /** Location engine properties. */
  val locationEngineProperties: PgLocationEngineProperties? = null,
  val locationSource: PgLocationSource? = null,
  /** Foreground load color of the map. */
  val foregroundLoadColor: Long? = null,
  /** Whether translucent texture surface should be used. */
  val translucentTextureSurface: Boolean? = null,
  val featureTapsTriggersMapClick: Boolean? = null,
  /** A value indicating whether symbol placement transition animations are enabled. */
  val symbolPlacementTransitionsEnabled: Boolean? = null,
) {
  // Builds the wire form sent across the message channel. Index i holds the i-th constructor
  // parameter, so compassEnabled sits at 0, styleString at 2 and symbolPlacementTransitionsEnabled
  // at 30. fromList relies on exactly these indexes.
  fun toList(): List<Any?> {
    // Nested values such as cameraTargetBounds or panInertia go into the list as objects, not as
    // their own lists. Null fields stay as null entries, so the list always has 31 elements.
    return listOf(
      compassEnabled,
      cameraTargetBounds,
      styleString,
      minMaxZoomPreference,
      rotateGesturesEnabled,
      scrollGesturesEnabled,
      tiltGesturesEnabled,
      zoomGesturesEnabled,
      doubleClickZoomEnabled,
      panInertia,
      hapticFeedbackEnabled,
      trackCameraPosition,
      myLocationEnabled,
      myLocationTrackingMode,
      myLocationRenderMode,
      myLocationStyle,
      logoEnabled,
      logoViewPosition,
      logoViewMargins,
      compassViewPosition,
      compassViewMargins,
      attributionEnabled,
      attributionButtonPosition,
      attributionButtonMargins,
      attributionButtonColor,
      locationEngineProperties,
      locationSource,
      foregroundLoadColor,
      translucentTextureSurface,
      featureTapsTriggersMapClick,
      symbolPlacementTransitionsEnabled,
    )
  }

  // Two options are equal only when every one of the 31 fields matches under
  // MessagesPigeonUtils.deepEquals. This must check the same fields that hashCode mixes in, or
  // equal objects could get different hashes.
  override fun equals(other: Any?): Boolean {
    // Comparing runtime classes rejects null and any other type before the cast below. Because a
    // data class is final, this behaves like an is-check.
    if (other == null || other.javaClass != javaClass) {
      return false
    }
    // Returning early for the same instance skips the 31 field comparisons.
    if (this === other) {
      return true
    }
    // The cast cannot fail here, because the class check above has already passed.
    val options = other as PgMapOptions
    // The && chain stops at the first field that differs. Putting fields that often differ earlier
    // would only change speed, not the result.
    return MessagesPigeonUtils.deepEquals(this.compassEnabled, options.compassEnabled) &&
      MessagesPigeonUtils.deepEquals(this.cameraTargetBounds, options.cameraTargetBounds) &&
      MessagesPigeonUtils.deepEquals(this.styleString, options.styleString) &&
      MessagesPigeonUtils.deepEquals(this.minMaxZoomPreference, options.minMaxZoomPreference) &&
      MessagesPigeonUtils.deepEquals(this.rotateGesturesEnabled, options.rotateGesturesEnabled) &&
      MessagesPigeonUtils.deepEquals(this.scrollGesturesEnabled, options.scrollGesturesEnabled) &&
      MessagesPigeonUtils.deepEquals(this.tiltGesturesEnabled, options.tiltGesturesEnabled) &&
      MessagesPigeonUtils.deepEquals(this.zoomGesturesEnabled, options.zoomGesturesEnabled) &&
      MessagesPigeonUtils.deepEquals(this.doubleClickZoomEnabled, options.doubleClickZoomEnabled) &&
      MessagesPigeonUtils.deepEquals(this.panInertia, options.panInertia) &&
      MessagesPigeonUtils.deepEquals(this.hapticFeedbackEnabled, options.hapticFeedbackEnabled) &&
      MessagesPigeonUtils.deepEquals(this.trackCameraPosition, options.trackCameraPosition) &&
      MessagesPigeonUtils.deepEquals(this.myLocationEnabled, options.myLocationEnabled) &&
      MessagesPigeonUtils.deepEquals(this.myLocationTrackingMode, options.myLocationTrackingMode) &&
      MessagesPigeonUtils.deepEquals(this.myLocationRenderMode, options.myLocationRenderMode) &&
      MessagesPigeonUtils.deepEquals(this.myLocationStyle, options.myLocationStyle) &&
      MessagesPigeonUtils.deepEquals(this.logoEnabled, options.logoEnabled) &&
      MessagesPigeonUtils.deepEquals(this.logoViewPosition, options.logoViewPosition) &&
      MessagesPigeonUtils.deepEquals(this.logoViewMargins, options.logoViewMargins) &&
      MessagesPigeonUtils.deepEquals(this.compassViewPosition, options.compassViewPosition) &&
      MessagesPigeonUtils.deepEquals(this.compassViewMargins, options.compassViewMargins) &&
      MessagesPigeonUtils.deepEquals(this.attributionEnabled, options.attributionEnabled) &&
      MessagesPigeonUtils.deepEquals(this.attributionButtonPosition, options.attributionButtonPosition) &&
      MessagesPigeonUtils.deepEquals(this.attributionButtonMargins, options.attributionButtonMargins) &&
      MessagesPigeonUtils.deepEquals(this.attributionButtonColor, options.attributionButtonColor) &&
      MessagesPigeonUtils.deepEquals(this.locationEngineProperties, options.locationEngineProperties) &&
      MessagesPigeonUtils.deepEquals(this.locationSource, options.locationSource) &&
      MessagesPigeonUtils.deepEquals(this.foregroundLoadColor, options.foregroundLoadColor) &&
      MessagesPigeonUtils.deepEquals(this.translucentTextureSurface, options.translucentTextureSurface) &&
      MessagesPigeonUtils.deepEquals(this.featureTapsTriggersMapClick, options.featureTapsTriggersMapClick) &&
      MessagesPigeonUtils.deepEquals(this.symbolPlacementTransitionsEnabled, options.symbolPlacementTransitionsEnabled)
  }

  // Folds the fields in the same order as equals using the usual multiply-by-31 scheme. After two
  // fields the value is (seed*31 + h0)*31 + h1, where h0 and h1 are the deepHash of compassEnabled
  // and cameraTargetBounds. Int overflow wraps silently, which is harmless for a hash.
  override fun hashCode(): Int {
    // The seed is the hash of the Class object. java.lang.Class does not override hashCode, so
    // this is an identity hash. The result can therefore differ between process runs and must not
    // be stored or compared across processes.
    var result = javaClass.hashCode()
    // deepHash is used instead of hashCode so that a null field is handled the same way deepEquals
    // handles it, and nested values are hashed by content.
    result = 31 * result + MessagesPigeonUtils.deepHash(this.compassEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.cameraTargetBounds)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.styleString)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.minMaxZoomPreference)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.rotateGesturesEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.scrollGesturesEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.tiltGesturesEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.zoomGesturesEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.doubleClickZoomEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.panInertia)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.hapticFeedbackEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.trackCameraPosition)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.myLocationEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.myLocationTrackingMode)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.myLocationRenderMode)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.myLocationStyle)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.logoEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.logoViewPosition)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.logoViewMargins)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.compassViewPosition)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.compassViewMargins)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.attributionEnabled)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.attributionButtonPosition)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.attributionButtonMargins)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.attributionButtonColor)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.locationEngineProperties)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.locationSource)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.foregroundLoadColor)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.translucentTextureSurface)
    result = 31 * result + MessagesPigeonUtils.deepHash(this.featureTapsTriggersMapClick)
    // If a field is added to equals, a matching line must be added here. Otherwise two equal
    // options could land in different hash buckets.
    result = 31 * result + MessagesPigeonUtils.deepHash(this.symbolPlacementTransitionsEnabled)
    // Returns the folded value after all 31 fields have been mixed in.
    return result
  }

  // fromList is meant as the inverse of toList, so fromList(options.toList()) should equal options
  // under the equals above.
  companion object {
    /**
     * Reads each field by a fixed position. A list with fewer than 31 entries throws
     * IndexOutOfBoundsException, and entries after index 30 are ignored. Nested entries must
     * already be decoded objects, such as a PgCameraTargetBounds, not raw lists, or the cast
     * fails.
     */
    fun fromList(pigeonVar_list: List<Any?>): PgMapOptions {
      // Each `as T?` cast turns a null entry into a null field but throws ClassCastException when
      // the type is wrong. For example, an Int at index 24 or 27 fails, because
      // attributionButtonColor and foregroundLoadColor are read as Long.
      val compassEnabled = pigeonVar_list[0] as Boolean?
      val cameraTargetBounds = pigeonVar_list[1] as PgCameraTargetBounds?
      val styleString = pigeonVar_list[2] as String?
      val minMaxZoomPreference = pigeonVar_list[3] as PgMinMaxZoomPreference?
      val rotateGesturesEnabled = pigeonVar_list[4] as Boolean?
      val scrollGesturesEnabled = pigeonVar_list[5] as Boolean?
      val tiltGesturesEnabled = pigeonVar_list[6] as Boolean?
      val zoomGesturesEnabled = pigeonVar_list[7] as Boolean?
      val doubleClickZoomEnabled = pigeonVar_list[8] as Boolean?
      val panInertia = pigeonVar_list[9] as PgPanInertia?
      val hapticFeedbackEnabled = pigeonVar_list[10] as Boolean?
      val trackCameraPosition = pigeonVar_list[11] as Boolean?
      val myLocationEnabled = pigeonVar_list[12] as Boolean?
      val myLocationTrackingMode = pigeonVar_list[13] as PgMyLocationTrackingMode?
      val myLocationRenderMode = pigeonVar_list[14] as PgMyLocationRenderMode?
      val myLocationStyle = pigeonVar_list[15] as PgMyLocationStyle?
      val logoEnabled = pigeonVar_list[16] as Boolean?
      val logoViewPosition = pigeonVar_list[17] as PgOrnamentPosition?
      val logoViewMargins = pigeonVar_list[18] as PgScreenPoint?
      val compassViewPosition = pigeonVar_list[19] as PgOrnamentPosition?
      val compassViewMargins = pigeonVar_list[20] as PgScreenPoint?
      val attributionEnabled = pigeonVar_list[21] as Boolean?
      val attributionButtonPosition = pigeonVar_list[22] as PgOrnamentPosition?
      val attributionButtonMargins = pigeonVar_list[23] as PgScreenPoint?
      val attributionButtonColor = pigeonVar_list[24] as Long?
      val locationEngineProperties = pigeonVar_list[25] as PgLocationEngineProperties?
      val locationSource = pigeonVar_list[26] as PgLocationSource?
      val foregroundLoadColor = pigeonVar_list[27] as Long?
      val translucentTextureSurface = pigeonVar_list[28] as Boolean?
      val featureTapsTriggersMapClick = pigeonVar_list[29] as Boolean?
      val symbolPlacementTransitionsEnabled = pigeonVar_list[30] as Boolean?
      return PgMapOptions(
        compassEnabled,
        cameraTargetBounds,
        styleString,
        minMaxZoomPreference,
        rotateGesturesEnabled,
        scrollGesturesEnabled,
        tiltGesturesEnabled,
        zoomGesturesEnabled,
        doubleClickZoomEnabled,
        panInertia,
        hapticFeedbackEnabled,
        trackCameraPosition,
        myLocationEnabled,
        myLocationTrackingMode,
        myLocationRenderMode,
        myLocationStyle,
        logoEnabled,
        logoViewPosition,
        logoViewMargins,
        compassViewPosition,
        compassViewMargins,
        attributionEnabled,
        attributionButtonPosition,
        attributionButtonMargins,
        attributionButtonColor,
        locationEngineProperties,
        locationSource,
        foregroundLoadColor,
        translucentTextureSurface,
        featureTapsTriggersMapClick,
        symbolPlacementTransitionsEnabled,
      )
    }
  }
}
