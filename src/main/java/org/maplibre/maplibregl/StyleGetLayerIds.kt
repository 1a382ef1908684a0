/*
 * Casts the channel reply into a List<String> using strings(), or throws.
 */
package org.maplibre.maplibregl

internal object StyleGetLayerIds : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
