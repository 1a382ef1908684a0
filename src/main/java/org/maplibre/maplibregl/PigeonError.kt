package org.maplibre.maplibregl

/**
 * A failed channel call, carrying the wire error [code], an optional
 * [message] and optional [details].
 */
class PigeonError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null,
) : RuntimeException()
