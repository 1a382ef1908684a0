/*
 * Gets a string list from the reply via strings(); wrong element types throw.
 */
package org.maplibre.maplibregl

internal object StyleGetSourceIds : (Any?) -> List<String> {
  override operator fun invoke(reply: Any?): List<String> = reply.strings()
}
