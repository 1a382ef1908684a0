/*
 * Checks the generated message classes. Values must survive toList and fromList with equal value
 * and hash, and the deep helpers must compare byte arrays, maps and lists by content. A
 * PigeonMethodResult must deliver exactly one answer.
 */
package org.maplibre.maplibregl

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PigeonWireTest {
  @Test fun wireRoundTripIsDeepEqual() {
    val pos = PgCameraPosition(10.0, PgLatLng(1.0, 2.0), 30.0, 4.0)
    val style = PgMyLocationStyle(0xFF112233L, null, 5L, false, null, 7L)
    val insets = PgEdgeInsets(1.0, 2.0, 3.0, 4.0)
    listOf(pos to PgCameraPosition.fromList(pos.toList()),
      style to PgMyLocationStyle.fromList(style.toList()),
      insets to PgEdgeInsets.fromList(insets.toList())).forEach { (a, b) ->
      assertEquals(a, b)
      assertEquals(a.hashCode(), b.hashCode())
    }
    assertNotEquals(pos, pos.copy(target = PgLatLng(1.0, 2.5)))
    val u = MessagesPigeonUtils
    // a and b hold distinct arrays with equal contents, so only a comparison by content makes them
    // equal.
    val a = listOf(byteArrayOf(1), mapOf("k" to byteArrayOf(2, 3)))
    val b = listOf(byteArrayOf(1), mapOf("k" to byteArrayOf(2, 3)))
    assertTrue(u.deepEquals(a, b))
    assertEquals(u.deepHash(a), u.deepHash(b))
    assertFalse(u.deepEquals(byteArrayOf(1, 2), byteArrayOf(2, 1)))
    assertFalse(u.deepEquals(mapOf("k" to 1), mapOf("j" to 1)))
    assertFalse(u.deepEquals(listOf(1), listOf(1, 2)))
  }

  @Test fun methodResultAnswersOnce() {
    val got = mutableListOf<Result<String>>()
    val r = PigeonMethodResult.string { got += it }
    // Only the first call counts; the later error, notImplemented and second success are dropped.
    r.success("a"); r.error("x", null, null); r.notImplemented(); r.success("b")
    assertEquals(listOf(Result.success("a")), got)
  }

  @Test fun methodResultFailures() {
    val got = mutableListOf<Result<String>>()
    val r = PigeonMethodResult.string { got += it }
    // An Int given where a String is expected becomes a PigeonError with code "error", and the
    // later success is ignored.
    r.success(5); r.success("late")
    val e = got.single().exceptionOrNull() as PigeonError
    assertEquals("error", e.code)
    val unit = mutableListOf<Result<Unit>>()
    PigeonMethodResult.unit { unit += it }.apply { notImplemented(); success(null) }
    assertEquals("notImplemented", (unit.single().exceptionOrNull() as PigeonError).code)
  }
}
