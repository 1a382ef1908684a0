/*
 * Receives each host call from Dart and hands it to the MapCalls behind it, passing along a
 * MethodChannel.Result built from the Pigeon callback. Most overrides go through a short chain:
 * unit or call decides how the reply is converted, addLayer and addSource first check the id,
 * withMap checks readiness, and answer runs the body inside a try. mapWaitForMap, mapPause and
 * mapResume skip the readiness check and go straight to answer. The one piece of state that
 * changes between calls is the list of parked waiters, which mapWaitForMap and the fan-out result
 * share. The two extension casts at the top are what the converter objects in this package call.
 */
package org.maplibre.maplibregl

import android.util.Log
import io.flutter.plugin.common.MethodChannel

// Casts a channel reply to a list of strings.
internal fun Any?.strings(): List<String> = (this as List<*>).map { it as String }

// Casts a channel reply to a string-to-string map.
internal fun Any?.stringMap(): Map<String, String> =
  (this as Map<*, *>).entries.associate { (k, v) -> (k as String) to (v as String) }

/**
 * Dispatches Dart→native calls onto the map.
 *
 * Each call is answered through a `MethodChannel.Result` that forwards to the
 * Pigeon callback. Calls that need the map fail with `MAP_NOT_READY` while it
 * isn't ready, and exceptions are reported to the caller.
 */
internal class MapHostApi(
    private val map: MapCalls,
) : MapLibreMapHostApi {

    /**
     * Results of callers waiting for the map. A non-empty list means a wait has been started and
     * not yet answered, so its size decides whether a new call starts one. It is filled only by
     * mapWaitForMap and emptied only by takeAll.
     */
    private val mapWaiters = mutableListOf<MethodChannel.Result>()

    /**
     * Answers every caller parked in [mapWaitForMap] at once.
     */
    private val allMapWaiters = object : MethodChannel.Result {
        // Copies the list and clears it before any waiter is answered. If a waiter's callback
        // calls mapWaitForMap during the loop, it lands in the fresh list and starts a new wait
        // instead of being swept into this one. A second answer after the first finds the list
        // empty and reaches nobody.
        private fun takeAll(): List<MethodChannel.Result> {
            val waiters = mapWaiters.toList()
            mapWaiters.clear()
            return waiters
        }

        override fun success(result: Any?) {
            takeAll().forEach { it.success(result) }
        }

        // Also reached from answer when map.mapWaitForMap throws. In that case every parked caller
        // gets code "error", and the list is emptied so the next call starts a new attempt.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            takeAll().forEach { it.error(errorCode, errorMessage, errorDetails) }
        }

        override fun notImplemented() {
            takeAll().forEach { it.notImplemented() }
        }
    }

    /**
     * Goes straight to answer, not withMap, so it runs even while the map isn't ready. Example:
     * calls A then B arrive while the map loads. A makes the size 1 and starts map.mapWaitForMap;
     * B makes it 2 and only parks. When the map answers, A and B both get the reply and the list
     * is empty again.
     */
    override fun mapWaitForMap(callback: (Result<Unit>) -> Unit) {
        // Only the first waiter starts the wait; later ones are parked and
        // answered together with it.
        mapWaiters.add(PigeonMethodResult.unit(callback))
        if (mapWaiters.size == 1) {
            // allMapWaiters is the result handed to the map, so a single reply from the map
            // answers every parked caller.
            answer(allMapWaiters) { map.mapWaitForMap(it) }
        }
    }

    override fun mapUpdate(
        options: PgMapOptions,
        callback: (Result<PgCameraPosition?>) -> Unit,
    ) = call(callback, { it as PgCameraPosition? }) { map.mapUpdate(options, it) }

    override fun cameraAnimate(
        cameraUpdate: PgCameraUpdate,
        duration: Long?,
        callback: (Result<Boolean?>) -> Unit,
    ) = call(callback, { it as Boolean? }) { map.cameraAnimate(cameraUpdate, duration, it) }

    override fun cameraMove(
        cameraUpdate: PgCameraUpdate,
        callback: (Result<Boolean?>) -> Unit,
    ) = call(callback, { it as Boolean? }) { map.cameraMove(cameraUpdate, it) }

    override fun mapUpdateMyLocationTrackingMode(
        mode: PgMyLocationTrackingMode,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.mapUpdateMyLocationTrackingMode(mode, it) }

    override fun locationComponentSetTrackingCameraOptions(
        tilt: Double,
        duration: Long?,
        callback: (Result<Boolean?>) -> Unit,
    ) = call(callback, { it as Boolean? }) {
        map.locationComponentSetTrackingCameraOptions(tilt, duration, it)
    }

    override fun locationComponentSetManualLocation(
        update: PgManualLocationUpdate,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.locationComponentSetManualLocation(update, it) }

    override fun mapMatchMapLanguageWithDeviceDefault(callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.mapMatchMapLanguageWithDeviceDefault(it) }

    override fun mapUpdateContentInsets(
        insets: PgEdgeInsets,
        animated: Boolean,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.mapUpdateContentInsets(insets, animated, it) }

    override fun mapSetMapLanguage(language: String, callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.mapSetMapLanguage(language, it) }

    override fun mapSetTelemetryEnabled(enabled: Boolean, callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.mapSetTelemetryEnabled(enabled, it) }

    override fun mapGetTelemetryEnabled(callback: (Result<Boolean>) -> Unit) =
        call(callback, { it as Boolean }) { map.mapGetTelemetryEnabled(it) }

    /**
     * The range check runs inside unit, after the readiness check. An unready map therefore
     * answers MAP_NOT_READY even for an out-of-range fps.
     */
    override fun mapSetMaximumFps(fps: Long, callback: (Result<Unit>) -> Unit) = unit(callback) {
        // Refusing beats truncating: `fps: 4294967316` would become 20 and
        // look like success.
        if (fps.toInt().toLong() == fps) {
            map.mapSetMaximumFps(fps, it)
        } else {
            // Accepted values are exactly the Int range, -2147483648 to 2147483647. For example,
            // 2147483648 becomes -2147483648 after toInt, fails the comparison and ends up here.
            it.error(StyleChecks.INVALID_ARGUMENT, "fps does not fit in a 32-bit int (got $fps)", null)
        }
    }

    override fun mapForceOnlineMode(callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.mapForceOnlineMode(it) }

    /**
     * Uses answer directly, so the pause reaches the map whether or not it is ready; only a thrown
     * exception turns into an error reply.
     */
    override fun mapPause(callback: (Result<Unit>) -> Unit) =
        answer(PigeonMethodResult.unit(callback)) { map.mapPause(it) }

    /**
     * Same as mapPause: there is no readiness check, but exceptions are still reported to the
     * caller.
     */
    override fun mapResume(callback: (Result<Unit>) -> Unit) =
        answer(PigeonMethodResult.unit(callback)) { map.mapResume(it) }

    override fun cameraEase(
        cameraUpdate: PgCameraUpdate,
        duration: Long?,
        interpolation: PgCameraAnimationInterpolation?,
        callback: (Result<Boolean>) -> Unit,
    ) = call(callback, { it as Boolean }) {
        map.cameraEase(cameraUpdate, duration, interpolation, it)
    }

    override fun mapQueryCameraPosition(callback: (Result<PgCameraPosition?>) -> Unit) =
        call(callback, { it as PgCameraPosition }) { map.mapQueryCameraPosition(it) }

    override fun mapEditGeoJsonSource(
        id: String,
        data: String,
        callback: (Result<Boolean>) -> Unit,
    ) = call(callback, { it as Boolean }) { map.mapEditGeoJsonSource(id, data, it) }

    override fun mapEditGeoJsonUrl(
        id: String,
        url: String,
        callback: (Result<Boolean>) -> Unit,
    ) = call(callback, { it as Boolean }) { map.mapEditGeoJsonUrl(id, url, it) }

    override fun mapSetLayerFilter(
        id: String,
        filter: String,
        callback: (Result<Boolean>) -> Unit,
    ) = call(callback, { it as Boolean }) { map.mapSetLayerFilter(id, filter, it) }

    override fun mapGetStyle(callback: (Result<String?>) -> Unit) =
        call(callback, { it as String? }) { map.mapGetStyle(it) }

    override fun mapSetCustomHeaders(
        headers: Map<String?, String?>,
        filter: List<String>,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.mapSetCustomHeaders(headers, filter, it) }

    /**
     * MapGetCustomHeaders casts the reply to a String map and copies it with toMap into the
     * nullable-key map type the callback expects.
     */
    override fun mapGetCustomHeaders(
        callback: (Result<Map<String?, String>>) -> Unit,
    ) = call(callback, MapGetCustomHeaders) { map.mapGetCustomHeaders(it) }

    /**
     * The converter object only casts the reply to a list of strings through strings(). A non-list
     * reply or a non-string element makes the cast throw.
     */
    override fun mapQueryRenderedFeaturesAtPoint(
        x: Double,
        y: Double,
        layerIds: List<String>,
        filter: String?,
        callback: (Result<List<String?>>) -> Unit,
    ) = call(callback, MapQueryRenderedFeaturesAtPoint) {
        map.mapQueryRenderedFeaturesAtPoint(x, y, layerIds, filter, it)
    }

    override fun mapQueryRenderedFeaturesInRect(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        layerIds: List<String>,
        filter: String?,
        callback: (Result<List<String?>>) -> Unit,
    ) = call(callback, MapQueryRenderedFeaturesInRect) {
        map.mapQueryRenderedFeaturesInRect(left, top, right, bottom, layerIds, filter, it)
    }

    override fun mapQuerySourceFeatures(
        sourceId: String,
        sourceLayerId: String?,
        filter: String?,
        callback: (Result<List<String?>>) -> Unit,
    ) = call(callback, MapQuerySourceFeatures) {
        map.mapQuerySourceFeatures(sourceId, sourceLayerId, filter, it)
    }

    /**
     * Accepts any numeric reply and narrows it with toLong. An Int 14 becomes 14L and a Double
     * 14.9 becomes 14. A non-number or null reply makes the cast throw.
     */
    override fun sourceGetClusterExpansionZoom(
        sourceId: String,
        clusterId: Long,
        callback: (Result<Long>) -> Unit,
    ) = call(callback, { (it as Number).toLong() }) {
        map.sourceGetClusterExpansionZoom(sourceId, clusterId, it)
    }

    override fun sourceGetClusterChildren(
        sourceId: String,
        clusterId: Long,
        callback: (Result<List<String?>>) -> Unit,
    ) = call(callback, SourceGetClusterChildren) {
        map.sourceGetClusterChildren(sourceId, clusterId, it)
    }

    override fun sourceGetClusterLeaves(
        sourceId: String,
        clusterId: Long,
        limit: Long,
        offset: Long,
        callback: (Result<List<String?>>) -> Unit,
    ) = call(callback, SourceGetClusterLeaves) {
        map.sourceGetClusterLeaves(sourceId, clusterId, limit, offset, it)
    }

    override fun mapInvalidateAmbientCache(callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.mapInvalidateAmbientCache(it) }

    override fun mapClearAmbientCache(callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.mapClearAmbientCache(it) }

    override fun locationComponentGetLastLocation(
        callback: (Result<PgLatLng?>) -> Unit,
    ) = call(callback, { it as PgLatLng? }) { map.locationComponentGetLastLocation(it) }

    override fun mapGetVisibleRegion(callback: (Result<PgLatLngBounds?>) -> Unit) =
        call(callback, { it as PgLatLngBounds }) { map.mapGetVisibleRegion(it) }

    override fun styleAddImage(
        name: String,
        bytes: ByteArray,
        length: Long,
        sdf: Boolean,
        pixelRatio: Double?,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.styleAddImage(name, bytes, length, sdf, pixelRatio, it) }

    /**
     * Goes through addSource, so the image source id is checked for a duplicate before the image
     * bytes are handed to the map.
     */
    override fun styleAddImageSource(
        imageSourceId: String,
        bytes: ByteArray,
        length: Long,
        coordinates: PgLatLngQuad,
        callback: (Result<Unit>) -> Unit,
    ) = addSource(imageSourceId, callback) {
        map.styleAddImageSource(imageSourceId, bytes, length, coordinates, it)
    }

    /**
     * Uses plain unit with no duplicate-id check. Null bytes, length or coordinates are passed
     * through to the map as given.
     */
    override fun styleUpdateImageSource(
        imageSourceId: String,
        bytes: ByteArray?,
        length: Long?,
        coordinates: PgLatLngQuad?,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) {
        map.styleUpdateImageSource(imageSourceId, bytes, length, coordinates, it)
    }

    override fun mapToScreenLocation(
        latitude: Double,
        longitude: Double,
        callback: (Result<PgScreenPoint>) -> Unit,
    ) = call(callback, { it as PgScreenPoint }) { map.mapToScreenLocation(latitude, longitude, it) }

    override fun mapToScreenLocationBatch(
        coordinates: DoubleArray,
        callback: (Result<DoubleArray>) -> Unit,
    ) = call(callback, { it as DoubleArray }) { map.mapToScreenLocationBatch(coordinates, it) }

    override fun styleRemoveSource(sourceId: String, callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.styleRemoveSource(sourceId, it) }

    /**
     * Only imageLayerId is checked against existing layers; imageSourceId is passed straight to
     * the map.
     */
    override fun styleAddLayer(
        imageLayerId: String,
        imageSourceId: String,
        minzoom: Double?,
        maxzoom: Double?,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(imageLayerId, callback) {
        map.styleAddLayer(imageLayerId, imageSourceId, minzoom, maxzoom, it)
    }

    override fun styleAddLayerBelow(
        imageLayerId: String,
        imageSourceId: String,
        belowLayerId: String,
        minzoom: Double?,
        maxzoom: Double?,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(imageLayerId, callback) {
        map.styleAddLayerBelow(imageLayerId, imageSourceId, belowLayerId, minzoom, maxzoom, it)
    }

    override fun styleRemoveLayer(layerId: String, callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.styleRemoveLayer(layerId, it) }

    override fun styleMoveLayer(
        layerId: String,
        belowLayerId: String?,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.styleMoveLayer(layerId, belowLayerId, it) }

    override fun styleSetFilter(
        layerId: String,
        filter: String?,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.styleSetFilter(layerId, filter, it) }

    override fun styleGetFilter(layerId: String, callback: (Result<String?>) -> Unit) =
        call(callback, { it as String? }) { map.styleGetFilter(layerId, it) }

    override fun mapToLatLng(
        x: Double,
        y: Double,
        callback: (Result<PgLatLng?>) -> Unit,
    ) = call(callback, { it as PgLatLng }) { map.mapToLatLng(x, y, it) }

    override fun mapGetMetersPerPixelAtLatitude(
        latitude: Double,
        callback: (Result<Double>) -> Unit,
    ) = call(callback, { it as Double }) { map.mapGetMetersPerPixelAtLatitude(latitude, it) }

    /**
     * Adding a GeoJSON source checks the id first, while sourceSetGeoJson below sends new data
     * with no such check.
     */
    override fun sourceAddGeoJson(
        sourceId: String,
        geojson: String,
        callback: (Result<Unit>) -> Unit,
    ) = addSource(sourceId, callback) { map.sourceAddGeoJson(sourceId, geojson, it) }

    override fun sourceSetGeoJson(
        sourceId: String,
        geojson: String,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.sourceSetGeoJson(sourceId, geojson, it) }

    override fun mapSetCameraBounds(
        west: Double,
        north: Double,
        south: Double,
        east: Double,
        padding: Long,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.mapSetCameraBounds(west, north, south, east, padding, it) }

    /**
     * Like every *LayerAdd override here, this goes through addLayer keyed on layerId. The layer
     * is added only when the map is ready and the id is not rejected as a duplicate.
     */
    override fun symbolLayerAdd(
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
    ) = addLayer(layerId, callback) {
        map.symbolLayerAdd(
            sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
            enableInteraction, properties, it,
        )
    }

    override fun lineLayerAdd(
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
    ) = addLayer(layerId, callback) {
        map.lineLayerAdd(
            sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
            enableInteraction, properties, it,
        )
    }

    override fun layerSetProperties(
        layerId: String,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.layerSetProperties(layerId, properties, it) }

    override fun circleLayerAdd(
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
    ) = addLayer(layerId, callback) {
        map.circleLayerAdd(
            sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
            enableInteraction, properties, it,
        )
    }

    override fun fillLayerAdd(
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
    ) = addLayer(layerId, callback) {
        map.fillLayerAdd(
            sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
            enableInteraction, properties, it,
        )
    }

    override fun fillExtrusionLayerAdd(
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
    ) = addLayer(layerId, callback) {
        map.fillExtrusionLayerAdd(
            sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
            enableInteraction, properties, it,
        )
    }

    /**
     * A generic source add, checked through addSource in the same way as the image and GeoJSON
     * adds.
     */
    override fun styleAddSource(
        sourceId: String,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = addSource(sourceId, callback) { map.styleAddSource(sourceId, properties, it) }

    override fun rasterLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(layerId, callback) {
        map.rasterLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, it)
    }

    override fun hillshadeLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(layerId, callback) {
        map.hillshadeLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, it)
    }

    override fun colorReliefLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(layerId, callback) {
        map.colorReliefLayerAdd(sourceId, layerId, belowLayerId, minzoom, maxzoom, properties, it)
    }

    /**
     * The only layer add without a source id; the duplicate check still keys on layerId.
     */
    override fun backgroundLayerAdd(
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(layerId, callback) {
        map.backgroundLayerAdd(layerId, belowLayerId, minzoom, maxzoom, properties, it)
    }

    override fun heatmapLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        sourceLayer: String?,
        minzoom: Double?,
        maxzoom: Double?,
        filter: String?,
        properties: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = addLayer(layerId, callback) {
        map.heatmapLayerAdd(
            sourceId, layerId, belowLayerId, sourceLayer, minzoom, maxzoom, filter, properties, it,
        )
    }

    override fun sourceSetFeature(
        sourceId: String,
        geojsonFeature: String,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.sourceSetFeature(sourceId, geojsonFeature, it) }

    override fun sourceSetFeatureState(
        sourceId: String,
        featureId: String,
        state: Map<String?, Any?>,
        sourceLayer: String?,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) {
        map.sourceSetFeatureState(sourceId, featureId, state, sourceLayer, it)
    }

    override fun sourceRemoveFeatureState(
        sourceId: String,
        featureId: String?,
        stateKey: String?,
        sourceLayer: String?,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) {
        map.sourceRemoveFeatureState(sourceId, featureId, stateKey, sourceLayer, it)
    }

    override fun sourceGetFeatureState(
        sourceId: String,
        featureId: String,
        sourceLayer: String?,
        callback: (Result<String?>) -> Unit,
    ) = call(callback, { it as String? }) {
        map.sourceGetFeatureState(sourceId, featureId, sourceLayer, it)
    }

    override fun styleSetLight(
        light: Map<String?, Any?>,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.styleSetLight(light, it) }

    override fun styleSetGlobalStateProperty(
        name: String,
        value: String,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.styleSetGlobalStateProperty(name, value, it) }

    override fun styleGetGlobalState(callback: (Result<String?>) -> Unit) =
        call(callback, { it as String }) { map.styleGetGlobalState(it) }

    override fun layerSetVisibility(
        layerId: String,
        visible: Boolean,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.layerSetVisibility(layerId, visible, it) }

    /**
     * A null reply passes through as null because of the safe call. Otherwise every element must
     * be a String, or strings() throws.
     */
    override fun layerSetVisibilityBatch(
        layerIds: List<String>,
        visible: Boolean,
        callback: (Result<List<String?>?>) -> Unit,
    ) = call(callback, { it?.strings() }) {
        map.layerSetVisibilityBatch(layerIds, visible, it)
    }

    override fun layerSetZoomRange(
        layerId: String,
        minzoom: Double,
        maxzoom: Double,
        callback: (Result<Unit>) -> Unit,
    ) = unit(callback) { map.layerSetZoomRange(layerId, minzoom, maxzoom, it) }

    override fun layerGetVisibility(layerId: String, callback: (Result<Boolean?>) -> Unit) =
        call(callback, { it as Boolean? }) { map.layerGetVisibility(layerId, it) }

    override fun mapTakeSnapshot(
        width: Long?,
        height: Long?,
        callback: (Result<ByteArray?>) -> Unit,
    ) = call(callback, { it as ByteArray? }) { map.mapTakeSnapshot(width, height, it) }

    override fun styleGetLayerIds(
        callback: (Result<List<String?>?>) -> Unit,
    ) = call(callback, StyleGetLayerIds) { map.styleGetLayerIds(it) }

    override fun styleGetSourceIds(
        callback: (Result<List<String?>?>) -> Unit,
    ) = call(callback, StyleGetSourceIds) { map.styleGetSourceIds(it) }

    override fun styleGetLayerProperties(layerId: String, callback: (Result<String?>) -> Unit) =
        call(callback, { it as String? }) { map.styleGetLayerProperties(layerId, it) }

    override fun styleGetSourceProperties(sourceId: String, callback: (Result<String?>) -> Unit) =
        call(callback, { it as String? }) { map.styleGetSourceProperties(sourceId, it) }

    override fun styleSetStyle(style: String, callback: (Result<Unit>) -> Unit) =
        unit(callback) { map.styleSetStyle(style, it) }

    // Calls that touch the map fail with MAP_NOT_READY while the map isn't ready.
    private fun unit(
        callback: (Result<Unit>) -> Unit,
        body: (MethodChannel.Result) -> Unit,
    ) = withMap(PigeonMethodResult.unit(callback), body)

    /**
     * The generic form of unit. convert turns the raw reply into the callback's type T and is
     * handed to PigeonMethodResult together with the callback. The body still runs only through
     * withMap's readiness check.
     */
    private fun <T> call(
        callback: (Result<T>) -> Unit,
        convert: (Any?) -> T,
        body: (MethodChannel.Result) -> Unit,
    ) = withMap(PigeonMethodResult(callback, convert), body)

    // Runs [body] only if the layer id is not already in use.
    private fun addLayer(
        layerId: String,
        callback: (Result<Unit>) -> Unit,
        body: (MethodChannel.Result) -> Unit,
    ) = unit(callback) {
        // Steps run in this order: readiness through withMap, then the duplicate check, then body.
        // rejectDuplicateLayerId is given the result. When it returns true, nothing here answers
        // the caller, only that check can, and body never runs.
        if (!map.rejectDuplicateLayerId(layerId, it)) body(it)
    }

    // Runs [body] only if the source id is not already in use.
    private fun addSource(
        sourceId: String,
        callback: (Result<Unit>) -> Unit,
        body: (MethodChannel.Result) -> Unit,
    ) = unit(callback) {
        // Same shape as addLayer, but keyed on the source id through rejectDuplicateSourceId.
        if (!map.rejectDuplicateSourceId(sourceId, it)) body(it)
    }

    /**
     * Readiness is tested on each call as it arrives, not cached. A map that stops being ready
     * starts refusing calls again.
     */
    private fun withMap(
        result: MethodChannel.Result,
        body: (MethodChannel.Result) -> Unit,
    ) = answer(result) {
        if (map.isMapReady()) {
            body(it)
        } else {
            // The error goes to the same result body would have used. The Pigeon callback sees a
            // failure with code MAP_NOT_READY and null details.
            it.error(MAP_NOT_READY, MAP_NOT_READY_MESSAGE, null)
        }
    }

    // A failure is logged and delivered to the caller instead of escaping.
    private fun answer(
        result: MethodChannel.Result,
        body: (MethodChannel.Result) -> Unit,
    ) = try {
        // Only exceptions thrown while body runs synchronously are caught here. A failure the map
        // reports later through the result takes that path instead. Anything that is not a
        // RuntimeException, such as an Error, propagates.
        body(result)
    } catch (e: RuntimeException) {
        // callName scans the exception's stack trace to name the host method that failed.
        Log.e(TAG, "The map call ${callName(e)} failed", e)
        // The caller receives the fixed code "error", the exception message (which may be null)
        // and the full stack trace string as details.
        result.error("error", e.message, Log.getStackTraceString(e))
    }

    companion object {
        private const val TAG = "MapHostApi"
        /**
         * The error code shared by every call that withMap turns away.
         */
        private const val MAP_NOT_READY = "MAP_NOT_READY"
        private const val MAP_NOT_READY_MESSAGE =
            "Map is not ready (activity may have been recreated)"

        // Names of the host API methods, used to find the failing call in a
        // stack trace.
        private val callNames = MapLibreMapHostApi::class.java.methods
            .mapTo(mutableSetOf()) { it.name }

        /**
         * Walks the frames innermost first and returns the first frame in this class whose method
         * name is a host API method. Example: an exception inside mapUpdate's body passes through
         * the answer, withMap and call frames. These are skipped because callNames holds only
         * interface method names, so "mapUpdate" is returned. With no matching frame the result is
         * "unknown".
         */
        internal fun callName(e: Throwable): String = e.stackTrace
            .firstOrNull { it.className == MapHostApi::class.java.name && it.methodName in callNames }
            ?.methodName
            ?: "unknown"
    }
}
