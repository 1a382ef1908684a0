/*
 * Checks PigeonConvert.toCameraUpdate against a real MapLibreMap projection on an 800x600 px view,
 * starting at 10,20 zoom 3. Offsets and focus points in an update are logical pixels scaled by D,
 * so each test reads the result back in physical pixels. The last test covers which reason
 * nonFiniteReason reports for non-finite input.
 */
package org.maplibre.maplibregl

import android.graphics.PointF
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi") // view density 2, matching D
class CameraConvertTest {
  private val D = 2f

  private fun map(): MapLibreMap {
    val view = MapView(RuntimeEnvironment.getApplication(), false)
    view.layout(0, 0, 800, 600)
    lateinit var map: MapLibreMap
    // map is read right after this call, so the callback must run synchronously or the lateinit
    // access throws.
    view.getMapAsync { map = it }
    map.moveCamera(CameraUpdateFactory.newCameraPosition(
      CameraPosition.Builder().target(LatLng(10.0, 20.0)).zoom(3.0).build()))
    return map
  }

  private fun MapLibreMap.apply(u: PgCameraUpdate) = moveCamera(PigeonConvert.toCameraUpdate(u, this, D))

  @Test fun scrollByShiftsTargetByDeltaTimesDensity() {
    val m = map()
    val old = m.cameraPosition.target
    m.apply(PgCameraUpdateScrollBy(30.0, -20.0))
    val p = m.projection.toScreenLocation(old)
    // The old target started at the view centre, 400,300. Scrolling by 30,-20 logical px times D=2
    // moves the camera 60 px right and 40 px up, so the old target now sits at 340,340.
    assertEquals(340f, p.x, 0.01f)
    assertEquals(340f, p.y, 0.01f)
  }

  @Test fun zoomByKeepsFocusLatLng() {
    val m = map()
    val focus = m.projection.fromScreenLocation(PointF(200f, 100f))
    // The focus point 100,50 logical is 200,100 px. Zooming in by 1.5 from 3 must leave the LatLng
    // under that pixel unchanged.
    m.apply(PgCameraUpdateZoomBy(1.5, PgScreenPoint(100.0, 50.0)))
    assertEquals(4.5, m.cameraPosition.zoom, 1e-9)
    val after = m.projection.fromScreenLocation(PointF(200f, 100f))
    assertEquals(focus.latitude, after.latitude, 1e-4)
    assertEquals(focus.longitude, after.longitude, 1e-4)
  }

  @Test fun boundsFitInsideViewLessPadding() {
    val m = map()
    m.apply(PgCameraUpdateNewLatLngBounds(
      PgLatLngBounds(PgLatLng(-10.0, -20.0), PgLatLng(10.0, 20.0)), PgEdgeInsets(10.0, 40.0, 30.0, 0.0)))
    val sw = m.projection.toScreenLocation(LatLng(-10.0, -20.0))
    val ne = m.projection.toScreenLocation(LatLng(10.0, 20.0))
    // padded area in px: x 80..800, y 20..540; width is the tight side
    assertEquals(80f, sw.x, 0.5f)
    // The insets are read as top, left, bottom, right in logical pixels. The left edge of the
    // bounds touches the 80 px padding and the right edge touches the view's edge.
    assertEquals(800f, ne.x, 0.5f)
    assertTrue(ne.y > 20f && sw.y < 540f)
    // Height has slack, so the bounds are centred vertically in the padded area: (20 + 540) / 2 =
    // 280.
    assertEquals(280f, (sw.y + ne.y) / 2, 0.5f)
  }

  @Test fun nonFiniteReason() {
    val ok = PgLatLngBounds(PgLatLng(0.0, 0.0), PgLatLng(1.0, 1.0))
    val badPad = PgEdgeInsets(Double.POSITIVE_INFINITY, 0.0, 0.0, 0.0)
    // Both the coordinates and the padding are non-finite here, and the coordinates reason wins,
    // so coordinates are checked first.
    assertEquals(StyleChecks.NON_FINITE_COORDINATES, PigeonConvert.nonFiniteReason(
      PgCameraUpdateNewLatLngBounds(ok.copy(southwest = PgLatLng(Double.NaN, 0.0)), badPad)))
    assertEquals(StyleChecks.NON_FINITE_CAMERA_VALUES,
      PigeonConvert.nonFiniteReason(PgCameraUpdateNewLatLngBounds(ok, badPad)))
    // Updates without numeric fields report no reason.
    assertNull(PigeonConvert.nonFiniteReason(PgCameraUpdateZoomIn()))
    assertNull(PigeonConvert.nonFiniteReason(PgCameraUpdateZoomOut()))
  }
}
