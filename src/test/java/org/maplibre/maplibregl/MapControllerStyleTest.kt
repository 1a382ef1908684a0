/*
 * Exercises the style side of the map controller on a map from the inherited harness. The tests
 * cover GeoJSON edits, sources of each kind, image sources, light, global and feature state,
 * creating, editing, reordering and removing layers, image loading, style replacement, and
 * rendered and source queries including clusters. Results are read back through the controller's
 * own getters and mostly compared as Gson trees, so key order does not matter but every value
 * does.
 */
package org.maplibre.maplibregl

import android.graphics.Bitmap
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.Style
import org.robolectric.RobolectricTestRunner

/** At mdpi, where icons/pin.png (16x16) is the asset variant to load. */
@RunWith(RobolectricTestRunner::class)
class MapControllerStyleTest : MapControllerHarness() {
  /**
   * An 8x8 ARGB bitmap encoded as PNG. Its byte size is passed alongside it wherever an image call
   * takes a length.
   */
  private val png = ByteArrayOutputStream().also {
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
  }.toByteArray()
  /**
   * Lists the names of P's features in query order, to show which features a GeoJSON edit kept.
   */
  private fun names() = feats { mapQuerySourceFeatures(P, null, null, it) }.map { it["properties"].asJsonObject["name"].asString }
  /**
   * Relies on getMapAsync running its callback before returning; otherwise s is still null and the
   * !! fails the test.
   */
  private fun style(): Style { var s: Style? = null; view.getMapAsync { s = it.style }; return s!! }
  private fun src(id: String) = json { styleGetSourceProperties(id, it) }
  private fun layer(id: String) = json { styleGetLayerProperties(id, it) }
  /**
   * Parses a string answer into a JSON tree so that formatting does not affect comparisons.
   */
  private fun tree(text: Any?) = JsonParser.parseString(text as String)
  private fun point(id: String, name: String) =
    """{"type":"Feature","id":"$id","geometry":{"type":"Point","coordinates":[2.35,48.85]},"properties":{"name":"$name"}}"""

  @Test
  fun sourcesLightAndStates() {
    map()
    ok { sourceAddGeoJson(P, PLACES, it) }
    // Setting a feature whose id exists replaces it in its place, so "park" becomes Grand parc. A
    // feature with a new id ("ghost") is not added, so four names remain.
    ok { sourceSetFeature(P, point("park", "Grand parc"), it) }
    ok { sourceSetFeature(P, point("ghost", "Ghost"), it) }
    eq(listOf("Grand parc", "Avenue", "Gare", "Halte"), names())
    // setGeoJson replaces all the data with the single feature.
    ok { sourceSetGeoJson(P, point("solo", "Solo"), it) }
    eq(listOf("Solo"), names())
    // An unknown source gives false rather than an error.
    eq(listOf(true, false), listOf(P, "none").map { id -> ok { mapEditGeoJsonSource(id, PLACES, it) } })
    eq(4, names().size)
    eq(true, ok { mapEditGeoJsonUrl(P, "u.json", it) })
    eq("u.json", src(P)["data"].asString)

    // Corners as [lng, lat] pairs in top-left, top-right, bottom-right, bottom-left order. The
    // quad below gives the same corners as (lat, lng).
    val corners = listOf(listOf(2.3, 48.9), listOf(2.4, 48.9), listOf(2.4, 48.8), listOf(2.3, 48.8))
    listOf<Map<String?, Any?>>(
      mapOf("type" to "raster", "tiles" to listOf("t/{z}/{x}/{y}"), "tileSize" to 256),
      mapOf("type" to "vector", "url" to "v.json"),
      mapOf("type" to "raster-dem", "url" to "d.json"),
      mapOf("type" to "geojson", "data" to mapOf("type" to "FeatureCollection", "features" to listOf<Any>())),
      mapOf("type" to "image", "url" to "a.png", "coordinates" to corners),
    ).forEachIndexed { i, spec ->
      ok { styleAddSource("s$i", spec, it) }
      // Each source reads back equal to the spec it was added with.
      eq(Gson().toJsonTree(spec), src("s$i"))
    }
    val quad = PgLatLngQuad(PgLatLng(48.9, 2.3), PgLatLng(48.9, 2.4), PgLatLng(48.8, 2.4), PgLatLng(48.8, 2.3))
    ok { styleAddImageSource("img", png, png.size.toLong(), quad, it) }
    // A source built from bytes still reports its quad as [lng, lat] pairs, equal to corners.
    eq(Gson().toJsonTree(corners), src("img")["coordinates"])
    ok { styleUpdateImageSource("img", null, null, quad.copy(topLeft = PgLatLng(49.0, 2.2)), it) }
    // Updating only the quad moves the first corner to [2.2, 49.0].
    eq(tree("[2.2,49.0]"), src("img")["coordinates"].asJsonArray[0])
    ok { styleRemoveSource("s1", it) }
    // Removing s1 leaves the other sources in the order they were added.
    eq(listOf(P, "s0", "s2", "s3", "s4", "img"), ok { styleGetSourceIds(it) })
    ok { styleSetLight(mapOf("anchor" to "map", "intensity" to 0.4), it) }
    // The value is JSON text, so "\"dark\"" stores the string dark.
    ok { styleSetGlobalStateProperty("theme", "\"dark\"", it) }
    eq(tree("""{"theme":"dark"}"""), tree(ok { styleGetGlobalState(it) }))
    fun state() = tree(ok { sourceGetFeatureState(P, "park", null, it) })
    ok { sourceSetFeatureState(P, "park", mapOf("hover" to true, "n" to 1), null, it) }
    eq(tree("""{"hover":true,"n":1}"""), state())
    // Removing one key of the feature state leaves the others, so n stays at 1.
    ok { sourceRemoveFeatureState(P, "park", "hover", null, it) }
    eq(tree("""{"n":1}"""), state())
    eq(tree("""{"anchor":"map","intensity":0.4}"""), json { mapGetStyle(it) }["light"])
  }

  @Test
  fun layersAndImages() {
    map()
    ok { sourceAddGeoJson(P, PLACES, it) }
    val park = """["==",["get","kind"],"park"]"""
    ok { fillLayerAdd(P, "parks", null, null, null, null, park, true, mapOf("fill-color" to "#3a7d44"), it) }
    val width = listOf("interpolate", listOf("linear"), listOf("zoom"), 10, 1, 16, 6)
    ok { lineLayerAdd(P, "roads", null, null, 5.0, 20.0, null, false, mapOf("line-width" to width), it) }
    // With "roads" as the third argument, labels is placed just before roads in the list, giving
    // parks, labels, roads.
    ok { symbolLayerAdd(P, "labels", "roads", null, null, null, null, false, mapOf("icon-image" to "icons/pin.png"), it) }
    fun ids() = ok { styleGetLayerIds(it) }
    eq(listOf("parks", "labels", "roads"), ids())
    // With no zoom range given, the layer reports 0 to 24, together with its filter and an empty
    // layout.
    eq(tree("""{"id":"parks","type":"fill","source":"$P","minzoom":0,"maxzoom":24,"filter":$park,
      "layout":{},"paint":{"fill-color":"#3a7d44"}}"""), layer("parks"))
    eq(tree("""{"id":"roads","type":"line","source":"$P","minzoom":5,"maxzoom":20,"layout":{},
      "paint":{"line-width":["interpolate",["linear"],["zoom"],10,1,16,6]}}"""), layer("roads"))
    // The icon-image value is an asset path, and an image under that same name is now in the
    // style, 16 pixels square.
    eq(listOf(16, 16), style().getImage("icons/pin.png").let { listOf(it.width, it.height) })

    ok { layerSetProperties("roads", mapOf("line-color" to "#ff8800"), it) }
    eq("#ff8800", layer("roads")["paint"].asJsonObject["line-color"].asString)
    ok { styleSetFilter("roads", """["==",["get","kind"],"road"]""", it) }
    eq("""["==",["get","kind"],"road"]""", ok { styleGetFilter("roads", it) })
    // An unknown layer gives false rather than an error.
    eq(listOf(true, false), listOf("roads", "none").map { id -> ok { mapSetLayerFilter(id, """["has","kind"]""", it) } })
    eq("""["has","kind"]""", ok { styleGetFilter("roads", it) })
    fun shown(id: String) = ok { layerGetVisibility(id, it) }
    ok { layerSetVisibility("labels", false, it) }
    eq(false, shown("labels"))
    // The batch answers with the ids it could not find, here only "none", and still hides the
    // other two layers.
    eq(listOf("none"), ok { layerSetVisibilityBatch(listOf("labels", "roads", "none"), false, it) })
    eq(listOf(false, false), listOf("labels", "roads").map(::shown))
    ok { layerSetZoomRange("parks", 3.0, 9.0, it) }
    eq(listOf(3.0, 9.0), layer("parks").let { listOf(it["minzoom"].asDouble, it["maxzoom"].asDouble) })
    ok { styleMoveLayer("parks", null, it) }
    // Moving parks with null sends it to the end of the list (labels, roads, parks). Moving roads
    // before labels then gives roads, labels, parks.
    ok { styleMoveLayer("roads", "labels", it) }
    eq(listOf("roads", "labels", "parks"), ids())
    ok { styleRemoveLayer("labels", it) }
    eq(listOf("roads", "parks"), ids())

    ok { styleAddImage("square", png, png.size.toLong(), false, 2.0, it) }
    // Added at scale 2.0, the 8-pixel bitmap keeps width 8 but gets density 320, twice the 160 of
    // mdpi.
    eq(listOf(8, 320), style().getImage("square").let { listOf(it.width, it.density) })
  }

  @Test
  fun setStyleReloadsAndTheMapStaysReady() {
    map()
    places()
    ok { styleSetStyle("""{"version":8,"sources":{"s":{"type":"geojson","data":{"type":"FeatureCollection","features":[]}}},
      "layers":[{"id":"dots","type":"circle","source":"s","paint":{"circle-radius":3}}]}""", it) }
    // The zoom of 12 is unchanged right after the style is swapped.
    eq(12.0, cam().zoom, 0.0)
    idle()
    // After idle() only the new style's source and layer remain, so the sources and layers from
    // places() are gone.
    eq(listOf(listOf("s"), listOf("dots")), listOf(ok { styleGetSourceIds(it) }, ok { styleGetLayerIds(it) }))
    eq(3.0, layer("dots")["paint"].asJsonObject["circle-radius"].asDouble, 0.0)
    // A wait still answers, so the map stayed ready across the reload.
    eq(Unit, ok { mapWaitForMap(it) })
  }

  @Test
  fun styleJsonLayerKeepsItsFilterAndZoomRange() {
    map()
    ok { styleSetStyle("""{"version":8,"sources":{"$P":{"type":"geojson","data":$PLACES}},"layers":[{"id":"a","type":"circle",
      "source":"$P","filter":["==",["get","line"],"A"]},{"id":"far","type":"circle","source":"$P","minzoom":13}]}""", it) }
    idle()
    eq("""["==",["get","line"],"A"]""", ok { styleGetFilter("a", it) })
    // Only feature 8 is rendered: far is hidden by its minzoom of 13, and a's filter keeps only
    // line A.
    eq(listOf("8"), ids { mapQueryRenderedFeaturesInRect(0.0, 0.0, 800.0, 600.0, listOf(), null, it) })
  }

  @Test
  fun repeatedQueriesKeepAStringId() {
    map()
    ok { sourceAddGeoJson(P, """{"type":"Feature","id":"503","geometry":{"type":"Point","coordinates":[2.35,48.85]},
      "properties":{"maplibre_gl:string_id":true}}""", it) }
    ok { circleLayerAdd(P, "dots", null, null, null, null, null, false, mapOf(), it) }
    // Each query kind runs twice, so a first query that changed how the id is kept would show up
    // in the second.
    val found = List(2) { feats { mapQuerySourceFeatures(P, null, null, it) } +
      feats { mapQueryRenderedFeaturesInRect(0.0, 0.0, 800.0, 600.0, listOf(), null, it) } }
    eq(List(4) { tree("\"503\"") }, found.flatten().map { it["id"] })
  }

  @Test
  fun queriesAndClusters() {
    map()
    places()
    fun at(p: PgScreenPoint) = ids { mapQueryRenderedFeaturesAtPoint(p.x, p.y, listOf("parks"), null, it) }
    // A point 2 pixels below 48.855, which is still expected to hit the park.
    val edge = xy(48.855, 2.35).let { it.copy(y = it.y + 2) }
    eq(listOf(listOf("park"), listOf(), listOf("park")), listOf(xy(48.858, 2.35), xy(48.85, 2.35), edge).map(::at))
    fun rect(layers: List<String>, filter: String) = ids { mapQueryRenderedFeaturesInRect(0.0, 0.0, 800.0, 600.0, layers, filter, it) }
    eq(listOf("8"), rect(listOf("stops"), """["==",["get","line"],"A"]"""))
    // An empty layer list searches every layer, and the filter keeps the features that have a
    // name.
    eq(listOf("8", "9", "park"), rect(listOf(), """["has","name"]"""))
    eq(listOf("7"), ids { mapQuerySourceFeatures(P, null, """["==",["get","kind"],"road"]""", it) })

    // p0 to p2 lie 1e-4 degrees apart (2.3501, 2.3502, 2.3503) and p3 lies at 2.5, so at zoom 8
    // the first three merge into one cluster while p3 stays single.
    val points = (0..3).joinToString(",") { i ->
      """{"type":"Feature","id":"p$i","geometry":{"type":"Point","coordinates":[${if (i < 3) 2.3501 + i * 1e-4 else 2.5},48.85]}}"""
    }
    // Parsed into a Map so the data reaches the source as nested values rather than as text.
    val data = Gson().fromJson("""{"type":"FeatureCollection","features":[$points]}""", Map::class.java)
    ok { styleAddSource("c", mapOf("type" to "geojson", "cluster" to true, "data" to data), it) }
    ok { circleLayerAdd("c", "cl", null, null, null, null, null, false, mapOf(), it) }
    ok { cameraMove(PgCameraUpdateZoomTo(8.0), it) }
    val shown = feats { mapQueryRenderedFeaturesInRect(0.0, 0.0, 800.0, 600.0, listOf("cl"), null, it) }.map { it["properties"].asJsonObject }
    val cluster = shown.single { it.has("cluster_id") }
    // One cluster of 3 plus p3 gives 2 rendered features.
    eq(listOf(3, 2), listOf(cluster["point_count"].asInt, shown.size))
    val id = cluster["cluster_id"].asLong
    assertTrue(ok { sourceGetClusterExpansionZoom("c", id, it) } as Long > 8)
    eq(listOf("p0", "p1", "p2"), ids { sourceGetClusterLeaves("c", id, 10, 0, it) })
    // A limit of 2 at offset 1 skips p0.
    eq(listOf("p1", "p2"), ids { sourceGetClusterLeaves("c", id, 2, 1, it) })
    assertTrue(res { sourceGetClusterLeaves(P, id, 1, 0, it) }!!.exceptionOrNull()!!.message!!.contains("not a clustered GeoJSON"))
    // Single points count as 1 and clusters by their point_count, so the children add up to the
    // cluster's 3.
    eq(3, feats { sourceGetClusterChildren("c", id, it) }.sumOf { it["properties"]?.asJsonObject?.get("point_count")?.asInt ?: 1 })
  }
}
