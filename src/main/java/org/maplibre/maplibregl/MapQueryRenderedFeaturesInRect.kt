/*
 * Turns a channel reply into a List<String> through strings(), throwing on a type mismatch.
 */
package org.maplibre.maplibregl

internal object MapQueryRenderedFeaturesInRect : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
