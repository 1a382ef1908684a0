/*
 * Casts a channel reply to a list of strings via strings(); other types throw.
 */
package org.maplibre.maplibregl

internal object MapQueryRenderedFeaturesAtPoint : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
