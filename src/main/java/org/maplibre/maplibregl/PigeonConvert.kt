/*
 * Converts Pigeon wire values into MapLibre runtime objects: coordinates, bounds, quads, camera
 * positions and updates, map options, location engine requests and query filters. None of the
 * converters check finiteness themselves, so callers can screen a camera update with
 * nonFiniteReason and a quad with isFinite before converting it. applyMapOptions forwards only the
 * options that are present to a MapLibreMapOptionsSink, turning dp margins into pixels with the
 * given density. Filter text goes through parseFilterJson, which turns any malformed input into an
 * IllegalArgumentException carrying FILTER_NOT_JSON; toQueryFilter then turns JSON arrays into
 * expressions. The only state kept is one Gson adapter, shared by every parse.
 */
package org.maplibre.maplibregl

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.geometry.LatLngQuad
import org.maplibre.android.location.engine.LocationEngineRequest
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.style.expressions.Expression

/** Conversions from the Pigeon wire types to MapLibre runtime types. */
object PigeonConvert {
  /** Reason a camera update has non-finite numbers, else null. */
  @JvmStatic
  fun nonFiniteReason(update: PgCameraUpdate): String? {
    // Coordinates are checked before the other numbers, so an update with both a NaN latitude and
    // a NaN zoom reports NON_FINITE_COORDINATES. Variants without coordinates yield an empty list,
    // and all on an empty list is true, so they pass this step.
    val points = when (update) {
      is PgCameraUpdateNewCameraPosition -> listOf(update.cameraPosition.target)
      is PgCameraUpdateNewLatLng -> listOf(update.latLng)
      is PgCameraUpdateNewLatLngBounds -> listOf(update.bounds.southwest, update.bounds.northeast)
      is PgCameraUpdateNewLatLngZoom -> listOf(update.latLng)
      else -> emptyList()
    }
    if (!points.all { isFinite(it) }) return StyleChecks.NON_FINITE_COORDINATES
    // This when has no else, so it must name every update variant, and adding one fails to compile
    // until it is listed. For ZoomBy, listOfNotNull drops the focus coordinates when focus is
    // null, leaving only the amount to check.
    val numbers = when (update) {
      is PgCameraUpdateNewCameraPosition -> listOf(
        update.cameraPosition.bearing, update.cameraPosition.tilt, update.cameraPosition.zoom,
      )
      is PgCameraUpdateNewLatLngBounds -> listOf(
        update.padding.top, update.padding.left,
        update.padding.bottom, update.padding.right,
      )
      is PgCameraUpdateNewLatLngZoom -> listOf(update.zoom)
      is PgCameraUpdateScrollBy -> listOf(update.dx, update.dy)
      is PgCameraUpdateZoomBy -> listOfNotNull(update.amount, update.focus?.x, update.focus?.y)
      is PgCameraUpdateZoomTo -> listOf(update.zoom)
      is PgCameraUpdateBearingTo -> listOf(update.bearing)
      is PgCameraUpdateTiltTo -> listOf(update.tilt)
      is PgCameraUpdateNewLatLng, is PgCameraUpdateZoomIn, is PgCameraUpdateZoomOut -> emptyList()
    }
    // For example, a ZoomTo with zoom = Double.POSITIVE_INFINITY returns NON_FINITE_CAMERA_VALUES;
    // null means every listed number was finite.
    if (numbers.any { !it.isFinite() }) {
      return StyleChecks.NON_FINITE_CAMERA_VALUES
    }
    return null
  }

  /**
   * Latitude and longitude are passed through unchanged, with no finiteness check here.
   */
  @JvmStatic
  fun toLatLng(latLng: PgLatLng): LatLng = LatLng(latLng.latitude, latLng.longitude)

  /**
   * Reports whether both latitude and longitude are finite, as decided by StyleChecks.isFinite.
   */
  @JvmStatic
  fun isFinite(latLng: PgLatLng): Boolean = StyleChecks.isFinite(latLng.latitude, latLng.longitude)

  /**
   * Both corners are added as points to the builder rather than passed as fixed corners, so the
   * resulting extent is the one the builder computes from the two points.
   */
  @JvmStatic
  fun toLatLngBounds(bounds: PgLatLngBounds): LatLngBounds =
    LatLngBounds.Builder()
      .include(toLatLng(bounds.southwest))
      .include(toLatLng(bounds.northeast))
      .build()

  /**
   * False if any of the four corners has a non-finite coordinate.
   */
  @JvmStatic
  fun isFinite(quad: PgLatLngQuad): Boolean =
    listOf(quad.topLeft, quad.topRight, quad.bottomRight, quad.bottomLeft)
      .all { isFinite(it) }

  /**
   * Corners are passed in the same order isFinite lists them: topLeft, topRight, bottomRight,
   * bottomLeft.
   */
  @JvmStatic
  fun toLatLngQuad(quad: PgLatLngQuad): LatLngQuad =
    LatLngQuad(
      toLatLng(quad.topLeft),
      toLatLng(quad.topRight),
      toLatLng(quad.bottomRight),
      toLatLng(quad.bottomLeft),
    )

  /**
   * Copies all four fields without validation; nonFiniteReason covers the target, bearing, tilt
   * and zoom.
   */
  @JvmStatic
  fun toCameraPosition(position: PgCameraPosition): CameraPosition =
    CameraPosition.Builder()
      .bearing(position.bearing)
      .target(toLatLng(position.target))
      .tilt(position.tilt)
      .zoom(position.zoom)
      .build()

  /** Builds a Maplibre [CameraUpdate] from a [PgCameraUpdate] wire value. */
  @JvmStatic
  fun toCameraUpdate(
    update: PgCameraUpdate,
    map: MapLibreMap?,
    density: Float,
  ): CameraUpdate =
    when (update) {
      is PgCameraUpdateNewCameraPosition ->
        CameraUpdateFactory.newCameraPosition(toCameraPosition(update.cameraPosition))
      is PgCameraUpdateNewLatLng ->
        CameraUpdateFactory.newLatLng(toLatLng(update.latLng))
      is PgCameraUpdateNewLatLngBounds ->
        Convert.toBoundsCameraUpdate(
          map, toLatLngBounds(update.bounds), update.padding.left, update.padding.top,
          update.padding.right, update.padding.bottom, density,
        )!!
      is PgCameraUpdateNewLatLngZoom ->
        CameraUpdateFactory.newLatLngZoom(toLatLng(update.latLng), update.zoom)
      is PgCameraUpdateScrollBy ->
        Convert.scrollBy(map, update.dx, update.dy, density)
      // ZoomIn and ZoomOut are classes without fields, so they are matched with `is`.
      is PgCameraUpdateZoomIn ->
        CameraUpdateFactory.zoomIn()
      is PgCameraUpdateZoomOut ->
        CameraUpdateFactory.zoomOut()
      is PgCameraUpdateZoomBy -> {
        // Focus x and y go to Convert.zoomBy with the density. Its result is asserted with !!, so
        // a null return throws NullPointerException, as does a null from
        // Convert.toBoundsCameraUpdate in the bounds branch.
        val focus = update.focus
        // Without a focus point the SDK's plain zoomBy is used.
        if (focus == null) CameraUpdateFactory.zoomBy(update.amount)
        else Convert.zoomBy(map, update.amount, focus.x, focus.y, density)!!
      }
      is PgCameraUpdateZoomTo ->
        CameraUpdateFactory.zoomTo(update.zoom)
      is PgCameraUpdateBearingTo ->
        CameraUpdateFactory.bearingTo(update.bearing)
      is PgCameraUpdateTiltTo ->
        CameraUpdateFactory.tiltTo(update.tilt)
    }

  // Only options that are present are applied to the sink.
  @JvmStatic
  fun applyMapOptions(
    options: PgMapOptions,
    sink: MapLibreMapOptionsSink,
    density: Float,
  ) {
    /** MapOptions pixel conversion: shared dp-to-pixel math. */
    fun pixels(value: Double): Int = Convert.toPixels(value, density)

    // If interval is missing, toLocationEngineRequest returns null and the second let skips the
    // sink call entirely.
    options.locationEngineProperties?.let { toLocationEngineRequest(it) }?.let { sink.setLocationEngineProperties(it) }
    options.locationSource?.let {
      sink.setLocationSource(
        when (it) {
          // This when has no else, so a new PgLocationSource value must be mapped here before the
          // code compiles.
          PgLocationSource.PLATFORM -> "platform"
          PgLocationSource.MANUAL -> "manual"
        },
      )
    }
    // Unlike the other options, a present cameraTargetBounds whose inner bounds is null still
    // calls the sink, passing null.
    options.cameraTargetBounds?.let { sink.setCameraTargetBounds(it.bounds?.let { bounds -> toLatLngBounds(bounds) }) }
    options.compassEnabled?.let { sink.setCompassEnabled(it) }
    options.styleString?.let { sink.setStyleString(it) }
    options.minMaxZoomPreference?.let {
      // Either zoom limit may be null on its own; present values are narrowed from Double to
      // Float.
      sink.setMinMaxZoomPreference(it.minZoom?.toFloat(), it.maxZoom?.toFloat())
    }
    options.rotateGesturesEnabled?.let { sink.setRotateGesturesEnabled(it) }
    options.scrollGesturesEnabled?.let { sink.setScrollGesturesEnabled(it) }
    options.tiltGesturesEnabled?.let { sink.setTiltGesturesEnabled(it) }
    // Enum options are forwarded as their raw values.
    options.panInertia?.let { sink.setPanInertia(it.raw) }
    options.trackCameraPosition?.let { sink.setTrackCameraPosition(it) }
    options.zoomGesturesEnabled?.let { sink.setZoomGesturesEnabled(it) }
    options.doubleClickZoomEnabled?.let { sink.setDoubleClickZoomEnabled(it) }
    options.myLocationEnabled?.let { sink.setMyLocationEnabled(it) }
    options.myLocationTrackingMode?.let { sink.setMyLocationTrackingMode(it.raw) }
    options.myLocationRenderMode?.let { sink.setMyLocationRenderMode(it.raw) }
    options.myLocationStyle?.let { sink.setMyLocationStyle(LocationPuckStyle.from(it)) }
    options.logoEnabled?.let { sink.setLogoEnabled(it) }
    options.logoViewPosition?.let { sink.setLogoViewGravity(it.raw) }
    // Margins arrive in dp and go through pixels(), which scales them by the display density
    // through Convert.toPixels.
    options.logoViewMargins?.let {
      sink.setLogoViewMargins(pixels(it.x), pixels(it.y))
    }
    options.compassViewPosition?.let { sink.setCompassGravity(it.raw) }
    options.compassViewMargins?.let {
      sink.setCompassViewMargins(pixels(it.x), pixels(it.y))
    }
    options.attributionEnabled?.let { sink.setAttributionEnabled(it) }
    options.attributionButtonPosition?.let { sink.setAttributionButtonGravity(it.raw) }
    options.attributionButtonMargins?.let {
      sink.setAttributionButtonMargins(pixels(it.x), pixels(it.y))
    }
    // Colors arrive as Long, and toInt keeps only the low 32 bits, so ARGB 0xFFFF0000 becomes the
    // Int -65536.
    options.attributionButtonColor?.let { sink.setAttributionButtonColor(it.toInt()) }
    options.foregroundLoadColor?.let { sink.setForegroundLoadColor(it.toInt()) }
    options.translucentTextureSurface?.let { sink.setTranslucentTextureSurface(it) }
    options.featureTapsTriggersMapClick?.let { sink.setFeatureTapsTriggersMapClick(it) }
    options.symbolPlacementTransitionsEnabled?.let { sink.setSymbolPlacementTransitionsEnabled(it) }
  }

  @JvmStatic
  fun toLocationEngineRequest(properties: PgLocationEngineProperties): LocationEngineRequest? {
    // The interval is required; without it the result is null and any priority or displacement is
    // ignored.
    val requestInterval = properties.interval ?: return null
    val builder = LocationEngineRequest.Builder(requestInterval)
    // Priority and displacement are optional; when they are absent, the builder's defaults remain.
    properties.priority?.let { builder.setPriority(it.raw) }
    properties.displacement?.let { builder.setDisplacement(it) }
    return builder.build()
  }

  /**
   * Decodes a downstream filter expression. Null passes through as "no filter";
   * a filter JSON array becomes an [Expression]; any other JSON value gives null.
   * Text that is not valid JSON throws [IllegalArgumentException].
   */
  @JvmStatic
  fun toQueryFilter(filter: String?): Expression? {
    // An explicit JSON "null" string is parsed instead and also yields null, because it is not an
    // array. For example, ["==","kind","park"] becomes an expression, {} gives null, and "[1"
    // throws.
    if (filter == null) return null // no filter requested.
    val parsed = parseFilterJson(filter)
    return if (parsed.isJsonArray) {
      MapLibreMapController.toFilterExpression(parsed)
    } else {
      null
    }
  }

  /**
   * Created once when the object initializes and reused by each parseFilterJson call.
   */
  private val jsonElementAdapter: TypeAdapter<JsonElement> =
    Gson().getAdapter(JsonElement::class.java)

  /** Reads exactly one JSON value; END_DOCUMENT afterwards rules out trailing content. */
  @JvmStatic
  fun parseFilterJson(filter: String): JsonElement =
    try {
      val reader = JsonReader(filter.reader())
      val element = jsonElementAdapter.read(reader)
      // Text such as "[1] x" ends up here, either through this check or through an IOException
      // from peek, and both lead to the same IllegalArgumentException.
      if (reader.peek() != JsonToken.END_DOCUMENT) {
        throw IllegalArgumentException(FILTER_NOT_JSON)
      }
      element
    } catch (error: IOException) {
      throw IllegalArgumentException(FILTER_NOT_JSON)
    } catch (error: JsonParseException) {
      throw IllegalArgumentException(FILTER_NOT_JSON)
    }

  /** Shared verbatim message for a filter that is not valid JSON. */
  const val FILTER_NOT_JSON = "Not valid JSON."
}
