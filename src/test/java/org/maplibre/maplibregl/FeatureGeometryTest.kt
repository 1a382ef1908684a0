/*
 * Covers FeatureCollectionText, which keeps a collection's original text while letting a feature
 * be swapped by id. Also covers the id form FeatureJson writes and PolygonHitTest's tolerance
 * around a polygon's hole.
 */
package org.maplibre.maplibregl

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.geojson.Feature
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureGeometryTest {
  private val f7 = """{"type":"Feature","id":7,"geometry":null,"properties":{}}"""

  @Test fun collectionScannerKeepsTextAndReplacesById() {
    val t = FeatureCollectionText.parse("""{ "type": "FeatureCollection", "features": [ $f7 , {"id":"b"} ], "x": 1 }""")!!
    // Whitespace outside the features array and the extra x member survive. Only the array itself
    // is re-emitted compactly.
    assertEquals("""{ "type": "FeatureCollection", "features": [$f7,{"id":"b"}], "x": 1 }""", t.toJson())
    // The string id "7" matches the numeric id 7, so ids are compared by their text. No feature
    // has id 9, so that replace returns false and changes nothing.
    assertTrue(t.replace(JsonParser.parseString("""{"id":"7","v":1}""")))
    assertFalse(t.replace(JsonParser.parseString("""{"id":9}""")))
    assertEquals("""{ "type": "FeatureCollection", "features": [{"id":"7","v":1},{"id":"b"}], "x": 1 }""", t.toJson())
  }

  @Test fun collectionTreeFallback() {
    // A lone Feature is wrapped into a new FeatureCollection.
    assertEquals("""{"type":"FeatureCollection","features":[$f7]}""", FeatureCollectionText.parse(f7)!!.toJson())
    // With features given twice, the original text is not kept. The last array wins, and the whole
    // object is rebuilt with type first.
    val dup = FeatureCollectionText.parse("""{"features":[{"id":1}],"type":"FeatureCollection","features":[{"id":2}]}""")!!
    assertTrue(dup.replace(JsonParser.parseString("""{"id":"2","v":0}""")))
    assertEquals("""{"type":"FeatureCollection","features":[{"id":"2","v":0}]}""", dup.toJson())
  }

  private fun json(id: String, marked: Boolean = false) = FeatureJson.of(Feature.fromGeometry(null,
    JsonObject().apply { if (marked) addProperty(FeatureJson.STRING_ID_MARKER, true) }, id, null))

  @Test fun featureJsonIds() {
    // An id that reads as a number is written as a JSON number. The marker property forces a
    // string id and is not written itself.
    assertEquals("""{"id":42,"type":"Feature","geometry":null,"properties":{}}""", json("42"))
    assertEquals("""{"type":"Feature","id":"42","geometry":null,"properties":{}}""", json("42", true))
    val big = "123456789012345678901234"
    // This 24-digit id stays a string.
    assertEquals("""{"type":"Feature","id":"$big","geometry":null,"properties":{}}""", json(big))
  }

  private fun ring(r: Double) = listOf(Point.fromLngLat(-r, -r), Point.fromLngLat(r, -r),
    Point.fromLngLat(r, r), Point.fromLngLat(-r, r), Point.fromLngLat(-r, -r))

  @Test fun polygonHitTest() {
    val holed = Feature.fromGeometry(Polygon.fromLngLats(listOf(ring(10.0), ring(5.0))))
    fun keeps(lng: Double, tol: Double = 0.001, f: Feature = holed) = PolygonHitTest(lng, 0.0, 0.0).keeps(f, tol)
    // A point at the centre of the hole is not kept.
    assertFalse(keeps(0.0))
    // 0.01 deg from the hole edge is ~0.014 world units at zoom 0
    assertFalse(keeps(4.99))
    // The same point becomes kept once the tolerance exceeds its distance to the hole edge.
    assertTrue(keeps(4.99, 0.02))
    // A point outside the outer ring is kept, as is the centre of a polygon without a hole.
    assertTrue(keeps(20.0))
    assertTrue(keeps(0.0, f = Feature.fromGeometry(Polygon.fromLngLats(listOf(ring(10.0))))))
  }
}
