/*
 * Lists the operations the host API runs on one map, as MapLibreMapController carries them out.
 * Most take the channel result they must answer and return nothing. isMapReady and the two
 * rejectDuplicate checks return a Boolean instead; the checks answer the result themselves when
 * they return true. Screen coordinates are logical pixels, positions are latitude and longitude in
 * degrees, and filters, GeoJSON and global-state values travel as JSON text.
 */
package org.maplibre.maplibregl

import io.flutter.plugin.common.MethodChannel

/** What [MapHostApi] calls on the map; each call answers its [MethodChannel.Result] once. */
interface MapCalls {
  /**
   * Turns true on the first style load; the controller never sets it back to false.
   */
  fun isMapReady(): Boolean

  /**
   * True means the result has already been answered, with STYLE_NOT_READY or an "already exists"
   * error, and must not be answered again; false leaves it unanswered so the add can go on.
   */
  fun rejectDuplicateLayerId(layerId: String, result: MethodChannel.Result): Boolean

  fun rejectDuplicateSourceId(sourceId: String, result: MethodChannel.Result): Boolean

  /**
   * Answered with null once the first style has loaded; calls made earlier are held until then.
   */
  fun mapWaitForMap(result: MethodChannel.Result)

  fun mapUpdate(options: PgMapOptions, result: MethodChannel.Result)

  /**
   * Answers true when the move finishes and false when another move cancels it; a null duration
   * means 300 ms.
   */
  fun cameraAnimate(cameraUpdate: PgCameraUpdate, duration: Long?, result: MethodChannel.Result)

  fun cameraMove(cameraUpdate: PgCameraUpdate, result: MethodChannel.Result)

  /**
   * The mode's raw value becomes the location component's camera mode as it is.
   */
  fun mapUpdateMyLocationTrackingMode(mode: PgMyLocationTrackingMode, result: MethodChannel.Result)

  /**
   * Answered like cameraAnimate, true or false; a null duration means 300 ms.
   */
  fun locationComponentSetTrackingCameraOptions(
    tilt: Double,
    duration: Long?,
    result: MethodChannel.Result,
  )

  /**
   * Answered at once, even when the location is held until my-location is turned on.
   */
  fun locationComponentSetManualLocation(
    update: PgManualLocationUpdate,
    result: MethodChannel.Result,
  )

  fun mapMatchMapLanguageWithDeviceDefault(result: MethodChannel.Result)

  /**
   * Insets are in logical pixels; an animated change answers null whether it finishes or is
   * cancelled.
   */
  fun mapUpdateContentInsets(insets: PgEdgeInsets, animated: Boolean, result: MethodChannel.Result)

  /**
   * The language code picks the name property, e.g. 'fr' reads name:fr and falls back to name.
   */
  fun mapSetMapLanguage(language: String, result: MethodChannel.Result)

  fun mapSetTelemetryEnabled(enabled: Boolean, result: MethodChannel.Result)

  fun mapGetTelemetryEnabled(result: MethodChannel.Result)

  /**
   * Sets this view's frame-rate cap; the telemetry, online-mode and header calls act on MapLibre
   * as a whole.
   */
  fun mapSetMaximumFps(fps: Long, result: MethodChannel.Result)

  fun mapForceOnlineMode(result: MethodChannel.Result)

  fun mapPause(result: MethodChannel.Result)

  fun mapResume(result: MethodChannel.Result)

  /**
   * A null interpolation eases the same way as any interpolation other than LINEAR.
   */
  fun cameraEase(
    cameraUpdate: PgCameraUpdate,
    duration: Long?,
    interpolation: PgCameraAnimationInterpolation?,
    result: MethodChannel.Result,
  )

  fun mapQueryCameraPosition(result: MethodChannel.Result)

  /**
   * Answers false rather than an error when the id names no GeoJSON source.
   */
  fun mapEditGeoJsonSource(id: String, data: String, result: MethodChannel.Result)

  fun mapEditGeoJsonUrl(id: String, url: String, result: MethodChannel.Result)

  fun mapSetLayerFilter(id: String, filter: String, result: MethodChannel.Result)

  fun mapGetStyle(result: MethodChannel.Result)

  /**
   * Entries with a null key or a null value are dropped before the headers are set.
   */
  fun mapSetCustomHeaders(
    headers: Map<String?, String?>,
    filter: List<String>,
    result: MethodChannel.Result,
  )

  fun mapGetCustomHeaders(result: MethodChannel.Result)

  /**
   * x and y are in logical pixels; an empty layerIds list queries every layer, and features whose
   * polygon hole holds the point are left out.
   */
  fun mapQueryRenderedFeaturesAtPoint(
    x: Double,
    y: Double,
    layerIds: List<String>,
    filter: String?,
    result: MethodChannel.Result,
  )

  /**
   * Corners are in logical pixels; unlike the point query, no hole filtering is done.
   */
  fun mapQueryRenderedFeaturesInRect(
    left: Double,
    top: Double,
    right: Double,
    bottom: Double,
    layerIds: List<String>,
    filter: String?,
    result: MethodChannel.Result,
  )

  /**
   * The source must exist; only a GeoJSON source gives features, and any other kind gives an empty
   * list.
   */
  fun mapQuerySourceFeatures(
    sourceId: String,
    sourceLayerId: String?,
    filter: String?,
    result: MethodChannel.Result,
  )

  /**
   * Cluster calls need a clustered GeoJSON source; a missing, non-GeoJSON or unclustered one
   * answers INVALID_ARGUMENT.
   */
  fun sourceGetClusterExpansionZoom(sourceId: String, clusterId: Long, result: MethodChannel.Result)

  fun sourceGetClusterChildren(sourceId: String, clusterId: Long, result: MethodChannel.Result)

  fun sourceGetClusterLeaves(
    sourceId: String,
    clusterId: Long,
    limit: Long,
    offset: Long,
    result: MethodChannel.Result,
  )

  fun mapInvalidateAmbientCache(result: MethodChannel.Result)

  fun mapClearAmbientCache(result: MethodChannel.Result)

  fun locationComponentGetLastLocation(result: MethodChannel.Result)

  fun mapGetVisibleRegion(result: MethodChannel.Result)

  /**
   * Decodes the first length bytes; pixelRatio 2 gives the bitmap a density of 320, and bytes that
   * don't decode are refused.
   */
  fun styleAddImage(
    name: String,
    bytes: ByteArray,
    length: Long,
    sdf: Boolean,
    pixelRatio: Double?,
    result: MethodChannel.Result,
  )

  fun styleAddImageSource(
    imageSourceId: String,
    bytes: ByteArray,
    length: Long,
    coordinates: PgLatLngQuad,
    result: MethodChannel.Result,
  )

  /**
   * A null bytes or coordinates leaves that part as it is; bytes with a null length decode the
   * whole array.
   */
  fun styleUpdateImageSource(
    imageSourceId: String,
    bytes: ByteArray?,
    length: Long?,
    coordinates: PgLatLngQuad?,
    result: MethodChannel.Result,
  )

  fun mapToScreenLocation(latitude: Double, longitude: Double, result: MethodChannel.Result)

  /**
   * The array alternates latitude and longitude; the answer alternates x and y in the same slots.
   */
  fun mapToScreenLocationBatch(coordinates: DoubleArray, result: MethodChannel.Result)

  fun styleRemoveSource(sourceId: String, result: MethodChannel.Result)

  /**
   * Adds a raster layer with no properties over the image source, on top of the style.
   */
  fun styleAddLayer(
    imageLayerId: String,
    imageSourceId: String,
    minzoom: Double?,
    maxzoom: Double?,
    result: MethodChannel.Result,
  )

  fun styleAddLayerBelow(
    imageLayerId: String,
    imageSourceId: String,
    belowLayerId: String,
    minzoom: Double?,
    maxzoom: Double?,
    result: MethodChannel.Result,
  )

  fun styleRemoveLayer(layerId: String, result: MethodChannel.Result)

  fun styleMoveLayer(layerId: String, belowLayerId: String?, result: MethodChannel.Result)

  fun styleSetFilter(layerId: String, filter: String?, result: MethodChannel.Result)

  fun styleGetFilter(layerId: String, result: MethodChannel.Result)

  fun mapToLatLng(x: Double, y: Double, result: MethodChannel.Result)

  fun mapGetMetersPerPixelAtLatitude(latitude: Double, result: MethodChannel.Result)

  fun sourceAddGeoJson(sourceId: String, geojson: String, result: MethodChannel.Result)

  fun sourceSetGeoJson(sourceId: String, geojson: String, result: MethodChannel.Result)

  /**
   * Note the order west, north, south, east; padding must fit an Int and goes on every side.
   */
  fun mapSetCameraBounds(
    west: Double,
    north: Double,
    south: Double,
    east: Double,
    padding: Long,
    result: MethodChannel.Result,
  )

  /**
   * Properties map layer property names to values or expressions; the first refused one removes
   * the new layer again. enableInteraction lets its features be tapped and dragged.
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
    result: MethodChannel.Result,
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
    result: MethodChannel.Result,
  )

  fun layerSetProperties(
    layerId: String,
    properties: Map<String?, Any?>,
    result: MethodChannel.Result,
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
    result: MethodChannel.Result,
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
    result: MethodChannel.Result,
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
    result: MethodChannel.Result,
  )

  /**
   * The "type" entry picks geojson, vector, raster, raster-dem or image; video and any other type
   * answer UNSUPPORTED_SOURCE_TYPE.
   */
  fun styleAddSource(sourceId: String, properties: Map<String?, Any?>, result: MethodChannel.Result)

  fun rasterLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    result: MethodChannel.Result,
  )

  fun hillshadeLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    result: MethodChannel.Result,
  )

  fun colorReliefLayerAdd(
    sourceId: String,
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    result: MethodChannel.Result,
  )

  fun backgroundLayerAdd(
    layerId: String,
    belowLayerId: String?,
    minzoom: Double?,
    maxzoom: Double?,
    properties: Map<String?, Any?>,
    result: MethodChannel.Result,
  )

  /**
   * Built like the other layer adds, but a heatmap layer never joins the interactive layers.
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
    result: MethodChannel.Result,
  )

  fun sourceSetFeature(sourceId: String, geojsonFeature: String, result: MethodChannel.Result)

  /**
   * The source must exist; the state map is sent to the style as a JSON object.
   */
  fun sourceSetFeatureState(
    sourceId: String,
    featureId: String,
    state: Map<String?, Any?>,
    sourceLayer: String?,
    result: MethodChannel.Result,
  )

  /**
   * featureId and stateKey may be null and are passed on as they are.
   */
  fun sourceRemoveFeatureState(
    sourceId: String,
    featureId: String?,
    stateKey: String?,
    sourceLayer: String?,
    result: MethodChannel.Result,
  )

  fun sourceGetFeatureState(
    sourceId: String,
    featureId: String,
    sourceLayer: String?,
    result: MethodChannel.Result,
  )

  fun styleSetLight(light: Map<String?, Any?>, result: MethodChannel.Result)

  /**
   * The value is JSON text, parsed before it is set; unparsable text answers INVALID_ARGUMENT.
   */
  fun styleSetGlobalStateProperty(name: String, value: String, result: MethodChannel.Result)

  fun styleGetGlobalState(result: MethodChannel.Result)

  fun layerSetVisibility(layerId: String, visible: Boolean, result: MethodChannel.Result)

  /**
   * Answers the ids that matched no layer instead of an error.
   */
  fun layerSetVisibilityBatch(
    layerIds: List<String>,
    visible: Boolean,
    result: MethodChannel.Result,
  )

  fun layerSetZoomRange(
    layerId: String,
    minzoom: Double,
    maxzoom: Double,
    result: MethodChannel.Result,
  )

  fun layerGetVisibility(layerId: String, result: MethodChannel.Result)

  /**
   * Answers PNG bytes; a null side takes the view's current size.
   */
  fun mapTakeSnapshot(width: Long?, height: Long?, result: MethodChannel.Result)

  fun styleGetLayerIds(result: MethodChannel.Result)

  fun styleGetSourceIds(result: MethodChannel.Result)

  fun styleGetLayerProperties(layerId: String, result: MethodChannel.Result)

  fun styleGetSourceProperties(sourceId: String, result: MethodChannel.Result)

  /**
   * Text that begins with '{' is style JSON, anything else a URI; answered before the style loads.
   */
  fun styleSetStyle(style: String, result: MethodChannel.Result)
}
