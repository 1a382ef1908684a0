/*
 * Declares the operations the Dart side can ask of one map. They are grouped by prefix: map and
 * camera control, the location component, style images and layers, sources and feature state, and
 * queries. Each method takes its arguments and then a callback that is given a Result, so an
 * answer can arrive later and a failure travels inside that Result. A nullable parameter marks an
 * argument the caller may omit, and a nullable result type marks an answer that may be absent.
 * Integer arguments arrive as Long.
 */
package org.maplibre.maplibregl

/** The map calls the Dart side makes; each answers through its callback. */
interface MapLibreMapHostApi {
  fun mapWaitForMap(callback: (Result<Unit>) -> Unit)

  /**
   * Answers with a PgCameraPosition? through the callback, so applying options may produce no
   * position at all.
   */
  fun mapUpdate(options: PgMapOptions, callback: (Result<PgCameraPosition?>) -> Unit)

  /**
   * cameraAnimate and cameraMove answer with a Boolean? that may be null, and cameraAnimate's
   * duration may be omitted.
   */
  fun cameraAnimate(
    cameraUpdate: PgCameraUpdate,
    duration: Long?,
    callback: (Result<Boolean?>) -> Unit,
  )

  fun cameraMove(cameraUpdate: PgCameraUpdate, callback: (Result<Boolean?>) -> Unit)

  fun mapUpdateMyLocationTrackingMode(
    mode: PgMyLocationTrackingMode,
    callback: (Result<Unit>) -> Unit,
  )

  fun locationComponentSetTrackingCameraOptions(
    tilt: Double,
    duration: Long?,
    callback: (Result<Boolean?>) -> Unit,
  )

  fun locationComponentSetManualLocation(
    update: PgManualLocationUpdate,
    callback: (Result<Unit>) -> Unit,
  )

  fun mapMatchMapLanguageWithDeviceDefault(callback: (Result<Unit>) -> Unit)

  fun mapUpdateContentInsets(
    insets: PgEdgeInsets,
    animated: Boolean,
    callback: (Result<Unit>) -> Unit,
  )

  fun mapSetMapLanguage(language: String, callback: (Result<Unit>) -> Unit)

  fun mapSetTelemetryEnabled(enabled: Boolean, callback: (Result<Unit>) -> Unit)

  /**
   * Unlike most getters here, the telemetry flag comes back as a non-null Boolean.
   */
  fun mapGetTelemetryEnabled(callback: (Result<Boolean>) -> Unit)

  fun mapSetMaximumFps(fps: Long, callback: (Result<Unit>) -> Unit)

  fun mapForceOnlineMode(callback: (Result<Unit>) -> Unit)

  fun mapPause(callback: (Result<Unit>) -> Unit)

  fun mapResume(callback: (Result<Unit>) -> Unit)

  /**
   * Extends the animate form with an optional LINEAR or EASE interpolation, and its Boolean result
   * cannot be null.
   */
  fun cameraEase(
    cameraUpdate: PgCameraUpdate,
    duration: Long?,
    interpolation: PgCameraAnimationInterpolation?,
    callback: (Result<Boolean>) -> Unit,
  )

  fun mapQueryCameraPosition(callback: (Result<PgCameraPosition?>) -> Unit)

  /**
   * The three edits by id answer with a non-null Boolean, while styleSetFilter answers with Unit
   * and accepts a null filter.
   */
  fun mapEditGeoJsonSource(id: String, data: String, callback: (Result<Boolean>) -> Unit)

  fun mapEditGeoJsonUrl(id: String, url: String, callback: (Result<Boolean>) -> Unit)

  fun mapSetLayerFilter(id: String, filter: String, callback: (Result<Boolean>) -> Unit)

  fun mapGetStyle(callback: (Result<String?>) -> Unit)

  /**
   * Header names and values may be null on the way in. mapGetCustomHeaders answers with non-null
   * values under keys that may be null. filter is a separate list of strings sent with the
   * headers.
   */
  fun mapSetCustomHeaders(
    headers: Map<String?, String?>,
    filter: List<String>,
    callback: (Result<Unit>) -> Unit,
  )

  fun mapGetCustomHeaders(callback: (Result<Map<String?, String>>) -> Unit)

  /**
   * The point and rect queries share layerIds and an optional filter string, and both answer with
   * a list whose String entries may be null.
   */
  fun mapQueryRenderedFeaturesAtPoint(
    x: Double,
    y: Double,
    layerIds: List<String>,
    filter: String?,
    callback: (Result<List<String?>>) -> Unit,
  )

  /**
   * The rectangle is given as its four edges in the order left, top, right, bottom.
   */
  fun mapQueryRenderedFeaturesInRect(
    left: Double,
    top: Double,
    right: Double,
    bottom: Double,
    layerIds: List<String>,
    filter: String?,
    callback: (Result<List<String?>>) -> Unit,
  )

  fun mapQuerySourceFeatures(
    sourceId: String,
    sourceLayerId: String?,
    filter: String?,
    callback: (Result<List<String?>>) -> Unit,
  )

  /**
   * Cluster ids come as Long, and the expansion zoom also comes back as a Long, not as a Double
   * like the other zoom values in this interface.
   */
  fun sourceGetClusterExpansionZoom(
    sourceId: String,
    clusterId: Long,
    callback: (Result<Long>) -> Unit,
  )

  fun sourceGetClusterChildren(
    sourceId: String,
    clusterId: Long,
    callback: (Result<List<String?>>) -> Unit,
  )

  fun sourceGetClusterLeaves(
    sourceId: String,
    clusterId: Long,
    limit: Long,
    offset: Long,
    callback: (Result<List<String?>>) -> Unit,
  )

  fun mapInvalidateAmbientCache(callback: (Result<Unit>) -> Unit)

  fun mapClearAmbientCache(callback: (Result<Unit>) -> Unit)

  /**
   * The last location may be absent, so the result is PgLatLng?.
   */
  fun locationComponentGetLastLocation(callback: (Result<PgLatLng?>) -> Unit)

  fun mapGetVisibleRegion(callback: (Result<PgLatLngBounds?>) -> Unit)

  /**
   * The image bytes come with a separate length. sdf is required and pixelRatio may be null.
   */
  fun styleAddImage(
    name: String,
    bytes: ByteArray,
    length: Long,
    sdf: Boolean,
    pixelRatio: Double?,
    callback: (Result<Unit>) -> Unit,
  )

  fun styleAddImageSource(
    imageSourceId: String,
    bytes: ByteArray,
    length: Long,
    coordinates: PgLatLngQuad,
    callback: (Result<Unit>) -> Unit,
  )

  /**
   * Every argument after the id may be null, unlike in styleAddImageSource, so a call can carry
   * any subset of bytes, length and coordinates.
   */
  fun styleUpdateImageSource(
    imageSourceId: String,
    bytes: ByteArray?,
    length: Long?,
    coordinates: PgLatLngQuad?,
    callback: (Result<Unit>) -> Unit,
  )

  fun mapToScreenLocation(
    latitude: Double,
    longitude: Double,
    callback: (Result<PgScreenPoint>) -> Unit,
  )

  /**
   * Takes and returns flat DoubleArray values rather than lists of points, so both sides must
   * agree on how coordinates are laid out in the array.
   */
  fun mapToScreenLocationBatch(coordinates: DoubleArray, callback: (Result<DoubleArray>) -> Unit)

  fun styleRemoveSource(sourceId: String, callback: (Result<Unit>) -> Unit)

  /**
   * styleAddLayer and styleAddLayerBelow name their ids imageLayerId and imageSourceId. The Below
   * form adds a required belowLayerId, and both take optional zoom bounds.
   */
  fun styleAddLayer(
    imageLayerId: String,
    imageSourceId: String,
    minzoom: Double?,
    maxzoom: Double?,
    callback: (Result<Unit>) -> Unit,
  )

  fun styleAddLayerBelow(
    imageLayerId: String,
    imageSourceId: String,
    belowLayerId: String,
    minzoom: Double?,
    maxzoom: Double?,
    callback: (Result<Unit>) -> Unit,
  )

  fun styleRemoveLayer(layerId: String, callback: (Result<Unit>) -> Unit)

  /**
   * belowLayerId may be null here, unlike in styleAddLayerBelow.
   */
  fun styleMoveLayer(layerId: String, belowLayerId: String?, callback: (Result<Unit>) -> Unit)

  fun styleSetFilter(layerId: String, filter: String?, callback: (Result<Unit>) -> Unit)

  fun styleGetFilter(layerId: String, callback: (Result<String?>) -> Unit)

  fun mapToLatLng(x: Double, y: Double, callback: (Result<PgLatLng?>) -> Unit)

  fun mapGetMetersPerPixelAtLatitude(latitude: Double, callback: (Result<Double>) -> Unit)

  fun sourceAddGeoJson(sourceId: String, geojson: String, callback: (Result<Unit>) -> Unit)

  fun sourceSetGeoJson(sourceId: String, geojson: String, callback: (Result<Unit>) -> Unit)

  /**
   * Bounds arrive in the order west, north, south, east, not west, south, east, north, so a
   * positional caller must follow this order. padding is a Long.
   */
  fun mapSetCameraBounds(
    west: Double,
    north: Double,
    south: Double,
    east: Double,
    padding: Long,
    callback: (Result<Unit>) -> Unit,
  )

  /**
   * Symbol, line, circle, fill and fill-extrusion layers take the same parameters: a source, an
   * optional layer to sit below, an optional source layer, optional zoom bounds, an optional
   * filter, a required enableInteraction flag and a property map.
   */
  fun symbolLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    sourceLayer: String?,
    minzoom: Double?,
    maxzoom: Double?,
    filter: String?,
    enableInteraction: Boolean,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun lineLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    sourceLayer: String?,
    minzoom: Double?,
    maxzoom: Double?,
    filter: String?,
    enableInteraction: Boolean,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  /**
   * Property maps here and in the layer adds allow both null keys and null values.
   */
  fun layerSetProperties(
    layerId: String,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun circleLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    sourceLayer: String?,
    minzoom: Double?,
    maxzoom: Double?,
    filter: String?,
    enableInteraction: Boolean,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun fillLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    sourceLayer: String?,
    minzoom: Double?,
    maxzoom: Double?,
    filter: String?,
    enableInteraction: Boolean,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun fillExtrusionLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    sourceLayer: String?,
    minzoom: Double?,
    maxzoom: Double?,
    filter: String?,
    enableInteraction: Boolean,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun styleAddSource(
    sourceId: String,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  /**
   * Raster, hillshade and color-relief layers drop sourceLayer, filter and enableInteraction from
   * the shared layer parameter list.
   */
  fun rasterLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun hillshadeLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun colorReliefLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  /**
   * The background layer takes no source at all.
   */
  fun backgroundLayerAdd(
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  /**
   * The heatmap layer keeps sourceLayer and filter but has no enableInteraction flag.
   */
  fun heatmapLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    sourceLayer: String?,
    minzoom: Double?,
    maxzoom: Double?,
    filter: String?,
    properties: Map<String?, Any?>,
    callback: (Result<Unit>) -> Unit,
  )

  fun sourceSetFeature(sourceId: String, geojsonFeature: String, callback: (Result<Unit>) -> Unit)

  /**
   * Setting state requires a featureId, whereas sourceRemoveFeatureState accepts a null featureId
   * and stateKey. State goes in as a map, but sourceGetFeatureState answers with a nullable
   * String.
   */
  fun sourceSetFeatureState(
    sourceId: String,
    featureId: String,
    state: Map<String?, Any?>,
    sourceLayer: String?,
    callback: (Result<Unit>) -> Unit,
  )

  fun sourceRemoveFeatureState(
    sourceId: String,
    featureId: String?,
    stateKey: String?,
    sourceLayer: String?,
    callback: (Result<Unit>) -> Unit,
  )

  fun sourceGetFeatureState(
    sourceId: String,
    featureId: String,
    sourceLayer: String?,
    callback: (Result<String?>) -> Unit,
  )

  fun styleSetLight(light: Map<String?, Any?>, callback: (Result<Unit>) -> Unit)

  /**
   * Global state is set one property at a time as a name and value string, but it is read back
   * whole as a single nullable String.
   */
  fun styleSetGlobalStateProperty(name: String, value: String, callback: (Result<Unit>) -> Unit)

  fun styleGetGlobalState(callback: (Result<String?>) -> Unit)

  fun layerSetVisibility(layerId: String, visible: Boolean, callback: (Result<Unit>) -> Unit)

  /**
   * Unlike layerSetVisibility, the batch form answers with a nullable list of nullable strings.
   */
  fun layerSetVisibilityBatch(
    layerIds: List<String>,
    visible: Boolean,
    callback: (Result<List<String?>?>) -> Unit,
  )

  /**
   * Both zoom bounds are required here, unlike the optional ones in the layer add methods.
   */
  fun layerSetZoomRange(
    layerId: String,
    minzoom: Double,
    maxzoom: Double,
    callback: (Result<Unit>) -> Unit,
  )

  fun layerGetVisibility(layerId: String, callback: (Result<Boolean?>) -> Unit)

  /**
   * Width and height may each be null, and the snapshot comes back as nullable bytes.
   */
  fun mapTakeSnapshot(width: Long?, height: Long?, callback: (Result<ByteArray?>) -> Unit)

  fun styleGetLayerIds(callback: (Result<List<String?>?>) -> Unit)

  fun styleGetSourceIds(callback: (Result<List<String?>?>) -> Unit)

  fun styleGetLayerProperties(layerId: String, callback: (Result<String?>) -> Unit)

  fun styleGetSourceProperties(sourceId: String, callback: (Result<String?>) -> Unit)

  fun styleSetStyle(style: String, callback: (Result<Unit>) -> Unit)
}
