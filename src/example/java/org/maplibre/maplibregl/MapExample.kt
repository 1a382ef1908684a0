/*
 * Acts as the Flutter engine for MapLibreMapFactory under Robolectric. It creates view 1, lays it
 * out, calls its host API in labelled phases and prints every reply. Touches become MotionEvents
 * in physical pixels dispatched to the view, and Dart-side events print through the object events
 * returns, tagged with a view id. A second view from the same factory is tapped at the same point.
 * The xhdpi qualifier makes the density 2, so the 800x600 layout is 400x300 logical pixels, the
 * space the screen, tap and query calls use.
 */
package org.maplibre.maplibregl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.io.ByteArrayOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Does the engine's part for a map view: creates it through the factory, calls the host API as
 * the Dart side would, hands the view touches as Android would, and prints every reply and event;
 * then taps a second view from the same factory, whose events go to its own Dart side.
 * Run with `mvn -q test -Dtest=MapExample`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MapExample {
    /**
     * Generic in T so one helper yields the callback for any host method; each result prints on
     * one line after the call's label.
     */
    private fun <T> reply(name: String): (Result<T>) -> Unit = { println("$name -> ${describe(it)}") }

    /**
     * Byte arrays are decoded as bitmaps so snapshots print their pixel size and byte count.
     * Double arrays print their elements, and a PigeonError prints its code and message rather
     * than its toString.
     */
    private fun describe(result: Result<*>): String = result.fold(
        { value ->
            when (value) {
                is ByteArray -> BitmapFactory.decodeByteArray(value, 0, value.size)
                    .let { "PNG ${it.width}x${it.height} (${value.size} bytes)" }
                is DoubleArray -> value.contentToString()
                else -> value.toString()
            }
        },
        { e -> if (e is PigeonError) "error ${e.code}: ${e.message}" else "error $e" },
    )

    /** The Dart side of view [viewId]: it prints the events it gets. */
    private fun events(viewId: Int) = object : MapLibreMapFlutterApi {
        // Each override prints the view id it was built for, so the output shows which view's Dart
        // side got the event.
        override fun onMapClick(point: PgScreenPoint, latLng: PgLatLng, callback: (Result<Unit>) -> Unit) =
            println("  view $viewId event onMapClick $point $latLng")

        override fun onFeatureTapped(tap: PgFeatureTap, callback: (Result<Unit>) -> Unit) =
            println("  view $viewId event onFeatureTapped $tap")

        override fun onFeatureDrag(drag: PgFeatureDrag, callback: (Result<Unit>) -> Unit) =
            println("  view $viewId event onFeatureDrag ${drag.eventType} id=${drag.id} current=${drag.current}")

        override fun onCameraMove(cameraPosition: PgCameraPosition, callback: (Result<Unit>) -> Unit) =
            println("  view $viewId event onCameraMove $cameraPosition")

        override fun onUserLocationUpdated(location: PgUserLocation, callback: (Result<Unit>) -> Unit) =
            println("  view $viewId event onUserLocationUpdated $location")
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; the default of 0
     * runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val params = PgCreationParams(
            options = PgMapOptions(compassEnabled = true, minMaxZoomPreference = PgMinMaxZoomPreference(1.0, 18.0)),
            initialCameraPosition = PgCameraPosition(0.0, PgLatLng(48.85, 2.35), 0.0, 10.0),
            dragEnabled = true,
            textureView = false,
        )
        // The factory receives events as a function rather than as one object, and both views come
        // from this factory.
        val factory = MapLibreMapFactory(::events)
        val controller = factory.create(context, 1, params)
        // Nothing else lays the view out. At density 2, 800x600 physical pixels make a 400x300
        // logical view whose centre is (200, 150).
        controller.getView().layout(0, 0, 800, 600)
        val api = controller.getHostApi()

        println("== start")
        // Asked before any idle(), while the map may still be loading, as the label says.
        api.mapQueryCameraPosition(reply("mapQueryCameraPosition before ready"))
        // Two waits are queued before idling, to show whether both get a reply.
        api.mapWaitForMap(reply("mapWaitForMap #1"))
        api.mapWaitForMap(reply("mapWaitForMap #2"))
        idle()

        println("== camera")
        api.mapUpdate(PgMapOptions(trackCameraPosition = true), reply("mapUpdate trackCameraPosition"))
        api.mapUpdate(PgMapOptions(trackCameraPosition = false, compassEnabled = false), reply("mapUpdate"))
        val moves = listOf(
            PgCameraUpdateNewCameraPosition(PgCameraPosition(10.0, PgLatLng(51.5, -0.12), 20.0, 12.0)),
            PgCameraUpdateNewLatLng(PgLatLng(48.85, 2.35)),
            PgCameraUpdateNewLatLngZoom(PgLatLng(48.85, 2.35), 11.0),
            PgCameraUpdateNewLatLngBounds(
                PgLatLngBounds(PgLatLng(48.8, 2.3), PgLatLng(48.9, 2.4)), PgEdgeInsets(10.0, 10.0, 10.0, 10.0),
            ),
            PgCameraUpdateScrollBy(100.0, 50.0),
            PgCameraUpdateZoomBy(1.0, PgScreenPoint(100.0, 100.0)),
            PgCameraUpdateZoomBy(-1.0),
            PgCameraUpdateZoomIn(),
            PgCameraUpdateZoomOut(),
            PgCameraUpdateZoomTo(12.0),
            PgCameraUpdateBearingTo(45.0),
            PgCameraUpdateTiltTo(30.0),
        )
        // Each move is followed by a camera query, so every update prints next to the position it
        // produced.
        for (move in moves) {
            api.cameraMove(move, reply("cameraMove ${move.javaClass.simpleName}"))
            api.mapQueryCameraPosition(reply("  camera"))
        }
        api.cameraAnimate(PgCameraUpdateZoomTo(14.0), 500, reply("cameraAnimate 500 ms"))
        // Advances the clock by the animation's 500 ms before the next call.
        idle(500)
        api.cameraEase(PgCameraUpdateBearingTo(0.0), 300, PgCameraAnimationInterpolation.LINEAR, reply("cameraEase"))
        // Issued before the clock moves, so it lands while the 300 ms ease is still running.
        api.cameraMove(PgCameraUpdateTiltTo(0.0), reply("cameraMove during the ease"))
        idle(300)
        // NaN and infinite inputs show how the host answers invalid numbers.
        api.cameraMove(PgCameraUpdateZoomTo(Double.NaN), reply("cameraMove NaN zoom"))
        api.cameraMove(PgCameraUpdateNewLatLng(PgLatLng(Double.POSITIVE_INFINITY, 0.0)), reply("cameraMove infinite"))
        api.mapQueryCameraPosition(reply("mapQueryCameraPosition"))
        api.mapGetVisibleRegion(reply("mapGetVisibleRegion"))
        api.mapToScreenLocation(48.85, 2.35, reply("mapToScreenLocation"))
        // A flat list of latitude, longitude pairs, here the two points (48.85, 2.35) and (48.86,
        // 2.36).
        api.mapToScreenLocationBatch(doubleArrayOf(48.85, 2.35, 48.86, 2.36), reply("mapToScreenLocationBatch"))
        api.mapToLatLng(200.0, 150.0, reply("mapToLatLng (view centre)"))
        api.mapGetMetersPerPixelAtLatitude(48.85, reply("mapGetMetersPerPixelAtLatitude"))
        api.mapSetCameraBounds(2.3, 48.9, 48.8, 2.4, 20, reply("mapSetCameraBounds padding 20"))
        api.mapQueryCameraPosition(reply("  camera"))
        // 1L shl 32 is 4294967296, one past the unsigned 32-bit range, to show how an out-of-range
        // padding is answered.
        api.mapSetCameraBounds(2.3, 48.9, 48.8, 2.4, 1L shl 32, reply("mapSetCameraBounds padding 2^32"))
        api.mapUpdateContentInsets(PgEdgeInsets(50.0, 0.0, 0.0, 0.0), false, reply("mapUpdateContentInsets"))
        // Repeats the earlier conversion of (48.85, 2.35), so the two replies show the inset's
        // effect.
        api.mapToScreenLocation(48.85, 2.35, reply("  mapToScreenLocation with inset"))

        println("== renderer settings")
        api.mapSetMaximumFps(30, reply("mapSetMaximumFps 30"))
        // 4294967316 is 2^32 + 20, so a value cut to 32 bits would read as 20. The reply shows
        // whether the host rejects or truncates it.
        api.mapSetMaximumFps(4294967316, reply("mapSetMaximumFps 4294967316"))
        api.mapSetTelemetryEnabled(false, reply("mapSetTelemetryEnabled false"))
        api.mapGetTelemetryEnabled(reply("mapGetTelemetryEnabled"))
        api.mapForceOnlineMode(reply("mapForceOnlineMode"))
        api.mapSetMapLanguage("fr", reply("mapSetMapLanguage fr"))
        api.mapMatchMapLanguageWithDeviceDefault(reply("mapMatchMapLanguageWithDeviceDefault"))
        api.mapSetCustomHeaders(mapOf("X-Key" to "abc"), listOf("tiles"), reply("mapSetCustomHeaders"))
        api.mapGetCustomHeaders(reply("mapGetCustomHeaders"))
        api.mapInvalidateAmbientCache(reply("mapInvalidateAmbientCache"))
        api.mapClearAmbientCache(reply("mapClearAmbientCache"))
        api.mapPause(reply("mapPause"))
        api.mapResume(reply("mapResume"))
        api.mapTakeSnapshot(null, null, reply("mapTakeSnapshot view size"))
        api.mapTakeSnapshot(64, 32, reply("mapTakeSnapshot 64x32"))

        println("== sources and layers")
        api.sourceAddGeoJson("places", PLACES, reply("sourceAddGeoJson places"))
        // The same id twice, to show the reply for a duplicate source.
        api.sourceAddGeoJson("places", PLACES, reply("sourceAddGeoJson places again"))
        // Uses the id park, which PLACES already has, with a different name property.
        api.sourceSetFeature(
            "places",
            """{"type":"Feature","id":"park","geometry":$PARK,"properties":{"name":"Grand parc","kind":"park"}}""",
            reply("sourceSetFeature park"),
        )
        // The filter keeps features whose kind is park, so only the polygon in PLACES qualifies.
        api.fillLayerAdd(
            "places", "parks", null, null, null, null, """["==", ["get", "kind"], "park"]""", true,
            mapOf("fill-color" to "#3a7d44", "fill-opacity" to 0.5), reply("fillLayerAdd parks"),
        )
        api.lineLayerAdd(
            "places", "roads", null, null, null, null, null, true,
            mapOf("line-width" to listOf("interpolate", listOf("linear"), listOf("zoom"), 10, 1, 16, 6)),
            reply("lineLayerAdd roads (width expression)"),
        )
        // Only Point geometries pass this filter, which in PLACES means Gare and Halte.
        api.circleLayerAdd(
            "places", "stops", null, null, null, null, """["==", ["geometry-type"], "Point"]""", true,
            mapOf("circle-radius" to 6.0, "circle-color" to "#1e88e5"), reply("circleLayerAdd stops"),
        )
        // icon-image names an image that no call here adds to the style. The getMapAsync block
        // below reads it back by that name and prints its size and density.
        api.symbolLayerAdd(
            "places", "labels", "stops", null, null, null, null, false,
            mapOf("text-field" to listOf("get", "name"), "icon-image" to "icons/pin.png"),
            reply("symbolLayerAdd labels below stops"),
        )
        (controller.getView() as org.maplibre.android.maps.MapView).getMapAsync { map ->
            val icon = map.style!!.getImage("icons/pin.png")
            println("  missing image icons/pin.png loaded from assets: ${icon.width}x${icon.height} at ${icon.density} dpi")
        }
        api.layerSetProperties("roads", mapOf("line-color" to "#ff8800"), reply("layerSetProperties line-color"))
        // #12345 has five hex digits, a length no colour form uses.
        api.layerSetProperties("roads", mapOf("line-color" to "#12345"), reply("layerSetProperties bad hex colour"))
        api.layerSetProperties("roads", mapOf("line-width" to "wide"), reply("layerSetProperties width not a number"))
        api.layerSetProperties("roads", mapOf("fill-color" to listOf("get", "c")), reply("layerSetProperties wrong layer type"))
        api.styleSetFilter("stops", """["==", ["get", "line"], "A"]""", reply("styleSetFilter stops"))
        api.styleGetFilter("stops", reply("styleGetFilter stops"))
        api.styleSetFilter("stops", "[not json", reply("styleSetFilter not JSON"))
        api.mapSetLayerFilter("nowhere", "[\"has\", \"x\"]", reply("mapSetLayerFilter unknown layer"))
        api.layerSetVisibility("labels", false, reply("layerSetVisibility labels off"))
        api.layerGetVisibility("labels", reply("layerGetVisibility labels"))
        // Mixes two known layers with the unknown id nowhere in one batch.
        api.layerSetVisibilityBatch(listOf("labels", "roads", "nowhere"), true, reply("layerSetVisibilityBatch"))
        api.layerSetZoomRange("roads", 5.0, 20.0, reply("layerSetZoomRange roads"))
        api.styleMoveLayer("parks", null, reply("styleMoveLayer parks to the top"))
        api.styleGetLayerIds(reply("styleGetLayerIds"))
        api.styleGetSourceIds(reply("styleGetSourceIds"))
        api.styleGetLayerProperties("roads", reply("styleGetLayerProperties roads"))
        api.styleGetSourceProperties("places", reply("styleGetSourceProperties places"))
        api.styleAddImage("square", png(8, 8), png(8, 8).size.toLong(), false, 2.0, reply("styleAddImage square"))
        val quad = PgLatLngQuad(
            PgLatLng(48.87, 2.33), PgLatLng(48.87, 2.37), PgLatLng(48.83, 2.37), PgLatLng(48.83, 2.33),
        )
        api.styleAddImageSource("overlay", png(4, 4), png(4, 4).size.toLong(), quad, reply("styleAddImageSource"))
        api.styleAddLayerBelow("overlay-layer", "overlay", "roads", null, null, reply("styleAddLayerBelow overlay"))
        api.styleUpdateImageSource(
            "overlay", null, null, quad.copy(topLeft = PgLatLng(Double.NaN, 2.33)), reply("styleUpdateImageSource NaN corner"),
        )
        // The .invalid domain is reserved and never resolves, so these tile URLs cannot be
        // reached.
        api.styleAddSource(
            "satellite", mapOf("type" to "raster", "tiles" to listOf("https://tiles.invalid/{z}/{x}/{y}.png"), "tileSize" to 256),
            reply("styleAddSource raster"),
        )
        api.rasterLayerAdd("satellite", "satellite-layer", "parks", null, null, mapOf("raster-opacity" to 0.8), reply("rasterLayerAdd"))
        api.styleAddSource(
            "streets", mapOf("type" to "vector", "url" to "https://tiles.invalid/streets.json"), reply("styleAddSource vector"),
        )
        api.lineLayerAdd("streets", "streets-line", null, null, null, null, null, false, emptyMap(), reply("lineLayerAdd without sourceLayer"))
        api.lineLayerAdd("satellite", "bad-line", null, null, null, null, null, false, emptyMap(), reply("lineLayerAdd on a raster source"))
        api.styleAddSource("clip", mapOf("type" to "video", "urls" to listOf("clip.mp4")), reply("styleAddSource video"))
        api.styleAddSource("odd", mapOf("type" to "canvas"), reply("styleAddSource canvas"))
        api.styleSetLight(mapOf("anchor" to "map", "intensity" to 0.4), reply("styleSetLight"))
        api.styleSetGlobalStateProperty("theme", "\"dark\"", reply("styleSetGlobalStateProperty"))
        api.styleGetGlobalState(reply("styleGetGlobalState"))
        api.sourceSetFeatureState("places", "park", mapOf("hover" to true), null, reply("sourceSetFeatureState"))
        api.sourceGetFeatureState("places", "park", null, reply("sourceGetFeatureState"))
        // Removes only the hover key, and the read that follows shows the state left afterwards.
        api.sourceRemoveFeatureState("places", "park", "hover", null, reply("sourceRemoveFeatureState"))
        api.sourceGetFeatureState("places", "park", null, reply("sourceGetFeatureState after removal"))
        api.mapGetStyle(reply("mapGetStyle"))

        println("== queries")
        api.cameraMove(
            PgCameraUpdateNewCameraPosition(PgCameraPosition(0.0, PgLatLng(48.85, 2.35), 0.0, 12.0)),
            reply("cameraMove to the park"),
        )
        // PARK's outer ring spans latitudes 48.84 to 48.86 and its hole spans 48.845 to 48.855,
        // both around longitude 2.35. So 48.858 is inside the park, 48.852 is inside the hole, and
        // 48.855 is on the hole's northern edge.
        val inside = screen(api, 48.858, 2.35)
        val hole = screen(api, 48.852, 2.35)
        val edge = screen(api, 48.855, 2.35)
        api.mapQueryRenderedFeaturesAtPoint(inside.x, inside.y, listOf("parks"), null, reply("query at a point in the park"))
        api.mapQueryRenderedFeaturesAtPoint(hole.x, hole.y, listOf("parks"), null, reply("query at a point in its hole"))
        api.mapQueryRenderedFeaturesAtPoint(edge.x, edge.y, listOf("parks"), null, reply("query on the hole's edge"))
        // A width of 400 covers the full logical width, and 275 covers most of the 300 height; the
        // layer list is empty.
        api.mapQueryRenderedFeaturesInRect(0.0, 0.0, 400.0, 275.0, emptyList(), null, reply("query in the view's rect"))
        api.mapQuerySourceFeatures("places", null, """["==", ["get", "kind"], "road"]""", reply("mapQuerySourceFeatures roads"))
        api.mapQuerySourceFeatures("places", null, "{oops", reply("mapQuerySourceFeatures filter not JSON"))
        // Asks for cluster data from a raster source, then from the GeoJSON source, which was made
        // without clustering options.
        api.sourceGetClusterLeaves("satellite", 1, 10, 0, reply("sourceGetClusterLeaves on a raster source"))
        api.sourceGetClusterExpansionZoom("places", 1, reply("sourceGetClusterExpansionZoom unclustered"))

        println("== taps and drags")
        val view = controller.getView()
        // (48.85, 2.36) is the Gare point. It also lies on the Avenue line along latitude 48.85
        // and inside the park's outer ring east of its hole, so one tap covers three features.
        tap(view, screen(api, 48.85, 2.36))
        tap(view, PgScreenPoint(10.0, 290.0))
        // The same tap is repeated after this option, to compare its events with those of the
        // first tap.
        api.mapUpdate(PgMapOptions(featureTapsTriggersMapClick = true), reply("mapUpdate featureTapsTriggersMapClick"))
        tap(view, screen(api, 48.85, 2.36))
        // Halte sits at (48.85, 2.34), and dragEnabled was set in params. The down, moves and up
        // below share one downTime, as one gesture's events do, and move the touch by 40 and 10
        // logical pixels in all.
        val halte = screen(api, 48.85, 2.34)
        val down = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, halte.x, halte.y, down)
        touch(view, MotionEvent.ACTION_MOVE, halte.x + 20, halte.y, down)
        touch(view, MotionEvent.ACTION_MOVE, halte.x + 40, halte.y + 10, down)
        touch(view, MotionEvent.ACTION_UP, halte.x + 40, halte.y + 10, down)
        api.mapUpdate(PgMapOptions(trackCameraPosition = true), reply("mapUpdate trackCameraPosition"))
        api.cameraMove(PgCameraUpdateScrollBy(10.0, 0.0), reply("cameraMove with tracking"))

        println("== a second view: each view's events reach its own Dart side")
        // Same params and factory, with the new view id 2; this view is laid out and awaited on
        // its own before it is tapped.
        val second = factory.create(context, 2, params)
        second.getView().layout(0, 0, 800, 600)
        second.getHostApi().mapWaitForMap(reply("view 2 mapWaitForMap"))
        idle()
        // The same logical point is tapped on view 2, then on view 1; the view id in each event
        // line shows which Dart side got it.
        tap(second.getView(), PgScreenPoint(10.0, 290.0))
        tap(view, PgScreenPoint(10.0, 290.0))

        println("== location")
        api.mapUpdate(PgMapOptions(trackCameraPosition = false, locationSource = PgLocationSource.MANUAL), reply("mapUpdate manual source"))
        // Sent before myLocationEnabled is turned on below; the label expects the update to be
        // held.
        api.locationComponentSetManualLocation(
            PgManualLocationUpdate(PgLatLng(48.851, 2.351), 1_000, horizontalAccuracy = 5.0),
            reply("locationComponentSetManualLocation #1 (location off: held)"),
        )
        api.mapUpdate(PgMapOptions(myLocationEnabled = true), reply("mapUpdate myLocationEnabled"))
        api.locationComponentSetManualLocation(
            PgManualLocationUpdate(PgLatLng(48.852, 2.352), 2_000, altitude = 35.0, speed = 1.5),
            reply("locationComponentSetManualLocation #2"),
        )
        api.locationComponentGetLastLocation(reply("locationComponentGetLastLocation"))
        api.mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode.TRACKING, reply("mapUpdateMyLocationTrackingMode"))
        api.locationComponentSetTrackingCameraOptions(40.0, 200, reply("locationComponentSetTrackingCameraOptions"))
        idle(200)
    }

    /**
     * Relies on the reply being called before mapToScreenLocation returns; otherwise point stays
     * null and !! throws. getOrThrow rethrows an error reply.
     */
    private fun screen(api: MapLibreMapHostApi, latitude: Double, longitude: Double): PgScreenPoint {
        var point: PgScreenPoint? = null
        api.mapToScreenLocation(latitude, longitude) { point = it.getOrThrow() }
        return point!!
    }

    /** A touch at a point in logical pixels, delivered as Android would. */
    private fun touch(view: android.view.View, action: Int, x: Double, y: Double, downTime: Long) {
        // Scales logical pixels by the density. At xhdpi, (10, 290) is sent as (20, 580), inside
        // the 800x600 layout.
        val density = view.resources.displayMetrics.density
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (x * density).toFloat(), (y * density).toFloat(), 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun tap(view: android.view.View, point: PgScreenPoint) {
        println("tap at $point")
        val down = SystemClock.uptimeMillis()
        touch(view, MotionEvent.ACTION_DOWN, point.x, point.y, down)
        // Same point and downTime with no move in between, so the pair reads as a tap.
        touch(view, MotionEvent.ACTION_UP, point.x, point.y, down)
    }

    private fun png(width: Int, height: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // A new ARGB_8888 bitmap is fully transparent, and PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    companion object {
        /**
         * GeoJSON puts longitude first. The outer square runs from 2.33 to 2.37 by 48.84 to 48.86,
         * with a square hole from 2.345 to 2.355 by 48.845 to 48.855.
         */
        private const val PARK =
            """{"type":"Polygon","coordinates":[[[2.33,48.84],[2.37,48.84],[2.37,48.86],[2.33,48.86],[2.33,48.84]],""" +
                """[[2.345,48.845],[2.355,48.845],[2.355,48.855],[2.345,48.855],[2.345,48.845]]]}"""
        /**
         * Four features: the park polygon with the string id park, the Avenue line along latitude
         * 48.85 from 2.30 to 2.40, and the Gare and Halte points at longitudes 2.36 and 2.34. The
         * last three have the numeric ids 7, 8 and 9, and only Gare has line A, which the stops
         * filter above selects.
         */
        private const val PLACES = """{"type":"FeatureCollection","features":[""" +
            """{"type":"Feature","id":"park","geometry":$PARK,"properties":{"name":"Parc","kind":"park"}},""" +
            """{"type":"Feature","id":7,"geometry":{"type":"LineString","coordinates":[[2.30,48.85],[2.40,48.85]]},""" +
            """"properties":{"name":"Avenue","kind":"road"}},""" +
            """{"type":"Feature","id":8,"geometry":{"type":"Point","coordinates":[2.36,48.85]},""" +
            """"properties":{"name":"Gare","line":"A"}},""" +
            """{"type":"Feature","id":9,"geometry":{"type":"Point","coordinates":[2.34,48.85]},""" +
            """"properties":{"name":"Halte","line":"B"}}]}"""
    }
}
