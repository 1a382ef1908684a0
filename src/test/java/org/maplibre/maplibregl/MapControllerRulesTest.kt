/*
 * Checks the rules the map controller enforces on incoming calls and the error codes it answers
 * with. Each test first calls map(), with readiness or dragging switched off where that is the
 * subject, and then compares codes, messages or read-back state with fixed expectations. The tests
 * cover waiting for readiness, runtime exceptions, non-finite and out-of-range numbers, duplicate
 * ids, layer and source validation, the window while a new style loads, and which gestures give
 * taps or drags. Several tests also re-read state after a refusal to show the refused call changed
 * nothing, such as the camera, the layer list or a layer's paint.
 */
package org.maplibre.maplibregl

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MapControllerRulesTest : MapControllerHarness() {
  /**
   * Most refusals below expect this code, and tests spell out any other code in full.
   */
  private val bad = "INVALID_ARGUMENT"

  @Test
  fun readinessGateAndCoalescedWaits() {
    map(ready = false)
    // Before readiness a data call is refused outright with MAP_NOT_READY, while the waits
    // registered next only answer after idle().
    eq("MAP_NOT_READY", err { sourceAddGeoJson(P, PLACES, it) })
    val answers = mutableListOf<String>()
    // The nested wait is registered while "a" runs, when the map is already ready, so it answers
    // at once and lands before "b".
    api.mapWaitForMap { answers += "a"; api.mapWaitForMap { answers += "a again" } }
    api.mapWaitForMap { answers += "b" }
    idle()
    eq(listOf("a", "a again", "b"), answers)
    // Once the map is ready a new wait answers without another idle(), so "late" is already last.
    api.mapWaitForMap { answers += "late" }
    eq("late", answers.last())
    // The refused add before readiness left no source behind.
    eq(listOf<String>(), ok { styleGetSourceIds(it) })
  }

  @Test
  fun runtimeExceptionsBecomeCodeError() {
    map()
    ok { sourceAddGeoJson(P, PLACES, it) }
    // The unknown "zip" operator throws during the query, and the error arrives as code "error"
    // with the exception's message and its class name in the details.
    val e = res { mapQuerySourceFeatures(P, null, """["zip",1]""", it) }!!.exceptionOrNull() as PigeonError
    eq(listOf("error", "Unknown expression \"zip\"."), listOf(e.code, e.message))
    assertTrue((e.details as String).contains("IllegalArgumentException"))
  }

  @Test
  fun outOfRangeAndNonFiniteNumbersAreRefused() {
    map()
    ok { mapSetMaximumFps(30, it) }
    // 4294967316 is 2^32 + 20, which does not fit an Int and would turn into 20 if narrowed, so it
    // is refused and the earlier 30 must stay in place.
    eq(bad, err { mapSetMaximumFps(4294967316, it) })
    eq(30, view.maximumFps)
    // This position is captured before the refused camera calls and compared after idle(100), so a
    // refused call that still started an animation would show up.
    val before = cam()
    eq(bad, err { cameraMove(PgCameraUpdateNewLatLng(PgLatLng(Double.POSITIVE_INFINITY, 0.0)), it) })
    eq(bad, err { cameraAnimate(PgCameraUpdateZoomBy(1.0, PgScreenPoint(Double.NaN, 0.0)), 100, it) })
    eq(bad, err { cameraEase(PgCameraUpdateNewLatLngBounds(PgLatLngBounds(PgLatLng(48.8, 2.3), PgLatLng(48.9, 2.4)), PgEdgeInsets(Double.NaN, 0.0, 0.0, 0.0)), 100, null, it) })
    // The bounds are finite, so the refusal comes from 1L shl 32 (4294967296) alone.
    eq(bad, err { mapSetCameraBounds(2.3, 48.9, 48.8, 2.4, 1L shl 32, it) })
    val nan = PgLatLng(Double.NaN, 2.3)
    eq(bad, err { styleAddImageSource("img", ByteArray(0), 0, PgLatLngQuad(nan, nan, nan, nan), it) })
    // Checks code and message for each call, so the StyleChecks message constants are exactly what
    // the caller receives.
    fun refused(text: String, vararg calls: Call) = calls.forEach { c ->
      eq(listOf(bad, text), (res(c)!!.exceptionOrNull() as PigeonError).let { listOf(it.code, it.message) }) }
    refused(StyleChecks.NON_FINITE_SCREEN_POINT, { mapToLatLng(Double.NaN, 10.0, it) },
      { mapQueryRenderedFeaturesAtPoint(0.0, Double.NEGATIVE_INFINITY, listOf(), null, it) },
      { mapQueryRenderedFeaturesInRect(0.0, 0.0, 10.0, Double.NaN, listOf(), null, it) })
    // Latitudes 95 and -91 lie outside ±90, and a NaN latitude gets the same out-of-range message
    // rather than the non-finite one. The batch is refused although only one of its four values,
    // -91.0, is out of range.
    refused(StyleChecks.LATITUDE_OUT_OF_RANGE, { mapGetMetersPerPixelAtLatitude(95.0, it) },
      { mapToScreenLocation(Double.NaN, 0.0, it) }, { mapToScreenLocationBatch(doubleArrayOf(0.0, 0.0, -91.0, 0.0), it) })
    idle(100)
    eq(before, cam())
  }

  @Test
  fun duplicateIdsAreRefused() {
    map()
    // After places() the source P holds four features and the layers parks and stops exist, as the
    // checks below rely on.
    places()
    // Adding P again is refused even with empty data, and so is adding it through the generic
    // call. The count of four then shows the original data survived both attempts.
    eq(bad, err { sourceAddGeoJson(P, """{"type":"FeatureCollection","features":[]}""", it) })
    eq(bad, err { styleAddSource(P, mapOf("type" to "vector", "url" to "u"), it) })
    eq(4, (ok { mapQuerySourceFeatures(P, null, null, it) } as List<*>).size)
    // A line layer reusing "parks" is refused, and parks still reports type fill, so the refusal
    // did not replace it.
    eq(bad, err { lineLayerAdd(P, "parks", null, null, null, null, null, false, mapOf(), it) })
    eq(bad, err { backgroundLayerAdd("stops", null, null, null, mapOf(), it) })
    eq("fill", json { styleGetLayerProperties("parks", it) }["type"].asString)
    eq(listOf("parks", "stops"), ok { styleGetLayerIds(it) })
  }

  @Test
  fun layerChecksAndMissingTargets() {
    map()
    ok { sourceAddGeoJson(P, PLACES, it) }
    ok { styleAddSource("sat", mapOf("type" to "raster", "tiles" to listOf("t")), it) }
    ok { styleAddSource("streets", mapOf("type" to "vector", "url" to "u"), it) }
    // Returns the error code, or null when the layer is accepted.
    fun line(src: String, id: String, layer: String? = null, filter: String? = null, props: Map<String?, Any?> = mapOf()) =
      err { lineLayerAdd(src, id, null, layer, null, null, filter, false, props, it) }
    // A line layer cannot draw from a raster source, so this is an invalid argument and not a
    // missing source layer.
    eq(bad, line("sat", "a"))
    // A vector source needs a source layer. Once "roads" is given the same id "b" succeeds, so the
    // failed attempt did not reserve that id.
    eq("SOURCE_LAYER_REQUIRED", line("streets", "b"))
    assertNull(line("streets", "b", "roads"))
    eq(bad, line("none", "c"))
    // "#12345" has five hex digits, which no hex colour form accepts.
    eq(bad, line(P, "d", props = mapOf("line-color" to "#12345")))
    // A list that starts with an operator name counts as an expression, so a value for a property
    // of another layer type gets INVALID_EXPRESSION.
    eq("INVALID_EXPRESSION", line(P, "e", props = mapOf("fill-color" to listOf("get", "c"))))
    eq(bad, line(P, "f", filter = "[not json"))
    eq(listOf("b"), ok { styleGetLayerIds(it) })
    // Each call carries a bad value or names a missing layer or source. The last one targets P,
    // which is a GeoJSON source and not an image source.
    listOf<Call>(
      { layerSetProperties("b", mapOf("line-color" to "#12345"), it) }, { styleSetFilter("b", "[not json", it) },
      { mapQuerySourceFeatures(P, null, "{oops", it) }, { layerSetProperties("none", mapOf(), it) },
      { layerSetVisibility("none", true, it) }, { styleMoveLayer("none", null, it) },
      { sourceSetGeoJson("none", PLACES, it) }, { sourceSetFeatureState("none", "1", mapOf(), null, it) },
      { styleUpdateImageSource(P, null, null, null, it) },
    ).forEach { eq(bad, err(it)) }
    val b = json { styleGetLayerProperties("b", it) }
    // After the refused edits, b still has an empty paint and no filter.
    eq(listOf(0, false), listOf(b["paint"].asJsonObject.size(), b.has("filter")))
  }

  @Test
  fun unsupportedAndUnbuildableSources() {
    map()
    // The video and canvas types are refused as unsupported. The raster source without tiles or
    // url and the image source without coordinates are known types with missing fields, so they
    // give INVALID_ARGUMENT instead.
    eq("UNSUPPORTED_SOURCE_TYPE", err { styleAddSource("clip", mapOf("type" to "video", "urls" to listOf("a.mp4")), it) })
    eq("UNSUPPORTED_SOURCE_TYPE", err { styleAddSource("odd", mapOf("type" to "canvas"), it) })
    eq(bad, err { styleAddSource("sat", mapOf("type" to "raster"), it) })
    eq(bad, err { styleAddSource("img", mapOf("type" to "image", "url" to "a.png"), it) })
    eq(listOf<String>(), ok { styleGetSourceIds(it) })
  }

  @Test
  fun styleNotReadyWhileANewStyleLoads() {
    map()
    ok { styleSetStyle("""{"version":8,"sources":{},"layers":[]}""", it) }
    // Right after setStyle, source, layer and style reads are all refused until idle() lets the
    // new style finish loading.
    listOf<Call>({ sourceAddGeoJson(P, PLACES, it) }, { backgroundLayerAdd("bg", null, null, null, mapOf(), it) }, { mapGetStyle(it) })
      .forEach { eq("STYLE_NOT_READY", err(it)) }
    idle()
    assertNull(err { sourceAddGeoJson(P, PLACES, it) })
  }

  @Test
  fun eventFeatureIdsAsInQueryAnswers() {
    map()
    // The id is inserted raw into the JSON, so "\"007\"" is a string id while 12 and 2.50 are
    // numbers. Passing marked adds the STRING_ID_MARKER property to the feature.
    fun pt(id: String, lng: Double, marked: Boolean = false) = """{"type":"Feature","id":$id,"geometry":{"type":"Point",
      "coordinates":[$lng,48.85]},"properties":{${if (marked) "\"${FeatureJson.STRING_ID_MARKER}\":true" else ""}}}"""
    ok { sourceAddGeoJson("ids", """{"type":"FeatureCollection","features":[${pt("\"007\"", 2.34)},${pt("12", 2.35, true)},
      ${pt("2.50", 2.36)}]}""", it) }
    ok { circleLayerAdd("ids", "ids", null, null, null, null, null, true, mapOf(), it) }
    listOf(2.34, 2.35, 2.36).forEach { gesture(xy(48.85, it)) }
    gesture(xy(48.85, 2.34), 20.0)
    // Ids come back as queries give them: "007" keeps its leading zeros, the marked 12 becomes the
    // string "12", and the unmarked 2.50 stays the number 2.5. The last three events come from the
    // gesture with 20.0, and all of them carry "007".
    eq(listOf("007", "12", 2.5, "007", "007", "007"), ev.map { (it as? PgFeatureTap)?.id ?: (it as PgFeatureDrag).id })
  }

  @Test
  fun tapsOffInteractiveLayersAndDragsOnlyWhileEnabled() {
    map()
    places()
    ok { lineLayerAdd(P, "roads", null, null, null, null, null, false, mapOf(), it) }
    // Neither point hits an interactive feature, so each gesture records only the point paired
    // with ll(p).
    for (p in listOf(xy(48.85, 2.32), xy(48.85, 2.35))) {
      gesture(p)
      eq(listOf(p to ll(p)), ev)
      ev.clear()
    }
    // The gesture at the corner records nothing, and the gesture over a feature with 2.0 records a
    // single tap with id 9.
    gesture(PgScreenPoint(10.0, 10.0), 20.0, 40.0)
    gesture(xy(48.85, 2.34), 2.0)
    eq(listOf(9L), ev.map { (it as PgFeatureTap).id })
    ev.clear()
    // With drag switched off, the same gesture over a feature records nothing at all.
    map(drag = false)
    places()
    gesture(xy(48.85, 2.34), 20.0, 40.0)
    eq(listOf<Any>(), ev)
  }
}
