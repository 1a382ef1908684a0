package org.maplibre.maplibregl

// Casts a channel reply to a list of strings.
internal fun Any?.strings(): List<String> = (this as List<*>).map { it as String }

// Casts a channel reply to a string-to-string map.
internal fun Any?.stringMap(): Map<String, String> =
  (this as Map<*, *>).entries.associate { (k, v) -> (k as String) to (v as String) }
