/*
 * Drives the map controller through its host API as the Dart side would, under Robolectric at
 * density 2. MapControllerHarness builds a controller from a MapLibreMapFactory, lays out its
 * view, and captures every outbound call into a list through a dynamic proxy. It wraps
 * callback-style host calls so tests read results synchronously, synthesises touch gestures and
 * loads a shared GeoJSON fixture. MapControllerJobsTest uses these to check readiness, camera and
 * projection, renderer settings, gestures, per-view event routing, ornament margins and location
 * updates.
 */
package org.maplibre.maplibregl

import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.google.gson.JsonParser
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.MapLibre
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

typealias Cb = (Result<Any?>) -> Unit
/**
 * Call is an extension lambda on the host API, so a test writes the host method call directly and
 * passes its callback slot as it.
 */
typealias Call = MapLibreMapHostApi.(Cb) -> Unit

/** A map from the factory (camera 48.85,2.35 z12, 800x600 px); events in [ev]. */
open class MapControllerHarness {
  val ev = mutableListOf<Any>()
  lateinit var api: MapLibreMapHostApi
  lateinit var view: MapView

  /**
   * Every method invoked on the proxy appends its first argument to into, except onMapClick, which
   * appends its first two arguments as a Pair; the handler always returns null.
   */
  fun sink(into: MutableList<Any>) = MapLibreMapFlutterApi::class.java.let { type ->
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a ->
      into += if (m.name == "onMapClick") a[0] to a[1] else a[0]; null
    } as MapLibreMapFlutterApi
  }

  /**
   * f defaults to a factory that sends events into ev. Passing another factory lets a test route
   * each view's events elsewhere.
   */
  fun map(ready: Boolean = true, drag: Boolean = true, id: Int = 1, f: MapLibreMapFactory = MapLibreMapFactory { sink(ev) }) {
    val c = f.create(RuntimeEnvironment.getApplication(), id, PgCreationParams(
      options = PgMapOptions(), initialCameraPosition = PgCameraPosition(0.0, PgLatLng(48.85, 2.35), 0.0, 12.0),
      dragEnabled = drag, textureView = false))
    view = c.getView() as MapView
    view.layout(0, 0, 800, 600)
    api = c.getHostApi()
    // With ready = false, the main looper is not idled, so the map is not yet ready when the test
    // begins.
    if (ready) idle()
  }

  fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
  fun eq(e: Any?, a: Any?, d: Double = -1.0) = if (d < 0) assertEquals(e, a) else assertEquals(e as Double, a as Double, d)
  /**
   * This only works for calls that answer before returning; if the callback has not run yet, the
   * result is null, and ok then throws on the !!.
   */
  fun res(call: Call): Result<Any?>? { var r: Result<Any?>? = null; api.call { r = it }; return r }
  fun ok(call: Call): Any? = res(call)!!.getOrThrow()
  /**
   * Gives the PigeonError code of a failed call, or null on success. A failure of another
   * exception type throws ClassCastException.
   */
  fun err(call: Call) = (res(call)!!.exceptionOrNull() as PigeonError?)?.code
  fun cam() = ok { mapQueryCameraPosition(it) } as PgCameraPosition
  fun xy(lat: Double, lng: Double) = ok { mapToScreenLocation(lat, lng, it) } as PgScreenPoint
  fun ll(p: PgScreenPoint) = ok { mapToLatLng(p.x, p.y, it) } as PgLatLng
  fun json(call: Call) = JsonParser.parseString(ok(call) as String).asJsonObject
  fun feats(call: Call) = (ok(call) as List<*>).map { JsonParser.parseString(it as String).asJsonObject }
  fun ids(call: Call) = feats(call).map { it["id"].asString }

  /** Down at [p], moves right by each [dx] (logical px), up at the last. */
  fun gesture(p: PgScreenPoint, vararg dx: Double) {
    val t = SystemClock.uptimeMillis()
    // Positions are logical pixels and are multiplied by the display density before dispatch.
    val d = view.resources.displayMetrics.density
    fun touch(a: Int, x: Double) = MotionEvent.obtain(t, t, a, (x * d).toFloat(), (p.y * d).toFloat(), 0)
      .also { view.dispatchTouchEvent(it) }.recycle()
    touch(MotionEvent.ACTION_DOWN, p.x)
    dx.forEach { touch(MotionEvent.ACTION_MOVE, p.x + it) }
    // With no dx the up event lands where the down did, which makes a plain tap.
    touch(MotionEvent.ACTION_UP, p.x + (dx.lastOrNull() ?: 0.0))
  }

  /** Source [P]; interactive layers "parks" (the park) and, above, "stops" (the points). */
  fun places() {
    ok { sourceAddGeoJson(P, PLACES, it) }
    // The park is matched by its kind property and the stops by being Points, so the road feature
    // belongs to neither layer.
    ok { fillLayerAdd(P, "parks", null, null, null, null, """["==",["get","kind"],"park"]""", true, mapOf(), it) }
    ok { circleLayerAdd(P, "stops", null, null, null, null, """["==",["geometry-type"],"Point"]""", true, mapOf(), it) }
  }

  companion object {
    private fun pt(id: Int, lng: Double, name: String, line: String) = """{"type":"Feature","id":$id,"geometry":{"type":"Point",
      "coordinates":[$lng,48.85]},"properties":{"name":"$name","line":"$line"}}"""

    const val P = "places"

    /** Park with a hole (2.345..2.355 x 48.845..48.855), road 7, stops 8 (Gare) and 9 (Halte), all on 48.85. */
    val PLACES = """{"type":"FeatureCollection","features":[{"type":"Feature","id":"park","geometry":{"type":"Polygon",
      "coordinates":[[[2.33,48.84],[2.37,48.84],[2.37,48.86],[2.33,48.86],[2.33,48.84]],[[2.345,48.845],[2.355,48.845],
      [2.355,48.855],[2.345,48.855],[2.345,48.845]]]},"properties":{"name":"Parc","kind":"park"}},{"type":"Feature","id":7,
      "geometry":{"type":"LineString","coordinates":[[2.3,48.85],[2.4,48.85]]},"properties":{"name":"Avenue","kind":"road"}},
      ${pt(8, 2.36, "Gare", "A")},${pt(9, 2.34, "Halte", "B")}]}"""
  }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MapControllerJobsTest : MapControllerHarness() {
  @Test
  fun startWaitsForTheStyleAndPausesAndResumes() {
    map(ready = false)
    // Before the style loads, queries fail with MAP_NOT_READY.
    eq("MAP_NOT_READY", err { mapQueryCameraPosition(it) })
    val waits = mutableListOf<Result<Unit>>()
    repeat(2) { api.mapWaitForMap { waits += it } }
    ok { mapPause(it) }
    assertFalse(view.isResumed)
    // Both waits stay pending through the pause and complete only when the looper runs.
    assertTrue(waits.isEmpty())
    idle()
    eq(List(2) { Result.success(Unit) }, waits)
    ok { mapResume(it) }
    assertTrue(view.isResumed)
  }

  @Test
  fun cameraMovesAnimatesAndProjects() {
    map()
    val start = PgCameraPosition(0.0, PgLatLng(48.85, 2.35), 0.0, 12.0)
    // Turning trackCameraPosition on returns the current camera; turning it off returns null.
    eq(start, ok { mapUpdate(PgMapOptions(trackCameraPosition = true), it) })
    assertNull(ok { mapUpdate(PgMapOptions(trackCameraPosition = false), it) })
    // The target lies at the view centre: 400,300 px at density 2, which is 200,150 logical.
    eq(PgScreenPoint(200.0, 150.0), xy(48.85, 2.35))
    val q = xy(48.86, 2.36)
    // At zoom 12 the world is 512 * 4096 = 2097152 logical px wide, so 0.01 degrees of longitude
    // lies about 58.25 px right of the centre.
    eq(200 + 0.01 / 360 * 512 * 4096, q.x, 0.01)
    eq(48.86, ll(q).latitude, 1e-6)
    // The batch takes flat lat,lng pairs and returns flat x,y pairs that exactly match the
    // single-point results.
    val batch = ok { mapToScreenLocationBatch(doubleArrayOf(48.85, 2.35, 48.86, 2.36), it) } as DoubleArray
    assertArrayEquals(doubleArrayOf(200.0, 150.0, q.x, q.y), batch, 0.0)
    // The visible region runs from the bottom-left corner (0,300) to the top-right corner (400,0)
    // of the logical view.
    eq(PgLatLngBounds(ll(PgScreenPoint(0.0, 300.0)), ll(PgScreenPoint(400.0, 0.0))), ok { mapGetVisibleRegion(it) })
    // Metres per logical pixel: the equatorial circumference (2 pi times 6378137 m), scaled by
    // cos(latitude), divided by the world width at zoom 12.
    val mpp = Math.cos(Math.toRadians(48.85)) * 2 * Math.PI * 6378137 / (512 * 4096)
    eq(mpp, ok { mapGetMetersPerPixelAtLatitude(48.85, it) }, 1e-9)

    val p = PgCameraPosition(30.0, PgLatLng(51.5, -0.12), 20.0, 13.0)
    eq(true, ok { cameraMove(PgCameraUpdateNewCameraPosition(p), it) })
    eq(p, cam())
    val landed = mutableListOf<Any?>()
    api.cameraAnimate(PgCameraUpdateZoomTo(14.0), 500) { landed += it.getOrThrow() }
    idle(499)
    // At 499 ms the 500 ms animation has not changed zoom; the extra 1 ms lets it finish and
    // report true.
    eq(13.0, cam().zoom, 0.0)
    idle(1)
    api.cameraAnimate(PgCameraUpdateZoomTo(15.0), 500) { landed += it.getOrThrow() }
    ok { cameraMove(PgCameraUpdateTiltTo(0.0), it) }
    api.cameraEase(PgCameraUpdateBearingTo(90.0), 300, PgCameraAnimationInterpolation.LINEAR) { landed += it.getOrThrow() }
    idle(500)
    // The second zoom animation is cut short by the calls after it and reports false, while the
    // ease runs to completion.
    eq(listOf<Any?>(true, false, true), landed)
    // Zoom stays 14 because the interrupted animation to 15 never applied; tilt 0 comes from the
    // move and bearing 90 from the ease.
    eq(PgCameraPosition(90.0, p.target, 0.0, 14.0), cam())

    ok { cameraMove(PgCameraUpdateNewCameraPosition(start), it) }
    ok { mapSetCameraBounds(2.3, 48.9, 48.8, 2.4, 20, it) }
    val (nw, se) = xy(48.9, 2.3) to xy(48.8, 2.4)
    // With padding 20, the north edge sits at y 20 and the south edge at y 280 (300 - 20). The x
    // positions are symmetric about 200, so they sum to 400.
    eq(listOf(20.0, 280.0, 400.0), listOf(nw.y, se.y, nw.x + se.x).map { Math.round(it * 100) / 100.0 })
    val t = cam().target
    ok { mapUpdateContentInsets(PgEdgeInsets(50.0, 0.0, 0.0, 0.0), false, it) }
    // A top inset of 50 logical px moves the centre point down by half of it, so the old target
    // now appears at y 175 instead of 150.
    eq(PgScreenPoint(200.0, 175.0), xy(t.latitude, t.longitude))
  }

  @Test
  fun rendererSettings() {
    map()
    ok { mapSetMaximumFps(30, it) }
    eq(30, view.maximumFps)
    for (on in listOf(false, true)) {
      ok { mapSetTelemetryEnabled(on, it) }
      eq(on, ok { mapGetTelemetryEnabled(it) })
    }
    ok { mapForceOnlineMode(it) }
    eq(true, MapLibre.isConnected())
    ok { mapSetCustomHeaders(mapOf("X-Key" to "abc", "X-Gone" to null), listOf("tiles"), it) }
    // The header with a null value is dropped, so only X-Key comes back.
    eq(mapOf("X-Key" to "abc"), ok { mapGetCustomHeaders(it) })
    eq(listOf("tiles"), MapLibre.getCustomHeaderFilter())
    ok { mapInvalidateAmbientCache(it) }
    ok { mapClearAmbientCache(it) }

    ok { sourceAddGeoJson(P, PLACES, it) }
    ok { symbolLayerAdd(P, "labels", null, null, null, null, null, false, mapOf("text-field" to listOf("get", "name")), it) }
    ok { symbolLayerAdd(P, "icons", null, null, null, null, null, false, mapOf(), it) }
    ok { symbolLayerAdd(P, "refs", null, null, null, null, null, false, mapOf("text-field" to listOf("get", "line")), it) }
    fun layout(id: String) = json { styleGetLayerProperties(id, it) }["layout"].asJsonObject
    fun named(lang: String) = JsonParser.parseString("""["coalesce",["get","name:$lang"],["get","name"]]""")
    // The language change rewrites only a text-field that reads the plain name property. labels
    // becomes a coalesce of name:fr and name, icons still has no text-field, and refs, which reads
    // line, is left as is.
    ok { mapSetMapLanguage("fr", it) }
    eq(named("fr"), layout("labels")["text-field"])
    assertFalse(layout("icons").has("text-field"))
    eq(JsonParser.parseString("""["get","line"]"""), layout("refs")["text-field"])
    ok { mapMatchMapLanguageWithDeviceDefault(it) }
    // Matching the device default uses the language of the default Locale.
    eq(named(Locale.getDefault().language), layout("labels")["text-field"])

    for ((w, h) in listOf(null to null, 64L to 32L)) (ok { mapTakeSnapshot(w, h, it) } as ByteArray).let {
      val png = BitmapFactory.decodeByteArray(it, 0, it.size)
      // Without a size, the snapshot matches the 800x600 px view; with 64 and 32 it has exactly
      // that size.
      eq("${w ?: 800}x${h ?: 600}", "${png.width}x${png.height}")
    }
  }

  @Test
  fun tapsDragsAndCameraEvents() {
    map()
    places()
    // Latitude 48.858 is inside the park but north of its hole, so the tap hits the park layer.
    val park = xy(48.858, 2.35)
    gesture(park)
    eq(listOf(PgFeatureTap("park", park, ll(park), "parks")), ev)
    ev.clear()
    val empty = PgScreenPoint(10.0, 10.0)
    gesture(empty)
    // A tap on no feature is reported as a map click: a pair of screen point and LatLng.
    eq(listOf(empty to ll(empty)), ev)
    ev.clear()
    ok { mapUpdate(PgMapOptions(featureTapsTriggersMapClick = true), it) }
    val gare = xy(48.85, 2.36)
    gesture(gare)
    // Once featureTapsTriggersMapClick is on, a feature tap is followed by a map click for the
    // same point. The numeric GeoJSON id arrives as a Long.
    eq(listOf(PgFeatureTap(8L, gare, ll(gare), "stops"), gare to ll(gare)), ev)
    ev.clear()

    val halte = xy(48.85, 2.34)
    gesture(halte, 20.0, 40.0)
    val drags = ev.map { it as PgFeatureDrag }
    // Dragging the Halte stop right by 20 and then 40 logical px produces start, two drags and
    // end, and every event keeps the original origin.
    eq(listOf("start", "drag", "drag", "end"), drags.map { it.eventType })
    assertTrue(drags.all { it.id == 9L && it.origin == ll(halte) })
    val end = drags.last()
    eq(ll(PgScreenPoint(halte.x + 40, halte.y)), end.current)
    eq(halte.x + 40, end.point.x, 1e-3)
    for (ds in listOf(drags, drags.filter { it.eventType == "drag" }))
      // The sum over all events equals the sum over the drag events alone, so start and end add no
      // net longitude change.
      eq(end.current.longitude - end.origin.longitude, ds.sumOf { it.delta.longitude }, 1e-9)
    ev.clear()

    ok { cameraMove(PgCameraUpdateZoomTo(13.0), it) }
    // With tracking off, a camera move sends no event; once tracking is on, the move sends the new
    // camera position.
    assertTrue(ev.isEmpty())
    ok { mapUpdate(PgMapOptions(trackCameraPosition = true), it) }
    ok { cameraMove(PgCameraUpdateZoomTo(14.0), it) }
    eq(listOf(cam()), ev)
  }

  @Test
  fun eachViewsEventsReachItsOwnDartSide() {
    val seen = mutableMapOf<Int, MutableList<Any>>()
    // The factory lambda receives the view id, so each id collects its events in its own list.
    val f = MapLibreMapFactory { sink(seen.getOrPut(it) { mutableListOf() }) }
    val (p, q) = PgScreenPoint(10.0, 10.0) to PgScreenPoint(20.0, 20.0)
    map(id = 3, f = f)
    val first = view
    map(id = 5, f = f)
    gesture(p)
    // Pointing view back at the first map sends the next tap to id 3, while id 5 keeps only its
    // own tap.
    view = first
    gesture(q)
    eq(mapOf(3 to listOf(q to ll(q)), 5 to listOf(p to ll(p))), seen)
  }

  @Test
  fun ornamentMarginsFollowTheirCorner() {
    map()
    val o = PgMapOptions(logoViewPosition = PgOrnamentPosition.BOTTOM_RIGHT, logoViewMargins = PgScreenPoint(20.0, 6.0),
      compassViewPosition = PgOrnamentPosition.TOP_LEFT, compassViewMargins = PgScreenPoint(5.0, 3.0),
      attributionButtonPosition = PgOrnamentPosition.TOP_RIGHT, attributionButtonMargins = PgScreenPoint(1.0, 2.0))
    ok { mapUpdate(o, it) }
    ok { mapUpdate(PgMapOptions(logoViewPosition = PgOrnamentPosition.BOTTOM_LEFT,
      compassViewPosition = PgOrnamentPosition.BOTTOM_RIGHT, attributionButtonPosition = PgOrnamentPosition.TOP_LEFT), it) }
    view.getMapAsync { with(it.uiSettings) {
      // A moved ornament keeps its margins but applies them to its new corner's sides, doubled to
      // px. The logo's 20,6 at bottom left becomes left 40 and bottom 12; the compass's 5,3 at
      // bottom right becomes right 10 and bottom 6; the attribution's 1,2 at top left becomes left
      // 2 and top 4.
      eq(listOf(listOf(40, 0, 0, 12), listOf(0, 0, 10, 6), listOf(2, 4, 0, 0)), listOf(logoMargins, compassMargins, attributionMargins).map { it.toList() })
    } }
  }

  @Test
  fun locationTrackingAndManualLocations() {
    map()
    ok { mapUpdate(PgMapOptions(locationSource = PgLocationSource.MANUAL), it) }
    val first = PgManualLocationUpdate(PgLatLng(48.86, 2.36), 1000, horizontalAccuracy = 5.0, altitude = 35.0, speed = 1.5)
    ok { locationComponentSetManualLocation(first, it) }
    // A manual fix set while the location layer is off is stored but sends no event. Enabling the
    // layer then emits the stored fix.
    assertTrue(ev.isEmpty())
    ok { mapUpdate(PgMapOptions(myLocationEnabled = true), it) }
    eq(listOf(PgUserLocation(first.position, 35.0, null, 1.5, 5.0, null, 1000)), ev)
    eq(first.position, ok { locationComponentGetLastLocation(it) })

    val tilts = mutableListOf<Any?>()
    // This call comes before tracking is on and reports false. The second call, made while
    // tracking, animates the tilt to 40 over 200 ms and reports true.
    api.locationComponentSetTrackingCameraOptions(40.0, 200) { tilts += it.getOrThrow() }
    ok { mapUpdateMyLocationTrackingMode(PgMyLocationTrackingMode.TRACKING, it) }
    val next = PgLatLng(48.87, 2.37)
    ok { locationComponentSetManualLocation(PgManualLocationUpdate(next, 2000), it) }
    // In tracking mode, a new manual fix moves the camera target to it and is also emitted.
    eq(listOf(next, next), listOf(cam().target, (ev.last() as PgUserLocation).position))
    api.locationComponentSetTrackingCameraOptions(40.0, 200) { tilts += it.getOrThrow() }
    idle(200)
    eq(listOf<Any?>(false, true), tilts)
    eq(40.0, cam().tilt, 0.0)

    map()
    // A newly created map has no last location, so manual fixes do not carry over between maps.
    assertNull(ok { locationComponentGetLastLocation(it) })
  }

  @Test
  fun platformSourceDeliversTheLocationManagersFixes() {
    map()
    val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    fun fix(lat: Double) = shadowOf(manager).simulateLocation(
      Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 2.0; time = 7 })
    ok { mapUpdate(PgMapOptions(myLocationEnabled = true, locationEngineProperties = PgLocationEngineProperties(interval = 500)), it) }
    fix(1.0)
    ok { mapUpdate(PgMapOptions(locationSource = PgLocationSource.MANUAL), it) }
    // The fix at latitude 1 arrived while the platform source was active and was emitted. This fix
    // comes after switching to MANUAL and is not emitted, even after idling.
    fix(3.0)
    idle()
    // Only latitude, longitude and time are set on the simulated fix, so the remaining fields
    // arrive as null.
    eq(listOf(PgUserLocation(PgLatLng(1.0, 2.0), null, null, null, null, null, 7)), ev)
  }
}
