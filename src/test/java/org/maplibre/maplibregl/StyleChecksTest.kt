/*
 * Unit checks for the StyleChecks helpers, AssetIcons.bestRatio and LocationPuckStyle. They cover
 * source type names, which layer types can draw from which source types, image-source specs, hex
 * colours, codes and messages for bad properties, the density ratio picked for an asset, and
 * copying a location style into MapLibre's options builder.
 */
package org.maplibre.maplibregl

import com.google.gson.JsonObject
import java.util.TreeSet
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.location.LocationComponentOptions
import org.maplibre.android.style.sources.*
import org.maplibre.maplibregl.StyleChecks.*
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StyleChecksTest {
  @Test fun sourceTypeAndCanDraw() {
    val spec = JsonObject().apply { addProperty("url", "u"); addProperty("data", "u") }
    assertEquals(listOf("geojson", "vector", "raster-dem", "raster", "image"),
      listOf(GeoJsonSource("g", spec), VectorSource("v", spec), RasterDemSource("d", spec),
        RasterSource("r", spec), ImageSource("i", spec)).map { sourceType(it) })
    // Raster draws from image and color-relief from raster-dem, while background draws from no
    // source type at all.
    assertEquals(listOf(true, false, true, false, true, false, true),
      listOf("fill" to "vector", "line" to "raster", "raster" to "image", "raster" to "geojson",
        "color-relief" to "raster-dem", "hillshade" to "raster", "background" to "image")
        .map { canDraw(it.first, it.second) })
  }

  @Test fun imageSource() {
    // Longitude 500 is accepted and latitude -90 lies on the boundary, so only latitude is
    // range-checked and the check includes ±90.
    val c = listOf(listOf(500, 1), listOf(2, 3.5), listOf(4, 5), listOf(6, -90))
    fun img(url: Any?, corners: Any?) = isImageSource(mapOf("url" to url, "coordinates" to corners))
    assertTrue(img("a.png", c))
    assertFalse(img("", c))
    assertFalse(img("a.png", c.take(3)))
    // Latitude 91, NaN, a string number and a one-value pair each spoil the fourth corner.
    listOf(listOf(0, 91), listOf(Double.NaN, 0), listOf("0", 0), listOf(0))
      .forEach { assertFalse(img("a.png", c.take(3) + listOf(it))) }
  }

  @Test fun hexColor() {
    // "# f 0 0" passes while "#12 345" below fails, since the latter has five hex digits.
    listOf("#f00", "#AbCdEf12", "# f 0 0", "red").forEach { assertNull(hexColorError("fill-color", it)) }
    // Properties other than colours and values that are not strings are not checked.
    assertNull(hexColorError("fill-opacity", "#zz"))
    assertNull(hexColorError("fill-color", 5))
    assertEquals("Could not parse color from value '#12 345'.", hexColorError("fill-color", "#12 345"))
    assertNotNull(hexColorError("line-color", "#ggg"))
  }

  @Test fun invalidPropertyAndReason() {
    val expr = listOf("get", "x")
    // A list that starts with an operator name is an expression, while a numeric or empty list is
    // a plain invalid argument.
    assertEquals(INVALID_EXPRESSION, invalidPropertyCode(expr))
    assertEquals(INVALID_ARGUMENT, invalidPropertyCode(listOf(1, 2)))
    assertEquals(INVALID_ARGUMENT, invalidPropertyCode(emptyList<Any>()))
    assertEquals("Invalid expression for property 'p' of layer 'l': r", invalidProperty("l", "p", expr, "r"))
    assertEquals("Invalid value for property 'p' of layer 'l': r", invalidProperty("l", "p", 2, "r"))
    // The prefix and surrounding spaces are stripped. If nothing remains, the fixed fallback
    // message is used.
    assertEquals("bad", propertyReason("  Error: bad ", "Error:"))
    assertEquals("other", propertyReason(" other ", "Error:"))
    assertEquals("MapLibre rejected the value.", propertyReason(" Error: ", "Error:"))
  }

  @Test fun assetBestRatio() {
    val r = TreeSet(listOf(1f, 2f, 3f))
    // 2.4 and 2.5 stay at 2, 2.6 moves to 3, 1.2 goes up to 2, and values outside the set clamp to
    // 1 or 3.
    assertEquals(listOf(2f, 2f, 2f, 2f, 3f, 1f, 3f),
      listOf(2f, 1.2f, 2.4f, 2.5f, 2.6f, 0.5f, 4f).map { AssetIcons.bestRatio(r, it) })
  }

  @Test fun locationPuckStyle() {
    val b = LocationComponentOptions.builder()
    LocationPuckStyle.from(PgMyLocationStyle(0xFF010203L, 0xFF040506L, 0x40336699L, false, true, 0x80070809L)).applyTo(b)
    val o = b.build()
    // The 0x40 alpha of the accuracy colour is dropped to opaque 0xFF336699, while the pulse
    // colour keeps its 0x80.
    assertEquals(listOf(0xFF010203, 0xFF040506, 0xFF336699, 0x80070809).map { it.toInt() },
      listOf(o.foregroundTintColor, o.bearingTintColor, o.accuracyColor, o.pulseColor))
    // accuracyAlpha ends at 0 here, whereas the case below, with accuracyCircleEnabled true, keeps
    // the builder's 0.3.
    assertEquals(0f, o.accuracyAlpha, 0f)
    assertTrue(o.pulseEnabled)
    val kb = LocationComponentOptions.builder().foregroundTintColor(1).pulseEnabled(true).accuracyAlpha(0.3f)
    LocationPuckStyle.from(PgMyLocationStyle(accuracyCircleEnabled = true)).applyTo(kb)
    val k = kb.build()
    // Null fields leave the builder's foreground tint 1 and pulse setting in place, and the
    // accuracy and pulse colours come out as 0xFF4A90E2.
    assertEquals(listOf(1, null, 0xFF4A90E2.toInt(), 0xFF4A90E2.toInt()),
      listOf(k.foregroundTintColor, k.bearingTintColor, k.accuracyColor, k.pulseColor))
    assertEquals(0.3f, k.accuracyAlpha, 0f)
    assertTrue(k.pulseEnabled)
  }
}
