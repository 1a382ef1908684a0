/*
 * Converts a channel reply into a string header map, throwing on non-string entries.
 */
package org.maplibre.maplibregl

internal object MapGetCustomHeaders : (Any?) -> Map<String?, String> {
  override operator fun invoke(reply: Any?): Map<String?, String> = reply.stringMap().toMap()
}
