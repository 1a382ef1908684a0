/*
 * Carries out one map view's calls from the Dart side on the renderer's map and sends the map's
 * events back through flutterApi. getMapAsync hands the map to onMapReady, which installs the
 * camera, click, missing-image, location and touch listeners; start then loads the style. Each
 * style load runs onStyleLoaded, which marks the map ready, applies the location component and
 * answers waiting mapWaitForMap results. Style calls go through withStyle and answer
 * STYLE_NOT_READY while no style is loaded. Most sink setters write straight to the map; the style
 * string and location settings are kept in fields and applied on load.
 */
package org.maplibre.maplibregl

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import android.location.Location
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.math.hypot
import kotlin.math.roundToInt
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.location.LocationComponentOptions
import org.maplibre.android.location.engine.LocationEngineRequest
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.OnMapReadyCallback
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyValue
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.android.style.sources.ImageSource
import org.maplibre.android.style.sources.RasterDemSource
import org.maplibre.android.style.sources.RasterSource
import org.maplibre.android.style.sources.Source
import org.maplibre.android.style.sources.VectorSource
import org.maplibre.geojson.Feature

/**
 * Runs one map view: carries out the Dart side's calls on the renderer's map, keeps the options
 * the Dart side sets, and sends the map's events back through [flutterApi].
 *
 * The map is ready once its first style has loaded.
 */
class MapLibreMapController(
    private val mapView: MapView,
    private val flutterApi: MapLibreMapFlutterApi,
    private val dragEnabled: Boolean,
) : MapCalls, MapLibreMapOptionsSink, OnMapReadyCallback {

    /**
     * Renderer pixels per logical pixel; insets and meters-per-pixel are scaled by it, e.g. a 10
     * inset at density 2 pads 20 pixels.
     */
    private val density = mapView.resources.displayMetrics.density
    /**
     * Host API over this controller: the Dart side's calls come back in through the MapCalls
     * methods below.
     */
    private val hostApi = MapHostApi(this)
    /**
     * Set only in onMapReady; as a lateinit, any use before that throws.
     */
    private lateinit var map: MapLibreMap
    /**
     * Set by start; until then setStyleString only records the style and start loads it.
     */
    private var started = false
    /**
     * Set true on the first style load and never cleared, so later style reloads don't make
     * mapWaitForMap wait again.
     */
    private var mapReady = false
    /**
     * Results from mapWaitForMap that arrived before the first style load; answered and emptied in
     * onStyleLoaded.
     */
    private val mapReadyResults = mutableListOf<MethodChannel.Result>()
    /**
     * JSON text or a URI, told apart in loadStyle; starts as an empty style.
     */
    private var styleString = DEFAULT_STYLE
    /**
     * When true, each camera move is sent to the Dart side and mapUpdate answers with the camera
     * position.
     */
    private var trackCameraPosition = false
    /**
     * When true, a tap on an interactive feature sends a map click after the feature tap.
     */
    private var featureTapsTriggersMapClick = false
    /**
     * Layers added with enableInteraction; only their features can be tapped or dragged.
     */
    private val interactiveLayerIds = mutableSetOf<String>()
    /**
     * Kept so the location component can be switched on or off once a style has loaded.
     */
    private var myLocationEnabled = false
    /**
     * Only "platform" gives the location component an engine request; any other value gives it
     * null.
     */
    private var locationSource = "platform"
    /**
     * The platform source's request, built with the default 1000 ms interval until the Dart side
     * sets its own.
     */
    private var locationEngineRequest = LocationEngineRequest.Builder(DEFAULT_LOCATION_INTERVAL_MS).build()
    /**
     * Applied to the component's options each time updateLocationComponent runs.
     */
    private var puckStyle = LocationPuckStyle.DEFAULT
    /**
     * Takes manual locations through offer and hands them on through flush when my-location is on.
     */
    private val pendingManualLocation = PendingManualLocation<Location>()
    /**
     * The feature drag in progress, from a down on an interactive feature until the touch lifts or
     * is cancelled; null otherwise.
     */
    private var drag: Drag? = null

    /** A feature held by a touch: where the touch began and where it was last. */
    private class Drag(val id: Any?, val origin: LatLng, var previous: LatLng, val down: PointF) {
        /**
         * Turns true once the touch has moved past the slop and the start event has gone out;
         * until then the touch belongs to the map.
         */
        var started = false
    }

    init {
        // The map arrives later in onMapReady, so map stays unset until then.
        mapView.getMapAsync(this)
    }

    fun getView(): View = mapView

    fun getHostApi(): MapLibreMapHostApi = hostApi

    /**
     * Stores the map and installs its listeners; no style is loaded here, which start does.
     */
    override fun onMapReady(map: MapLibreMap) {
        this.map = map
        // Camera moves reach the Dart side only while trackCameraPosition is set, and the reply is
        // ignored.
        map.addOnCameraMoveListener {
            if (trackCameraPosition) {
                flutterApi.onCameraMove(
                    Convert.toPgCameraPosition(map.cameraPosition), PigeonReplies.IGNORE,
                )
            }
        }
        map.addOnMapClickListener(::onMapClick)
        // When the style asks for an image it lacks, an asset icon of that id is loaded at the
        // screen density and added as a non-SDF image; if none loads, the image stays missing.
        map.addOnStyleImageMissingListener { id ->
            AssetIcons.load(mapView.context.assets, id, density)?.let { map.style?.addImage(id, it, false) }
        }
        // Every location update from the component goes to the Dart side as a PgUserLocation.
        map.locationComponent.setOnLocationUpdateListener {
            flutterApi.onUserLocationUpdated(toPgUserLocation(it), PigeonReplies.IGNORE)
        }
        // Touches go to onTouch first; returning false leaves them to the map view.
        mapView.setOnTouchListener { _, event -> onTouch(event) }
    }

    /** Loads the style; the map is ready once it has loaded. */
    fun start() {
        // Set before loading so that later setStyleString calls reload the style themselves.
        started = true
        mapView.onResume()
        // The first load of the recorded style; onStyleLoaded then marks the map ready.
        loadStyle()
    }

    /**
     * Jumps the camera without animation; nothing is answered.
     */
    fun moveCamera(position: CameraPosition) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position))
    }

    private fun loadStyle() {
        val builder = Style.Builder()
        // Text whose first non-blank character is '{' is read as style JSON, e.g. DEFAULT_STYLE;
        // anything else is taken as a URI.
        if (styleString.trimStart().startsWith("{")) builder.fromJson(styleString) else builder.fromUri(styleString)
        // The callback runs for each style this loads, including reloads from setStyleString.
        map.setStyle(builder) { onStyleLoaded() }
    }

    private fun onStyleLoaded() {
        // Interactive layers registered under the previous style are forgotten; a layer must be
        // added again with enableInteraction to be tappable.
        interactiveLayerIds.clear()
        mapReady = true
        // The location component needs a loaded style, so it is applied here and not earlier.
        updateLocationComponent()
        // Copied and cleared before answering, so a success callback that calls mapWaitForMap
        // again cannot change the list being walked; with mapReady already true, that call is
        // answered at once.
        val results = mapReadyResults.toList()
        mapReadyResults.clear()
        results.forEach { it.success(null) }
    }

    // ---- MapCalls: readiness and lifecycle ----

    override fun isMapReady(): Boolean = mapReady

    override fun mapWaitForMap(result: MethodChannel.Result) {
        // Answers at once after the first style load; earlier calls wait in mapReadyResults.
        if (mapReady) result.success(null) else mapReadyResults.add(result)
    }

    override fun mapPause(result: MethodChannel.Result) {
        // Pauses the view's rendering; mapResume resumes it.
        mapView.onPause()
        result.success(null)
    }

    override fun mapResume(result: MethodChannel.Result) {
        mapView.onResume()
        result.success(null)
    }

    override fun rejectDuplicateLayerId(layerId: String, result: MethodChannel.Result): Boolean =
        rejectDuplicate("Layer", layerId, result) { it.getLayer(layerId) != null }

    override fun rejectDuplicateSourceId(sourceId: String, result: MethodChannel.Result): Boolean =
        rejectDuplicate("Source", sourceId, result) { it.getSource(sourceId) != null }

    /** True once the caller has been answered: the style is not loaded or already holds the id. */
    private fun rejectDuplicate(
        kind: String,
        id: String,
        result: MethodChannel.Result,
        exists: (Style) -> Boolean,
    ): Boolean {
        // With no style loaded nothing can be checked, so the caller gets STYLE_NOT_READY and the
        // method returns true.
        val style = map.style
        when {
            style == null -> result.error(StyleChecks.STYLE_NOT_READY, StyleChecks.STYLE_NOT_READY_MESSAGE, null)
            // E.g. kind "Layer" and id "roads" answer "Layer 'roads' already exists.".
            exists(style) -> result.error(StyleChecks.INVALID_ARGUMENT, "$kind '$id' already exists.", null)
            else -> return false
        }
        return true
    }

    // ---- MapCalls: camera ----

    override fun mapUpdate(options: PgMapOptions, result: MethodChannel.Result) {
        // This controller is passed as the sink, so the options land in the MapLibreMapOptionsSink
        // setters below.
        PigeonConvert.applyMapOptions(options, this, density)
        // Read after the options are applied, so a call that turns tracking on already gets the
        // position.
        result.success(if (trackCameraPosition) Convert.toPgCameraPosition(map.cameraPosition) else null)
    }

    override fun cameraMove(cameraUpdate: PgCameraUpdate, result: MethodChannel.Result) {
        // Non-finite values are refused before any conversion, with the reason as the error
        // message.
        if (rejectNonFinite(cameraUpdate, result)) return
        map.moveCamera(PigeonConvert.toCameraUpdate(cameraUpdate, map, density))
        // A move is instant, so it answers true; only the animated moves can be cancelled.
        result.success(true)
    }

    override fun cameraAnimate(cameraUpdate: PgCameraUpdate, duration: Long?, result: MethodChannel.Result) {
        if (rejectNonFinite(cameraUpdate, result)) return
        // Without a duration the animation takes DEFAULT_ANIMATION_MS.
        map.animateCamera(
            PigeonConvert.toCameraUpdate(cameraUpdate, map, density),
            duration?.toInt() ?: DEFAULT_ANIMATION_MS,
            moveResult(result),
        )
    }

    override fun cameraEase(
        cameraUpdate: PgCameraUpdate,
        duration: Long?,
        interpolation: PgCameraAnimationInterpolation?,
        result: MethodChannel.Result,
    ) {
        if (rejectNonFinite(cameraUpdate, result)) return
        // The third argument is true for every interpolation except LINEAR, so a null
        // interpolation eases too.
        map.easeCamera(
            PigeonConvert.toCameraUpdate(cameraUpdate, map, density),
            duration?.toInt() ?: DEFAULT_ANIMATION_MS,
            interpolation != PgCameraAnimationInterpolation.LINEAR,
            moveResult(result),
        )
    }

    private fun rejectNonFinite(cameraUpdate: PgCameraUpdate, result: MethodChannel.Result): Boolean {
        // A null reason means every value is finite and the move goes ahead.
        val reason = PigeonConvert.nonFiniteReason(cameraUpdate) ?: return false
        result.error(StyleChecks.INVALID_ARGUMENT, reason, null)
        return true
    }

    /** True once the caller has been told [message]: the values it passed fail their check. */
    private fun reject(passes: Boolean, message: String, result: MethodChannel.Result): Boolean {
        if (!passes) result.error(StyleChecks.INVALID_ARGUMENT, message, null)
        return !passes
    }

    /** True once the move lands, false when another move cancels it. */
    private fun moveResult(result: MethodChannel.Result) = object : MapLibreMap.CancelableCallback {
        // The result is answered from whichever of the two callbacks the renderer calls for this
        // move.
        override fun onCancel() = result.success(false)

        override fun onFinish() = result.success(true)
    }

    override fun mapQueryCameraPosition(result: MethodChannel.Result) =
        result.success(Convert.toPgCameraPosition(map.cameraPosition))

    override fun mapGetVisibleRegion(result: MethodChannel.Result) {
        // Answered as the southwest corner from latSouth and lonWest, then the northeast corner
        // from latNorth and lonEast.
        val bounds = map.projection.visibleRegion
        result.success(
            PgLatLngBounds(
                PgLatLng(bounds.latSouth, bounds.lonWest), PgLatLng(bounds.latNorth, bounds.lonEast),
            ),
        )
    }

    override fun mapToScreenLocation(latitude: Double, longitude: Double, result: MethodChannel.Result) {
        // Only latitude is range-checked; longitude goes to LatLng as given.
        if (reject(latitude in -90.0..90.0, StyleChecks.LATITUDE_OUT_OF_RANGE, result)) return
        result.success(toPgScreenPoint(map.projection.toScreenLocation(LatLng(latitude, longitude))))
    }

    /** [coordinates] holds latitude, longitude pairs; the answer holds x, y pairs. */
    override fun mapToScreenLocationBatch(coordinates: DoubleArray, result: MethodChannel.Result) {
        // Even indices hold latitudes: [10.0, 20.0, 30.0, 40.0] gives 10.0 and 30.0.
        val latitudes = (coordinates.indices step 2).map { coordinates[it] }
        // One latitude outside -90..90 refuses the whole batch before any point is projected.
        if (reject(latitudes.all { it in -90.0..90.0 }, StyleChecks.LATITUDE_OUT_OF_RANGE, result)) return
        // Same size as the input, so each x, y pair lands in the slots of its latitude, longitude
        // pair.
        val points = DoubleArray(coordinates.size)
        // With an odd length, e.g. 5, two pairs are projected; the last value is checked as a
        // latitude but its slot stays 0.0.
        for (i in 0 until coordinates.size / 2) {
            val point = toPgScreenPoint(
                map.projection.toScreenLocation(LatLng(coordinates[2 * i], coordinates[2 * i + 1])),
            )
            points[2 * i] = point.x
            points[2 * i + 1] = point.y
        }
        result.success(points)
    }

    override fun mapToLatLng(x: Double, y: Double, result: MethodChannel.Result) {
        // x and y are logical pixels, scaled by toPixels before they are unprojected.
        if (reject(StyleChecks.isFinite(x, y), StyleChecks.NON_FINITE_SCREEN_POINT, result)) return
        val latLng = map.projection.fromScreenLocation(toPixels(x, y))
        result.success(PgLatLng(latLng.latitude, latLng.longitude))
    }

    /** Meters per logical pixel. */
    override fun mapGetMetersPerPixelAtLatitude(latitude: Double, result: MethodChannel.Result) {
        if (reject(latitude in -90.0..90.0, StyleChecks.LATITUDE_OUT_OF_RANGE, result)) return
        // The renderer's meters per pixel times density gives meters per logical pixel: 2 m per
        // pixel at density 3 is 6 m.
        result.success(map.projection.getMetersPerPixelAtLatitude(latitude) * density)
    }

    override fun mapSetCameraBounds(
        west: Double,
        north: Double,
        south: Double,
        east: Double,
        padding: Long,
        result: MethodChannel.Result,
    ) {
        // A padding that Convert.toIntExact refuses with IllegalArgumentException answers
        // INVALID_ARGUMENT and leaves the camera still.
        val inset = try {
            Convert.toIntExact(padding).toDouble()
        } catch (e: IllegalArgumentException) {
            result.error(StyleChecks.INVALID_ARGUMENT, StyleChecks.paddingOutOfRange(padding), null)
            return
        }
        // LatLngBounds.from takes north, east, south, west, so the call's west, north, south, east
        // order is rearranged here.
        val bounds = LatLngBounds.from(north, east, south, west)
        // The same inset goes on all four sides, with density passed along for scaling.
        map.moveCamera(Convert.toBoundsCameraUpdate(map, bounds, inset, inset, inset, inset, density))
        result.success(null)
    }

    override fun mapUpdateContentInsets(insets: PgEdgeInsets, animated: Boolean, result: MethodChannel.Result) {
        // Insets arrive in logical pixels and are scaled: a left inset of 10 at density 2 pads 20
        // pixels.
        val update = CameraUpdateFactory.paddingTo(
            insets.left * density, insets.top * density, insets.right * density, insets.bottom * density,
        )
        if (animated) {
            // Answered with null whether the animation finishes or is cancelled, unlike
            // moveResult's true or false.
            map.animateCamera(update, DEFAULT_ANIMATION_MS, object : MapLibreMap.CancelableCallback {
                override fun onCancel() = result.success(null)

                override fun onFinish() = result.success(null)
            })
        } else {
            map.moveCamera(update)
            result.success(null)
        }
    }

    // ---- MapCalls: the renderer's settings ----

    override fun mapSetMaximumFps(fps: Long, result: MethodChannel.Result) {
        // Applies to this view only; the telemetry, connection and header settings below are set
        // on MapLibre itself.
        mapView.maximumFps = fps.toInt()
        result.success(null)
    }

    override fun mapSetTelemetryEnabled(enabled: Boolean, result: MethodChannel.Result) {
        // A MapLibre-wide setting, shared by every map in the process.
        MapLibre.setTelemetryEnabled(enabled)
        result.success(null)
    }

    override fun mapGetTelemetryEnabled(result: MethodChannel.Result) =
        result.success(MapLibre.isTelemetryEnabled())

    override fun mapForceOnlineMode(result: MethodChannel.Result) {
        // Marks MapLibre as connected whatever the device's network state.
        MapLibre.setConnected(true)
        result.success(null)
    }

    /** Labels that show a name show it in [language], else the plain name; other labels stay. */
    override fun mapSetMapLanguage(language: String, result: MethodChannel.Result) = withStyle(result) { style ->
        val textField = Expression(
            "coalesce", arrayOf("get", "name:$language"), arrayOf("get", "name"),
        )
        // With language "de", each matched label becomes coalesce of name:de and name: the German
        // name where a feature has one, else its plain name.
        style.layers.filter { it.type == "symbol" && it.properties["text-field"]?.toString()?.contains("name") == true }
            .forEach { it.setProperties(PropertyValue("text-field", textField)) }
        result.success(null)
    }

    /**
     * Uses the language code of the default locale, e.g. "en" from en_US.
     */
    override fun mapMatchMapLanguageWithDeviceDefault(result: MethodChannel.Result) =
        mapSetMapLanguage(Locale.getDefault().language, result)

    override fun mapSetCustomHeaders(
        headers: Map<String?, String?>,
        filter: List<String>,
        result: MethodChannel.Result,
    ) {
        // Entries with a null key or value are dropped; the filter list goes on as given.
        val kept = headers.entries.filter { it.key != null && it.value != null }
            .associate { it.key!! to it.value!! }
        MapLibre.setCustomHeaders(kept, filter)
        result.success(null)
    }

    override fun mapGetCustomHeaders(result: MethodChannel.Result) =
        result.success(MapLibre.getCustomHeaders())

    /**
     * Answered only when MapLibre calls back, not when this method returns.
     */
    override fun mapInvalidateAmbientCache(result: MethodChannel.Result) =
        MapLibre.invalidateAmbientCache { result.success(null) }

    /**
     * Answered only when MapLibre calls back, not when this method returns.
     */
    override fun mapClearAmbientCache(result: MethodChannel.Result) =
        MapLibre.clearAmbientCache { result.success(null) }

    /** PNG of the asked size; the view's size where a side is not given. */
    override fun mapTakeSnapshot(width: Long?, height: Long?, result: MethodChannel.Result) {
        // A missing side falls back to the view's current size: width 512 with no height on a view
        // 1080 high gives 512 by 1080.
        val bitmap = map.snapshot(width?.toInt() ?: mapView.width, height?.toInt() ?: mapView.height)
        val png = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 does not change the output.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png)
        result.success(png.toByteArray())
    }

    // ---- MapCalls: sources ----

    private fun withStyle(result: MethodChannel.Result, body: (Style) -> Unit) {
        // Every style-dependent call goes through here; body runs only with a loaded style and
        // must answer result itself.
        val style = map.style
        if (style == null) {
            result.error(StyleChecks.STYLE_NOT_READY, StyleChecks.STYLE_NOT_READY_MESSAGE, null)
        } else {
            body(style)
        }
    }

    /** The GeoJSON source [sourceId], or null once the caller has been told it is not one. */
    private fun geoJsonSource(
        style: Style,
        sourceId: String,
        operation: String,
        requireClustered: Boolean,
        result: MethodChannel.Result,
    ): GeoJsonSource? {
        // A missing source and a source of another kind both give null here.
        val source = style.getSource(sourceId) as? GeoJsonSource
        // For cluster calls an unclustered GeoJSON source counts as not one, so e.g. cluster
        // leaves on a plain source answer INVALID_ARGUMENT.
        if (source == null || (requireClustered && !source.isClustered)) {
            result.error(
                StyleChecks.INVALID_ARGUMENT,
                StyleChecks.notGeoJsonSource(sourceId, operation, requireClustered),
                null,
            )
            return null
        }
        return source
    }

    override fun sourceAddGeoJson(sourceId: String, geojson: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            style.addSource(GeoJsonSource(sourceId, geojson))
            result.success(null)
        }

    override fun sourceSetGeoJson(sourceId: String, geojson: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            geoJsonSource(style, sourceId, "sourceSetGeoJson", false, result)?.let {
                // The operation name given above goes into the error message when the source is
                // not GeoJSON.
                it.setGeoJson(geojson)
                result.success(null)
            }
        }

    /** Replaces the feature with the same id in the source's last GeoJSON. */
    override fun sourceSetFeature(sourceId: String, geojsonFeature: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val source = geoJsonSource(style, sourceId, "sourceSetFeature", false, result) ?: return@withStyle
            // Null when the source holds no GeoJSON text or FeatureCollectionText gives no
            // collection for it.
            val collection = source.geoJson?.let { FeatureCollectionText.parse(it) }
            // The source is rewritten only when replace reports a swapped feature; otherwise
            // nothing changes and the call still succeeds.
            if (collection != null && collection.replace(JsonParser.parseString(geojsonFeature))) {
                source.setGeoJson(collection.toJson())
            }
            result.success(null)
        }

    override fun mapEditGeoJsonSource(id: String, data: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val source = style.getSource(id) as? GeoJsonSource
            // Answers false rather than an error when the id names no GeoJSON source, unlike
            // sourceSetGeoJson.
            source?.setGeoJson(data)
            result.success(source != null)
        }

    override fun mapEditGeoJsonUrl(id: String, url: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val source = style.getSource(id) as? GeoJsonSource
            // Only a GeoJSON source takes the URL; the answer says whether one did.
            source?.url = url
            result.success(source != null)
        }

    override fun styleAddSource(sourceId: String, properties: Map<String?, Any?>, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val type = properties["type"] as? String
            // The whole property map, "type" included, becomes the JSON spec that each source
            // constructor reads.
            val spec = GSON.toJsonTree(properties).asJsonObject
            @Suppress("UNCHECKED_CAST")
            val source: Source = try {
                // A video or unknown type answers UNSUPPORTED_SOURCE_TYPE without building
                // anything; a constructor that throws lands in the catch below.
                when (type) {
                    "geojson" -> GeoJsonSource(sourceId, spec)
                    "vector" -> VectorSource(sourceId, spec)
                    "raster" -> RasterSource(sourceId, spec)
                    "raster-dem" -> RasterDemSource(sourceId, spec)
                    "image" -> if (StyleChecks.isImageSource(properties as Map<String, Any>)) {
                        // An image spec that StyleChecks refuses is thrown as
                        // IllegalArgumentException so it gets the same unbuildable-source answer.
                        ImageSource(sourceId, spec)
                    } else {
                        throw IllegalArgumentException()
                    }
                    "video" -> return@withStyle result.error(
                        StyleChecks.UNSUPPORTED_SOURCE_TYPE, StyleChecks.videoSource(sourceId), null,
                    )
                    else -> return@withStyle result.error(
                        StyleChecks.UNSUPPORTED_SOURCE_TYPE, "Source type '$type' is not supported.", null,
                    )
                }
            } catch (e: RuntimeException) {
                // The error names the source id and the requested type.
                return@withStyle result.error(
                    StyleChecks.INVALID_ARGUMENT, StyleChecks.unbuildableSource(sourceId, type), null,
                )
            }
            // Reached only with a built source; each failing branch above has already answered and
            // returned.
            style.addSource(source)
            result.success(null)
        }

    override fun styleAddImageSource(
        imageSourceId: String,
        bytes: ByteArray,
        length: Long,
        coordinates: PgLatLngQuad,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        if (!PigeonConvert.isFinite(coordinates)) {
            // Non-finite corners are refused before the image is decoded.
            return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, StyleChecks.NON_FINITE_COORDINATES, null)
        }
        // Only the first length bytes are decoded, e.g. length 1024 of a 4096-byte buffer.
        val image = BitmapFactory.decodeByteArray(bytes, 0, length.toInt())
        style.addSource(ImageSource(imageSourceId, PigeonConvert.toLatLngQuad(coordinates), image))
        result.success(null)
    }

    override fun styleUpdateImageSource(
        imageSourceId: String,
        bytes: ByteArray?,
        length: Long?,
        coordinates: PgLatLngQuad?,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        val source = style.getSource(imageSourceId) as? ImageSource
            ?: return@withStyle result.error(
                StyleChecks.INVALID_ARGUMENT, "Source '$imageSourceId' is not an image source.", null,
            )
        // Checked before any change, so bad corners leave both the image and the coordinates as
        // they were.
        if (coordinates != null && !PigeonConvert.isFinite(coordinates)) {
            return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, StyleChecks.NON_FINITE_COORDINATES, null)
        }
        coordinates?.let { source.setCoordinates(PigeonConvert.toLatLngQuad(it)) }
        // Without a length the whole array is decoded.
        bytes?.let { source.setImage(BitmapFactory.decodeByteArray(it, 0, (length ?: it.size.toLong()).toInt())) }
        result.success(null)
    }

    override fun styleRemoveSource(sourceId: String, result: MethodChannel.Result) = withStyle(result) { style ->
        style.removeSource(sourceId)
        result.success(null)
    }

    override fun styleGetSourceIds(result: MethodChannel.Result) = withStyle(result) { style ->
        result.success(style.sources.map { it.id })
    }

    /**
     * Null when there is no such source, otherwise the source's JSON as text.
     */
    override fun styleGetSourceProperties(sourceId: String, result: MethodChannel.Result) =
        withStyle(result) { style -> result.success(style.getSource(sourceId)?.toJson()?.toString()) }

    // ---- MapCalls: layers ----

    /**
     * Checks the source, the source layer and the filter, then applies the properties and places
     * the layer; the first check that fails answers the caller.
     */
    private fun addLayer(
        type: String,
        layerId: String,
        sourceId: String?,
        belowLayerId: String?,
        sourceLayer: String?,
        minzoom: Double?,
        maxzoom: Double?,
        filter: String?,
        enableInteraction: Boolean,
        properties: Map<String?, Any?>,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        val layer = Layer(type, layerId, sourceId)
        // Only background layers come without a source, so they skip the source checks.
        if (sourceId != null) {
            // A missing source is refused before the layer enters the style.
            val source = style.getSource(sourceId)
                ?: return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, sourceNotFound(sourceId), null)
            val sourceType = StyleChecks.sourceType(source)
            // StyleChecks decides whether this layer type can draw this kind of source; the error
            // names both.
            if (!StyleChecks.canDraw(type, sourceType)) {
                return@withStyle result.error(
                    StyleChecks.INVALID_ARGUMENT,
                    StyleChecks.incompatibleSource(layerId, type, sourceId, sourceType),
                    null,
                )
            }
            // A vector source can hold several source layers, so one must be named: a line layer
            // on a vector source with no sourceLayer answers SOURCE_LAYER_REQUIRED.
            if (sourceType == "vector" && sourceLayer == null) {
                return@withStyle result.error(
                    StyleChecks.SOURCE_LAYER_REQUIRED, StyleChecks.sourceLayerRequired(layerId, sourceId), null,
                )
            }
        }
        sourceLayer?.let { layer.sourceLayer = it }
        // An unparsable filter is refused before the layer enters the style, so nothing has to be
        // undone.
        if (!setFilter(layer, filter, result)) return@withStyle
        // Zooms are narrowed to Float, the type the layer holds.
        minzoom?.let { layer.minZoom = it.toFloat() }
        maxzoom?.let { layer.maxZoom = it.toFloat() }
        // Placed before its properties are set, so a refused property must take the layer out
        // again below.
        if (belowLayerId != null) style.addLayerBelow(layer, belowLayerId) else style.addLayer(layer)
        // A refused property removes the layer and leaves the style as it was; the error has
        // already been answered.
        if (!setProperties(layer, properties, result)) {
            style.removeLayer(layerId)
            return@withStyle
        }
        // Registered only after every check passed, so a refused layer never becomes interactive.
        if (enableInteraction) interactiveLayerIds.add(layerId)
        result.success(null)
    }

    /** False once the caller has been told the filter is not JSON. */
    private fun setFilter(layer: Layer, filter: String?, result: MethodChannel.Result): Boolean {
        try {
            layer.filter = PigeonConvert.toQueryFilter(filter)
        } catch (e: IllegalArgumentException) {
            // The converter's message goes to the caller as it is.
            result.error(StyleChecks.INVALID_ARGUMENT, e.message, null)
            return false
        }
        return true
    }

    /** False once the caller has been told which value was refused and why. */
    private fun setProperties(layer: Layer, properties: Map<String?, Any?>, result: MethodChannel.Result): Boolean {
        for ((name, value) in properties) {
            // Entries with a null name are skipped.
            if (name == null) continue
            // A colour error from StyleChecks wins and the value is not set; otherwise an
            // expression is rebuilt exactly through Gson and Convert, and a plain value is set as
            // it is.
            val reason = StyleChecks.hexColorError(name, value) ?: try {
                val converted = if (StyleChecks.isExpression(value)) {
                    Convert.toExactExpression(GSON.toJsonTree(value))
                } else {
                    value
                }
                layer.setProperties(PropertyValue(name, converted))
                // Null means the property was set.
                null
            } catch (e: IllegalArgumentException) {
                // A missing message becomes an empty string before propertyReason reads it.
                StyleChecks.propertyReason(e.message ?: "", PROPERTY_ERROR_PREFIX)
            }
            // Stops at the first refused property; the properties set before it stay on the layer.
            if (reason != null) {
                result.error(
                    StyleChecks.invalidPropertyCode(value),
                    StyleChecks.invalidProperty(layer.id, name, value, reason),
                    null,
                )
                return false
            }
        }
        return true
    }

    private fun sourceNotFound(sourceId: String) = "Source '$sourceId' does not exist."

    /** The layer [layerId], or null once the caller has been told there is none. */
    private fun layer(style: Style, layerId: String, result: MethodChannel.Result): Layer? =
        style.getLayer(layerId).also {
            // The caller gets INVALID_ARGUMENT naming the layer.
            if (it == null) result.error(StyleChecks.INVALID_ARGUMENT, "Layer '$layerId' does not exist.", null)
        }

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
        result: MethodChannel.Result,
    ) = addLayer(
        "symbol", layerId, sourceId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
        enableInteraction, properties, result,
    )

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
        result: MethodChannel.Result,
    ) = addLayer(
        "line", layerId, sourceId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
        enableInteraction, properties, result,
    )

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
        result: MethodChannel.Result,
    ) = addLayer(
        "circle", layerId, sourceId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
        enableInteraction, properties, result,
    )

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
        result: MethodChannel.Result,
    ) = addLayer(
        "fill", layerId, sourceId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
        enableInteraction, properties, result,
    )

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
        result: MethodChannel.Result,
    ) = addLayer(
        "fill-extrusion", layerId, sourceId, belowLayerId, sourceLayer, minzoom, maxzoom, filter,
        enableInteraction, properties, result,
    )

    /**
     * A heatmap layer never joins the interactive layers: enableInteraction is fixed false.
     */
    override fun heatmapLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        sourceLayer: String?,
        minzoom: Double?,
        maxzoom: Double?,
        filter: String?,
        properties: Map<String?, Any?>,
        result: MethodChannel.Result,
    ) = addLayer(
        "heatmap", layerId, sourceId, belowLayerId, sourceLayer, minzoom, maxzoom, filter, false,
        properties, result,
    )

    /**
     * Raster, hillshade and color-relief layers take no source layer, no filter and no
     * interaction.
     */
    override fun rasterLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        result: MethodChannel.Result,
    ) = addLayer("raster", layerId, sourceId, belowLayerId, null, minzoom, maxzoom, null, false, properties, result)

    override fun hillshadeLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        result: MethodChannel.Result,
    ) = addLayer("hillshade", layerId, sourceId, belowLayerId, null, minzoom, maxzoom, null, false, properties, result)

    override fun colorReliefLayerAdd(
        sourceId: String,
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        result: MethodChannel.Result,
    ) = addLayer(
        "color-relief", layerId, sourceId, belowLayerId, null, minzoom, maxzoom, null, false, properties, result,
    )

    /**
     * No source is passed, so addLayer skips the source checks.
     */
    override fun backgroundLayerAdd(
        layerId: String,
        belowLayerId: String?,
        minzoom: Double?,
        maxzoom: Double?,
        properties: Map<String?, Any?>,
        result: MethodChannel.Result,
    ) = addLayer("background", layerId, null, belowLayerId, null, minzoom, maxzoom, null, false, properties, result)

    /** A raster layer over the image source. */
    override fun styleAddLayer(
        imageLayerId: String,
        imageSourceId: String,
        minzoom: Double?,
        maxzoom: Double?,
        result: MethodChannel.Result,
    ) = addLayer("raster", imageLayerId, imageSourceId, null, null, minzoom, maxzoom, null, false, emptyMap(), result)

    /**
     * The same raster layer as styleAddLayer, placed below belowLayerId.
     */
    override fun styleAddLayerBelow(
        imageLayerId: String,
        imageSourceId: String,
        belowLayerId: String,
        minzoom: Double?,
        maxzoom: Double?,
        result: MethodChannel.Result,
    ) = addLayer(
        "raster", imageLayerId, imageSourceId, belowLayerId, null, minzoom, maxzoom, null, false, emptyMap(), result,
    )

    override fun layerSetProperties(layerId: String, properties: Map<String?, Any?>, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val layer = layer(style, layerId, result) ?: return@withStyle
            // On a refused property the ones before it stay applied, and result already holds the
            // error.
            if (setProperties(layer, properties, result)) result.success(null)
        }

    override fun styleSetFilter(layerId: String, filter: String?, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val layer = layer(style, layerId, result) ?: return@withStyle
            if (setFilter(layer, filter, result)) result.success(null)
        }

    override fun styleGetFilter(layerId: String, result: MethodChannel.Result) = withStyle(result) { style ->
        val layer = layer(style, layerId, result) ?: return@withStyle
        // Null when the layer has no filter.
        result.success(layer.filter?.toString())
    }

    /** Answers whether the layer was there. */
    override fun mapSetLayerFilter(id: String, filter: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val layer = style.getLayer(id) ?: return@withStyle result.success(false)
            // An existing layer with an unparsable filter answers an error, not false.
            if (setFilter(layer, filter, result)) result.success(true)
        }

    private fun visibility(visible: Boolean) = PropertyValue("visibility", if (visible) "visible" else "none")

    override fun layerSetVisibility(layerId: String, visible: Boolean, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val layer = layer(style, layerId, result) ?: return@withStyle
            layer.setProperties(visibility(visible))
            result.success(null)
        }

    /** Answers the ids that name no layer. */
    override fun layerSetVisibilityBatch(layerIds: List<String>, visible: Boolean, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val missing = layerIds.filter { style.getLayer(it)?.setProperties(visibility(visible)) == null }
            // setProperties returns Unit, so the == null test holds only for a missing layer:
            // ["a", "x"] with only "a" present answers ["x"].
            result.success(missing)
        }

    /**
     * Null for a missing layer; true only when its visibility reads "visible".
     */
    override fun layerGetVisibility(layerId: String, result: MethodChannel.Result) = withStyle(result) { style ->
        result.success(style.getLayer(layerId)?.let { it.visibility.value == "visible" })
    }

    override fun layerSetZoomRange(layerId: String, minzoom: Double, maxzoom: Double, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val layer = layer(style, layerId, result) ?: return@withStyle
            // Narrowed to Float, the type the layer holds.
            layer.minZoom = minzoom.toFloat()
            layer.maxZoom = maxzoom.toFloat()
            result.success(null)
        }

    /** Below [belowLayerId], or on top without it. */
    override fun styleMoveLayer(layerId: String, belowLayerId: String?, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val layer = layer(style, layerId, result) ?: return@withStyle
            // Taken out first because an id can be in the style only once; the same object goes
            // back in.
            style.removeLayer(layerId)
            if (belowLayerId != null) style.addLayerBelow(layer, belowLayerId) else style.addLayer(layer)
            result.success(null)
        }

    override fun styleRemoveLayer(layerId: String, result: MethodChannel.Result) = withStyle(result) { style ->
        style.removeLayer(layerId)
        // Dropped from the interactive set too, so a later layer reusing the id starts
        // non-interactive.
        interactiveLayerIds.remove(layerId)
        result.success(null)
    }

    override fun styleGetLayerIds(result: MethodChannel.Result) = withStyle(result) { style ->
        result.success(style.layers.map { it.id })
    }

    override fun styleGetLayerProperties(layerId: String, result: MethodChannel.Result) =
        withStyle(result) { style -> result.success(style.getLayer(layerId)?.toJson()?.toString()) }

    // ---- MapCalls: images, light, state and style ----

    /** [pixelRatio] sets the image's density, 1 for 160 dpi. */
    override fun styleAddImage(
        name: String,
        bytes: ByteArray,
        length: Long,
        sdf: Boolean,
        pixelRatio: Double?,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        val image = BitmapFactory.decodeByteArray(bytes, 0, length.toInt())
            ?: return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, "Image '$name' could not be decoded.", null)
        // The ratio times 160 dpi gives the density: 2 gives 320 and 1.5 gives 240; without a
        // ratio the bitmap keeps its decoded density.
        pixelRatio?.let { image.density = (it * DisplayMetrics.DENSITY_DEFAULT).roundToInt() }
        style.addImage(name, image, sdf)
        result.success(null)
    }

    override fun styleSetLight(light: Map<String?, Any?>, result: MethodChannel.Result) = withStyle(result) { style ->
        style.setLight(GSON.toJsonTree(light).asJsonObject)
        result.success(null)
    }

    /** [value] is JSON text. */
    override fun styleSetGlobalStateProperty(name: String, value: String, result: MethodChannel.Result) =
        withStyle(result) { style ->
            val parsed = try {
                PigeonConvert.parseFilterJson(value)
            } catch (e: IllegalArgumentException) {
                // Text that isn't JSON answers INVALID_ARGUMENT with the parser's message.
                return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, e.message, null)
            }
            style.setGlobalStateProperty(name, parsed)
            result.success(null)
        }

    /**
     * Answered as the global state's text form.
     */
    override fun styleGetGlobalState(result: MethodChannel.Result) = withStyle(result) { style ->
        result.success(style.globalState.toString())
    }

    override fun sourceSetFeatureState(
        sourceId: String,
        featureId: String,
        state: Map<String?, Any?>,
        sourceLayer: String?,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        if (style.getSource(sourceId) == null) {
            // Only the source's existence is checked; the feature id and state go to the style as
            // given.
            return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, sourceNotFound(sourceId), null)
        }
        style.setFeatureState(sourceId, sourceLayer, featureId, GSON.toJsonTree(state).asJsonObject)
        result.success(null)
    }

    override fun sourceRemoveFeatureState(
        sourceId: String,
        featureId: String?,
        stateKey: String?,
        sourceLayer: String?,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        style.removeFeatureState(sourceId, sourceLayer, featureId, stateKey)
        // Neither the source nor the feature is checked before the state is removed.
        result.success(null)
    }

    /** The state as JSON text. */
    override fun sourceGetFeatureState(
        sourceId: String,
        featureId: String,
        sourceLayer: String?,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        result.success(style.getFeatureState(sourceId, sourceLayer, featureId).toString())
    }

    override fun styleSetStyle(style: String, result: MethodChannel.Result) {
        // Answered once the style is recorded, before it loads; before start it only waits in
        // styleString.
        setStyleString(style)
        result.success(null)
    }

    /**
     * Answered with the loaded style's JSON.
     */
    override fun mapGetStyle(result: MethodChannel.Result) = withStyle(result) { style ->
        result.success(style.json)
    }

    // ---- MapCalls: queries ----

    /** The query's filter, or null with the caller told the filter is not JSON. */
    private fun queryFilter(filter: String?, result: MethodChannel.Result): Result<Expression?> = try {
        // The parsed filter may itself be null; on failure the caller has already been answered
        // and must only return.
        Result.success(PigeonConvert.toQueryFilter(filter))
    } catch (e: IllegalArgumentException) {
        result.error(StyleChecks.INVALID_ARGUMENT, e.message, null)
        Result.failure(e)
    }

    /** Rendered features at a screen point in pixels, polygon holes left out. */
    private fun featuresAt(point: PointF, filter: Expression?, layerIds: List<String>): List<Feature> {
        // The point is unprojected so PolygonHitTest can work in longitude and latitude at the
        // current zoom.
        val latLng = map.projection.fromScreenLocation(point)
        val hitTest = PolygonHitTest(latLng.longitude, latLng.latitude, map.cameraPosition.zoom)
        // An empty layerIds list queries every rendered layer.
        return map.queryRenderedFeatures(point, filter, *layerIds.toTypedArray())
            .filter { hitTest.keeps(it, EDGE_TOLERANCE) }
    }

    override fun mapQueryRenderedFeaturesAtPoint(
        x: Double,
        y: Double,
        layerIds: List<String>,
        filter: String?,
        result: MethodChannel.Result,
    ) {
        if (reject(StyleChecks.isFinite(x, y), StyleChecks.NON_FINITE_SCREEN_POINT, result)) return
        // On a bad filter the error has already gone out, so the method only returns.
        val expression = queryFilter(filter, result).getOrElse { return }
        // Hole filtering applies here through featuresAt; the rectangle query below takes features
        // as the renderer gives them.
        result.success(FeatureJson.of(featuresAt(toPixels(x, y), expression, layerIds)))
    }

    override fun mapQueryRenderedFeaturesInRect(
        left: Double,
        top: Double,
        right: Double,
        bottom: Double,
        layerIds: List<String>,
        filter: String?,
        result: MethodChannel.Result,
    ) {
        // All four edges must be finite before either corner is converted.
        val finite = StyleChecks.isFinite(left, top) && StyleChecks.isFinite(right, bottom)
        if (reject(finite, StyleChecks.NON_FINITE_SCREEN_POINT, result)) return
        val expression = queryFilter(filter, result).getOrElse { return }
        val topLeft = toPixels(left, top)
        val bottomRight = toPixels(right, bottom)
        // Corners are taken as given, so left and top are the rectangle's first corner.
        val rect = RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
        result.success(FeatureJson.of(map.queryRenderedFeatures(rect, expression, *layerIds.toTypedArray())))
    }

    /** A GeoJSON source's features; other sources' tiles are not loaded, so they give none. */
    override fun mapQuerySourceFeatures(
        sourceId: String,
        sourceLayerId: String?,
        filter: String?,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        val expression = queryFilter(filter, result).getOrElse { return@withStyle }
        // The filter is checked first, so a bad filter is reported even when the source is
        // missing; a missing source is an error.
        val source = style.getSource(sourceId)
            ?: return@withStyle result.error(StyleChecks.INVALID_ARGUMENT, sourceNotFound(sourceId), null)
        result.success(FeatureJson.of((source as? GeoJsonSource)?.querySourceFeatures(expression) ?: emptyList()))
    }

    override fun sourceGetClusterExpansionZoom(sourceId: String, clusterId: Long, result: MethodChannel.Result) =
        withStyle(result) { style ->
            geoJsonSource(style, sourceId, "sourceGetClusterExpansionZoom", true, result)?.let {
                // The zoom is answered as a Long.
                result.success(it.getClusterExpansionZoom(clusterId).toLong())
            }
        }

    override fun sourceGetClusterChildren(sourceId: String, clusterId: Long, result: MethodChannel.Result) =
        withStyle(result) { style ->
            geoJsonSource(style, sourceId, "sourceGetClusterChildren", true, result)?.let {
                result.success(FeatureJson.of(it.getClusterChildren(clusterId)))
            }
        }

    override fun sourceGetClusterLeaves(
        sourceId: String,
        clusterId: Long,
        limit: Long,
        offset: Long,
        result: MethodChannel.Result,
    ) = withStyle(result) { style ->
        geoJsonSource(style, sourceId, "sourceGetClusterLeaves", true, result)?.let {
            // limit and offset go to the source as given, paging through the cluster's leaves.
            result.success(FeatureJson.of(it.getClusterLeaves(clusterId, limit, offset)))
        }
    }

    // ---- MapCalls: location ----

    override fun mapUpdateMyLocationTrackingMode(mode: PgMyLocationTrackingMode, result: MethodChannel.Result) {
        // The raw value is the component's camera mode, as setMyLocationTrackingMode expects.
        setMyLocationTrackingMode(mode.raw)
        result.success(null)
    }

    /** True once the tracking camera has tilted, false when it was not tracking or moved on. */
    override fun locationComponentSetTrackingCameraOptions(
        tilt: Double,
        duration: Long?,
        result: MethodChannel.Result,
    ) = map.locationComponent.tiltWhileTracking(tilt, duration ?: DEFAULT_ANIMATION_MS.toLong(), moveResult(result))

    /** Held until the location component is on, then delivered as the latest location. */
    override fun locationComponentSetManualLocation(update: PgManualLocationUpdate, result: MethodChannel.Result) {
        // "manual" is the provider name of the built location.
        val location = Location("manual").apply {
            latitude = update.position.latitude
            longitude = update.position.longitude
            time = update.timestamp
            // Only the optional fields that are present are set, so the has checks in
            // toPgUserLocation stay false for the rest.
            update.horizontalAccuracy?.let { accuracy = it.toFloat() }
            update.verticalAccuracy?.let { verticalAccuracyMeters = it.toFloat() }
            update.altitude?.let { altitude = it }
            update.bearing?.let { bearing = it.toFloat() }
            update.speed?.let { speed = it.toFloat() }
        }
        val component = map.locationComponent
        // Whether the component is on decides, inside offer, whether the location goes out now or
        // waits for flush.
        pendingManualLocation.offer(location, component.isLocationComponentEnabled, component::forceLocationUpdate)
        result.success(null)
    }

    /**
     * Null when the component has no location yet.
     */
    override fun locationComponentGetLastLocation(result: MethodChannel.Result) =
        result.success(map.locationComponent.lastKnownLocation?.let { PgLatLng(it.latitude, it.longitude) })

    /**
     * Fields the location lacks go out as null rather than 0.
     */
    private fun toPgUserLocation(location: Location) = PgUserLocation(
        PgLatLng(location.latitude, location.longitude),
        if (location.hasAltitude()) location.altitude else null,
        if (location.hasBearing()) location.bearing.toDouble() else null,
        if (location.hasSpeed()) location.speed.toDouble() else null,
        if (location.hasAccuracy()) location.accuracy.toDouble() else null,
        if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else null,
        location.time,
    )

    /** The component runs once the style has loaded; the platform source listens with the request. */
    private fun updateLocationComponent() {
        // Before a style loads the settings only wait in fields; onStyleLoaded runs this again.
        if (map.style == null) return
        val component = map.locationComponent
        val options = LocationComponentOptions.builder()
        // The puck style is applied afresh from puckStyle each time.
        puckStyle.applyTo(options)
        component.applyStyle(options.build())
        // Any source but "platform" gives the component a null request.
        component.setLocationEngineRequest(if (locationSource == "platform") locationEngineRequest else null)
        component.isLocationComponentEnabled = myLocationEnabled
        // Turning my-location on releases a held manual location.
        if (myLocationEnabled) pendingManualLocation.flush(component::forceLocationUpdate)
    }

    // ---- Touches: taps on the map and drags of features ----

    private fun toPixels(x: Double, y: Double) =
        PointF(Convert.toFractionalPixels(x, density), Convert.toFractionalPixels(y, density))

    /**
     * Renderer pixels back to logical pixels for the Dart side.
     */
    private fun toPgScreenPoint(point: PointF) =
        PgScreenPoint(Convert.toLogicalPixels(point.x, density), Convert.toLogicalPixels(point.y, density))

    /** The topmost interactive feature at a point in pixels, with its layer. */
    private fun interactiveFeatureAt(point: PointF): Pair<Feature, String>? {
        val style = map.style ?: return null
        // Layers are walked from the top of the style down, so the first hit is the topmost
        // interactive feature.
        for (layer in style.layers.asReversed()) {
            if (layer.id !in interactiveLayerIds) continue
            // Each interactive layer is queried alone, with hole filtering, and its first feature
            // taken.
            featuresAt(point, null, listOf(layer.id)).firstOrNull()?.let { return it to layer.id }
        }
        return null
    }

    /** A feature's id as the Dart side knows it: as query answers write it. */
    private fun featureId(feature: Feature): Any? = FeatureJson.id(feature)

    private fun onMapClick(latLng: LatLng): Boolean {
        // The click arrives as a position and is projected back to pixels, both for the feature
        // search and for the reported screen point.
        val pixels = map.projection.toScreenLocation(latLng)
        val point = toPgScreenPoint(pixels)
        val pgLatLng = PgLatLng(latLng.latitude, latLng.longitude)
        val feature = interactiveFeatureAt(pixels)
        if (feature != null) {
            flutterApi.onFeatureTapped(
                PgFeatureTap(featureId(feature.first), point, pgLatLng, feature.second), PigeonReplies.IGNORE,
            )
        }
        // With featureTapsTriggersMapClick false, a tap on an interactive feature sends only the
        // feature tap, and a tap elsewhere only the map click.
        if (feature == null || featureTapsTriggersMapClick) {
            flutterApi.onMapClick(point, pgLatLng, PigeonReplies.IGNORE)
        }
        // The click is reported as handled by this listener.
        return true
    }

    /**
     * While drags are enabled, a touch that begins on an interactive feature and moves past the
     * touch slop drags it: start, drag for each move, end when the touch lifts. Other touches go on
     * to the map view.
     */
    private fun onTouch(event: MotionEvent): Boolean {
        // With drags off every touch goes to the map view.
        if (!dragEnabled) return false
        val point = PointF(event.x, event.y)
        val current = drag
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down on no interactive feature clears any earlier drag.
                drag = interactiveFeatureAt(point)?.let {
                    val latLng = map.projection.fromScreenLocation(point)
                    Drag(featureId(it.first), latLng, latLng, point)
                }
                // The down is not consumed, so the map still sees the gesture begin.
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (current == null) return false
                val slop = ViewConfiguration.get(mapView.context).scaledTouchSlop
                // With a slop of 16 pixels, a move of 10 right and 10 down is about 14.1 away and
                // still belongs to the map.
                if (!current.started && hypot(point.x - current.down.x, point.y - current.down.y) <= slop) {
                    return false
                }
                // The first move past the slop sends start and then drag at the same point; later
                // moves send only drag.
                if (!current.started) {
                    current.started = true
                    sendDrag(current, point, "start")
                }
                sendDrag(current, point, "drag")
                // Consumed from then on, so the map doesn't pan while the feature is dragged.
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Cleared on lift or cancel, whether or not the drag started.
                drag = null
                // A touch that never passed the slop was a tap, so it is left to the map.
                if (current?.started != true) return false
                sendDrag(current, point, "end")
                return true
            }
        }
        // Other actions, such as an extra pointer, are consumed only while a drag runs.
        return current?.started == true
    }

    private fun sendDrag(drag: Drag, point: PointF, eventType: String) {
        val latLng = map.projection.fromScreenLocation(point)
        // A start moves nothing: the drag sent after it at the same point carries the move.
        val from = if (eventType == "start") latLng else drag.previous
        // Each event carries the id, the point in logical pixels, the position where the touch
        // went down, the current position and the change since the last drag event: 10.0 to 10.5
        // in latitude gives 0.5.
        flutterApi.onFeatureDrag(
            PgFeatureDrag(
                drag.id,
                toPgScreenPoint(point),
                PgLatLng(drag.origin.latitude, drag.origin.longitude),
                PgLatLng(latLng.latitude, latLng.longitude),
                PgLatLng(latLng.latitude - from.latitude, latLng.longitude - from.longitude),
                eventType,
            ),
            PigeonReplies.IGNORE,
        )
        // A start leaves previous at the down position, so the first drag's change spans from
        // there to the first point past the slop.
        if (eventType != "start") drag.previous = latLng
    }

    // ---- MapLibreMapOptionsSink ----

    override fun setCameraTargetBounds(bounds: LatLngBounds?) = map.setLatLngBoundsForCameraTarget(bounds)

    override fun setCompassEnabled(compassEnabled: Boolean) {
        map.uiSettings.compassEnabled = compassEnabled
    }

    override fun setStyleString(styleString: String) {
        this.styleString = styleString
        // Before start only the field changes, and start loads it.
        if (started) loadStyle()
    }

    /** A missing bound goes back to the renderer's default. */
    override fun setMinMaxZoomPreference(min: Float?, max: Float?) {
        // Both bounds are reset first so that a bound passed as null doesn't keep an older value.
        map.resetMinMaxZoomPreference()
        min?.let { map.setMinZoomPreference(it.toDouble()) }
        max?.let { map.setMaxZoomPreference(it.toDouble()) }
    }

    override fun setTrackCameraPosition(trackCameraPosition: Boolean) {
        this.trackCameraPosition = trackCameraPosition
    }

    override fun setRotateGesturesEnabled(rotateGesturesEnabled: Boolean) {
        map.uiSettings.rotateGesturesEnabled = rotateGesturesEnabled
    }

    override fun setScrollGesturesEnabled(scrollGesturesEnabled: Boolean) {
        map.uiSettings.scrollGesturesEnabled = scrollGesturesEnabled
    }

    override fun setTiltGesturesEnabled(tiltGesturesEnabled: Boolean) {
        map.uiSettings.tiltGesturesEnabled = tiltGesturesEnabled
    }

    override fun setZoomGesturesEnabled(zoomGesturesEnabled: Boolean) {
        map.uiSettings.zoomGesturesEnabled = zoomGesturesEnabled
    }

    override fun setDoubleClickZoomEnabled(doubleClickZoomEnabled: Boolean) {
        map.uiSettings.doubleTapGesturesEnabled = doubleClickZoomEnabled
    }

    override fun setPanInertia(panInertia: Int) {
        // Fling animation stays on for every pan inertia except NONE.
        map.uiSettings.flingVelocityAnimationEnabled = panInertia != PgPanInertia.NONE.raw
    }

    override fun setMyLocationEnabled(myLocationEnabled: Boolean) {
        this.myLocationEnabled = myLocationEnabled
        updateLocationComponent()
    }

    /** The component's camera modes follow [PgMyLocationTrackingMode]'s raw values. */
    override fun setMyLocationTrackingMode(myLocationTrackingMode: Int) {
        map.locationComponent.cameraMode = myLocationTrackingMode
    }

    /** The component's render modes follow [PgMyLocationRenderMode]'s raw values. */
    override fun setMyLocationRenderMode(myLocationRenderMode: Int) {
        map.locationComponent.renderMode = myLocationRenderMode
    }

    override fun setMyLocationStyle(style: LocationPuckStyle) {
        // Re-applied at once; the component takes it when a style is loaded.
        puckStyle = style
        updateLocationComponent()
    }

    override fun setLogoEnabled(logoEnabled: Boolean) {
        map.uiSettings.logoEnabled = logoEnabled
    }

    override fun setLogoViewGravity(gravity: Int) {
        // Gravity is set first, then the current margins are summed back into x and y and laid out
        // for the new corner: bottom-left [8, 0, 0, 12] gives x 8 and y 12, and top-right then [0,
        // 12, 8, 0].
        map.uiSettings.logoGravity = gravity(gravity)
        map.uiSettings.logoMargins.let { setLogoViewMargins(it[0] + it[2], it[1] + it[3]) }
    }

    override fun setLogoViewMargins(x: Int, y: Int) {
        map.uiSettings.logoMargins = margins(map.uiSettings.logoGravity, x, y)
    }

    override fun setCompassGravity(gravity: Int) {
        map.uiSettings.compassGravity = gravity(gravity)
        // Same order as for the logo: gravity first, then the margins laid out again for the new
        // corner.
        map.uiSettings.compassMargins.let { setCompassViewMargins(it[0] + it[2], it[1] + it[3]) }
    }

    override fun setCompassViewMargins(x: Int, y: Int) {
        map.uiSettings.compassMargins = margins(map.uiSettings.compassGravity, x, y)
    }

    override fun setAttributionEnabled(attributionEnabled: Boolean) {
        map.uiSettings.attributionEnabled = attributionEnabled
    }

    override fun setAttributionButtonGravity(gravity: Int) {
        map.uiSettings.attributionGravity = gravity(gravity)
        // Same order as for the logo: gravity first, then the margins laid out again for the new
        // corner.
        map.uiSettings.attributionMargins.let { setAttributionButtonMargins(it[0] + it[2], it[1] + it[3]) }
    }

    override fun setAttributionButtonMargins(x: Int, y: Int) {
        map.uiSettings.attributionMargins = margins(map.uiSettings.attributionGravity, x, y)
    }

    override fun setAttributionButtonColor(color: Int) {
        map.uiSettings.attributionTintColor = color
    }

    override fun setForegroundLoadColor(color: Int) {
        mapView.foregroundLoadColor = color
    }

    override fun setTranslucentTextureSurface(translucentTextureSurface: Boolean) {
        mapView.isTranslucentTextureSurface = translucentTextureSurface
    }

    override fun setLocationEngineProperties(locationEngineRequest: LocationEngineRequest) {
        // Re-applied at once when a style is loaded and the source is "platform".
        this.locationEngineRequest = locationEngineRequest
        updateLocationComponent()
    }

    /** "platform" or "manual". */
    override fun setLocationSource(source: String) {
        // Re-applied at once, switching the component's engine request on or off.
        locationSource = source
        updateLocationComponent()
    }

    override fun setFeatureTapsTriggersMapClick(featureTapsTriggersMapClick: Boolean) {
        this.featureTapsTriggersMapClick = featureTapsTriggersMapClick
    }

    override fun setSymbolPlacementTransitionsEnabled(symbolPlacementTransitionsEnabled: Boolean) {
        map.isPlacementTransitionsEnabled = symbolPlacementTransitionsEnabled
    }

    /** The corner a [PgOrnamentPosition] names, as a view gravity. */
    private fun gravity(position: Int): Int = when (PgOrnamentPosition.ofRaw(position)) {
        // Anything not matched below, BOTTOM_LEFT or an unknown raw value alike, falls to
        // bottom-start.
        PgOrnamentPosition.TOP_LEFT -> Gravity.TOP or Gravity.START
        PgOrnamentPosition.TOP_RIGHT -> Gravity.TOP or Gravity.END
        PgOrnamentPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
        else -> Gravity.BOTTOM or Gravity.START
    }

    /**
     * Left, top, right and bottom margins: x from the ornament's side, y from its edge. The other
     * side and edge get 0, so a new corner takes x and y back as the sums of opposite margins.
     */
    private fun margins(gravity: Int, x: Int, y: Int): IntArray {
        // The infix and binds tighter than ==, so this tests all of END's bits; START shares only
        // some of them and reads as not end.
        val end = gravity and Gravity.END == Gravity.END
        val bottom = gravity and Gravity.BOTTOM == Gravity.BOTTOM
        // Bottom-left with x 8 and y 12 gives [8, 0, 0, 12].
        return intArrayOf(if (end) 0 else x, if (bottom) 0 else y, if (end) x else 0, if (bottom) y else 0)
    }

    companion object {
        /**
         * One Gson shared by all controllers, turning Dart-side maps into JSON trees.
         */
        private val GSON = Gson()
        /**
         * An empty version 8 style with no sources or layers, loaded while the Dart side has set
         * none.
         */
        private const val DEFAULT_STYLE = "{\"version\":8,\"sources\":{},\"layers\":[]}"
        /**
         * Used by every animation without a duration, including content insets and the tracking
         * tilt.
         */
        private const val DEFAULT_ANIMATION_MS = 300
        /**
         * Interval of the platform location request until the Dart side sets its own.
         */
        private const val DEFAULT_LOCATION_INTERVAL_MS = 1000L
        /**
         * Passed to StyleChecks.propertyReason with the renderer's property error messages.
         */
        private const val PROPERTY_ERROR_PREFIX = "Error setting property:"

        /** How far from a hole's edge, in logical pixels, a touch still counts as on the polygon. */
        private const val EDGE_TOLERANCE = 5.0

        /** The filter array as an [Expression], taken value for value. */
        @JvmStatic
        fun toFilterExpression(filter: JsonElement): Expression = Convert.toExactExpression(filter)
    }
}
