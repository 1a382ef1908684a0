package org.maplibre.maplibregl

/** Equality and hashing by content for the values carried on the wire. */
object MessagesPigeonUtils {
  /** Arrays compare by content, lists by element and maps by entry, all the way down. */
  fun deepEquals(a: Any?, b: Any?): Boolean {
    if (a is ByteArray && b is ByteArray) return a.contentEquals(b)
    if (a is IntArray && b is IntArray) return a.contentEquals(b)
    if (a is LongArray && b is LongArray) return a.contentEquals(b)
    if (a is DoubleArray && b is DoubleArray) return a.contentEquals(b)
    if (a is Array<*> && b is Array<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is List<*> && b is List<*>) {
      return a.size == b.size && a.indices.all { deepEquals(a[it], b[it]) }
    }
    if (a is Map<*, *> && b is Map<*, *>) {
      return a.size == b.size && a.all { (k, v) -> b.containsKey(k) && deepEquals(v, b[k]) }
    }
    return a == b
  }

  /** Consistent with [deepEquals]: values it calls equal hash alike. */
  fun deepHash(value: Any?): Int = when (value) {
    is ByteArray -> value.contentHashCode()
    is IntArray -> value.contentHashCode()
    is LongArray -> value.contentHashCode()
    is DoubleArray -> value.contentHashCode()
    is Array<*> -> value.fold(1) { hash, item -> 31 * hash + deepHash(item) }
    is List<*> -> value.fold(1) { hash, item -> 31 * hash + deepHash(item) }
    // Entry order does not count, so the entries' hashes are summed.
    is Map<*, *> -> value.entries.sumOf { (k, v) -> deepHash(k) xor deepHash(v) }
    else -> value?.hashCode() ?: 0
  }
}
