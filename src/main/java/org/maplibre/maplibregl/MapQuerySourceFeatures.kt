/*
 * Converts the raw reply to a string list with strings(); any non-string element throws.
 */
package org.maplibre.maplibregl

internal object MapQuerySourceFeatures : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
